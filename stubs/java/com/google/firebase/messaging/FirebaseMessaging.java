/*
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers. It keeps the auto-init switch
 * that the app sets and, as the real SDK does on a first start or when auto-init is turned on, makes
 * a new random token while auto-init is on and there is none, and starts the app's messaging service
 * (the one that answers MESSAGING_EVENT) with it. The token and the switch live in the app's own
 * storage, as the SDK keeps them.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Where the token and the auto-init switch are kept. */
    public static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** Turning auto-init on makes a token at once when there is none, as the SDK does. */
    public void setAutoInitEnabled(boolean enabled) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        store(context).edit().putBoolean("auto_init", enabled).commit();
        autoInit(context);
    }

    /** Called by FirebaseApp.initializeApp and setAutoInitEnabled. */
    public void autoInit(Context context) {
        SharedPreferences store = store(context);
        // Auto-init counts as on when never set; Firebase also reads a manifest meta-data default
        // for it, which this stub ignores.
        if (!store.getBoolean("auto_init", true) || store.contains("token")) {
            return;
        }
        // A random UUID, not a token issued by Firebase's servers, so no push can ever be sent to
        // it.
        String token = UUID.randomUUID().toString();
        store.edit().putString("token", token).commit();
        Intent event = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(event, 0);
        if (service != null) {
            context.startService(event.setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
        }
    }
}
