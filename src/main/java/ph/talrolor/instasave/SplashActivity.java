/*
 * Shows a splash screen whose circular button animates from 1 to 100 over three seconds and, when
 * tapped, asks for the two storage permissions through PermissionHelper. A denial only shows a
 * toast, so the user can tap again. On a grant it creates the save folders under external storage
 * and records their root in AppUtils.adFileName. It then opens HelpActivity or HomeActivity,
 * depending on a stored preference flag, and finishes itself.
 */
package ph.talrolor.instasave;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.instasave.dd.CircularProgressButton;
import ph.talrolor.instasave.permissions.PermissionCallback;
import ph.talrolor.instasave.permissions.PermissionHelper;
import ph.talrolor.instasave.util.AppUtils;

public class SplashActivity extends AppCompatActivity {
    Handler handler = new Handler();

    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String permissionMessage = "We Need Storage Permissions to save Photos/Videos from Instagram!";

    SharedPreferences preferences;
    PermissionHelper.PermissionDialogBuilder permissionConfig;

    /**
     * Drives the button's progress with an eased ValueAnimator: values run from 1 to 100 over 3000
     * ms, slower at both ends, and each frame's integer goes to setProgress. The animation is only
     * visual, and navigation waits for the permission grant rather than for the animation to end.
     */
    private void animateProgress(final CircularProgressButton circularButton) {
        ValueAnimator progressAnimation = ValueAnimator.ofInt(1, 100);
        progressAnimation.setDuration(3000);
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                circularButton.setProgress(value);
            }
        });
        progressAnimation.start();
    }

    /**
     * Builds the folder tree under the external storage root and stores the root path in the
     * shared AppUtils.adFileName. The root is made first because File.mkdir creates only one
     * level, so the three subfolders need it to exist. mkdir returns false when a folder already
     * exists, and nothing is thrown either way.
     */
    void createAppDirectories() {
        AppUtils.adFileName = Environment.getExternalStorageDirectory() + "/PInstaSave";
        File file = new File(AppUtils.adFileName);
        if (!file.exists()) {
            file.mkdir();
        }
        File gridFolder = new File(AppUtils.adFileName + "/9Grid Albums");
        if (!gridFolder.mkdir()) {
            gridFolder.mkdir();
        }
        File imageFolder = new File(AppUtils.adFileName + "/PInsta Image");
        if (!imageFolder.mkdir()) {
            imageFolder.mkdir();
        }
        File videoFolder = new File(AppUtils.adFileName + "/PInsta Video");
        if (!videoFolder.mkdir()) {
            videoFolder.mkdir();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Forces light mode for the whole app, since setDefaultNightMode applies process-wide
        // rather than to this activity alone.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        permissionConfig = new PermissionHelper.PermissionDialogBuilder().setTitle("Info").setMessage("Warning");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        CircularProgressButton circularButton = findViewById(R.id.circularButton1);
        circularButton.setIndeterminateProgressMode(true);
        circularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.requestPermissions(SplashActivity.this, permissions, permissionMessage, permissionConfig, new PermissionCallback() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> arrayList) {
                        Toast.makeText(context, permissionMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        createAppDirectories();
                        // The flag defaults to false, so the help screen opens instead of home
                        // until true is stored under this key.
                        if (!preferences.getBoolean("isHelpshowp", false)) {
                            startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        }
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                });
            }
        });
        animateProgress(circularButton);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
