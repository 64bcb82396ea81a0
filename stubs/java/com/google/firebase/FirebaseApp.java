/*
 * Stand-in for Firebase's FirebaseApp: Firebase needs Google's servers and Play services, neither of
 * which exists here. Only the members that the app calls, and the start of messaging's auto-init.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseApp {
    private static FirebaseApp instance;
    private Context context;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        instance.context = context.getApplicationContext();
        FirebaseMessaging.getInstance().autoInit(instance.context);
        return instance;
    }

    public static FirebaseApp getInstance() {
        // Null before initializeApp, unlike Firebase, which throws IllegalStateException.
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
