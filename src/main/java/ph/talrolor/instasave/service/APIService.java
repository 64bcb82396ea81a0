package ph.talrolor.instasave.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The device-registration backend.
 */
public interface APIService {

    /** Records the device's push token, its Android id and a description of the device. */
    @FormUrlEncoded
    @POST("register")
    Call<MasterTemplateDataModel> insertId(@Field("token") String token, @Field("android_id") String androidId, @Field("device") String device);
}
