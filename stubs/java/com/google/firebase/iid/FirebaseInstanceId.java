/*
 * Stand-in for Firebase's instance id service, which needs Google's servers. Deleting the id forgets
 * the messaging token, so a later start makes a new one.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
        // Only forgets the locally kept token, while Firebase's call also deletes the id on its
        // servers.
        FirebaseMessaging.store(FirebaseApp.getInstance().getApplicationContext()).edit().remove("token").commit();
    }
}
