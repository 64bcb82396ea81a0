/*
 * Builds a new Retrofit instance on every call and reads the URL property each time, so a change
 * takes effect on the next call. The Gson converter turns JSON answers into models such as
 * MasterTemplateDataModel.
 */
package ph.talrolor.instasave.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client of the device-registration backend. Its address is the setting
 * "instasave.api.url" (a system property), which points at this machine unless set otherwise.
 * Answers reach their callbacks on the main thread, since the callbacks touch views.
 */
public class APIClient {
    private static final String DEFAULT_URL = "http://localhost:8090/";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("instasave.api.url", DEFAULT_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
