/*
 * Stand-in for Firebase's FirebaseApp: Firebase needs Google's servers and Play services, neither of
 * which exists here. Only the members that the app calls.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
