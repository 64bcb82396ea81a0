/*
 * Checks which of the requested permissions are still missing. If any are, it parks the request in
 * static fields and starts PermissionActivity, which reads those fields to ask the system and to
 * show the dialog. The fields hold one request at a time, so a second call made before the first
 * is answered overwrites the first's permissions, rationale, dialog and callback. When nothing is
 * missing, no activity starts and the callback runs synchronously on the caller's thread.
 */
package ph.talrolor.instasave.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions on behalf of screens that do not handle the system's answer
 * themselves. The asking is done by PermissionActivity, which reads the pending request kept here.
 */
public class PermissionHelper {
    /**
     * These fields are package-private so PermissionActivity can read them. Only
     * requestPermissions sets them, always all four together, and nothing in this class clears
     * them.
     */
    static String[] pendingPermissions;
    static String pendingRationale;
    static PermissionDialogBuilder pendingDialog;
    static PermissionCallback pendingCallback;

    /**
     * Calls onGranted at once when every permission is already held. Otherwise it asks for the
     * missing ones and reports the outcome later.
     */
    public static void requestPermissions(Activity activity, String[] permissions, String rationale, PermissionDialogBuilder dialogBuilder, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is tested on its own. With {CAMERA, STORAGE} asked and only CAMERA
            // held, missing ends as {STORAGE}, and only that one is asked for.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        pendingPermissions = missing.toArray(new String[0]);
        pendingRationale = rationale;
        pendingDialog = dialogBuilder;
        pendingCallback = callback;
        activity.startActivity(new Intent(activity, PermissionActivity.class));
    }

    /**
     * The title and message that head the dialog shown when permissions are denied.
     */
    public static class PermissionDialogBuilder {
        /**
         * Both stay null unless their setter is called.
         */
        String title;
        String message;

        public PermissionDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PermissionDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
