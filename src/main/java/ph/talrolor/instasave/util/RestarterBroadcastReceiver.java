/*
 * Turns each broadcast it receives into a start or a stop of MyJobService, according to the shared
 * preference.
 */
package ph.talrolor.instasave.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Restarts or stops MyJobService on each broadcast, reading the "isEnabled" preference again
 * every time rather than caching it.
 */
public class RestarterBroadcastReceiver extends BroadcastReceiver {

    SharedPreferences preferences;

    private int restartId = 212;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The default shared preferences, the same ones MyJobService reads "isEnabled" from.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // startService can throw, for instance when called from the background on Android 8 and
        // later; the catch only prints it.
        try {

            if (preferences.getBoolean("isEnabled", false)) {

                context.startService(new Intent(context, MyJobService.class));

            } else {

                context.stopService(new Intent(context, MyJobService.class));

            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

}
