/*
 * Receives the result from PermissionActivity: onGranted when all were allowed, or onDenied with a
 * context and the names of the refused permissions.
 */
package ph.talrolor.instasave.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * Hears the outcome of PermissionHelper.requestPermissions: all granted, or the list of those denied.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(Context context, ArrayList<String> deniedPermissions);
}
