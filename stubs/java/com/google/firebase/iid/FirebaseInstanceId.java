/*
 * Stand-in for Firebase's instance id service, which needs Google's servers. There is no id to delete
 * here, so deleting one succeeds at once.
 */
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
    }
}
