/*
 * Stand-in for Firebase Remote Config. No Google server exists here, so the config holds no values:
 * every key reads "", and a fetch completes successfully with nothing new activated.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Completes successfully; false says that no newer values were activated. */
    public Task<Boolean> fetchAndActivate() {
        // Completes at once with no fetch, where Firebase first asks its servers and may activate
        // new values.
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        return "";
    }
}
