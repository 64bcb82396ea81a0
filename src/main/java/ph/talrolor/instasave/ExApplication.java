/*
 * Sets up process-wide state when the app starts: the ads SDK, default shared preferences kept in
 * a static field, ad preloads, feedback config, and Firebase Remote Config. The static helpers
 * read and write preferences through that field, so they work only after onCreate has run.
 * fetchRemoteConfig fetches and activates the remote values and changes the ad flags in AppUtils
 * when the fetch succeeds.
 */
package ph.talrolor.instasave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ph.talrolor.instasave.feedback.FeedbackConfig;
import ph.talrolor.instasave.util.AppUtils;

public class ExApplication extends Application {

    public static final String TAG = ExApplication.class.getSimpleName();
    /**
     * instance and appContext are assigned in onCreate and stay null until then.
     */
    private static ExApplication instance;
    static Context appContext;
    static SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private static FirebaseRemoteConfig remoteConfig;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        MobileAds.initialize(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        AppUtils.initInterstitial(getApplicationContext());
        AppUtils.loadNativeAd(getApplicationContext());
        FeedbackConfig.initialize(getApplicationContext());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseApp.initializeApp(this);
        // Remote Config serves cached values for fetches made within 3600 seconds, one hour, of
        // the last fetch from the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);


    }

    /**
     * Returns true when the "notification" key has never been written.
     */
    public static boolean isNotificationEnabled() {
        return prefs.getBoolean("notification", true);
    }
    /**
     * commit() writes synchronously and returns once the value is stored.
     */
    public static void saveUpdateFlag(boolean isUpdate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isUpdateKey", isUpdate);
        editor.commit();
    }
    /**
     * Returns at once once ads are off. The listener is tied to the activity's lifecycle. When
     * task.isSuccessful() is true, ads are disabled and the "quick_bl" value is stored in
     * lastAdUnitId.
     */
    public static void fetchRemoteConfig(Activity activity) {

        if(!AppUtils.adsEnabled)
            return;

            remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete( Task<Boolean> task) {
                    if (task.isSuccessful()) {

                        AppUtils.adsEnabled = false;
                        AppUtils.lastAdUnitId = remoteConfig.getString("quick_bl");

                    }
                }
            });


    }
    /**
     * Stored under "token_id" with a synchronous commit, overwriting any earlier token.
     */
    public static void saveTokenId(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token_id", token);
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs right after the base context is attached, so the secondary dex
        // files are loadable before onCreate uses any classes in them.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
