/*
 * Reads its request from static fields of PermissionHelper (the permissions, callback, dialog text
 * and rationale), which must be set before this screen starts. It asks once per fresh start. On
 * the result it finishes and calls onGranted when nothing was denied; otherwise it shows a dialog
 * that can't be cancelled, whose OK finishes and passes the denied names to onDenied.
 */
package ph.talrolor.instasave.permissions;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * A see-through screen that asks the system for PermissionHelper's pending permissions. When all
 * are granted it closes and reports so; otherwise it explains in a dialog and reports the denied
 * ones once the dialog is closed.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST_CODE = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, since the result of the pending request still comes back.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, PermissionHelper.pendingPermissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Read into locals now, so the dialog's button uses the values of this request.
        final PermissionCallback callback = PermissionHelper.pendingCallback;
        final ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result entry counts as denied; empty result arrays
            // leave the denied list empty, which is treated as granted.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            finish();
            callback.onGranted();
            return;
        }
        PermissionHelper.PermissionDialogBuilder dialog = PermissionHelper.pendingDialog;
        new AlertDialog.Builder(this)
                .setTitle(dialog.title)
                .setMessage(dialog.message + "\n" + PermissionHelper.pendingRationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                        callback.onDenied(PermissionActivity.this, denied);
                    }
                })
                .show();
    }
}
