package ph.talrolor.instasave;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import ph.talrolor.instasave.adapter.RecentAdapter;
import ph.talrolor.instasave.customview.SwitchButton;
import ph.talrolor.instasave.customview.progressview.HorizontalProgressView;
import ph.talrolor.instasave.grid.GridCreationActivity;
import ph.talrolor.instasave.grid.MediaUtils;
import ph.talrolor.instasave.permissions.PermissionCallback;
import ph.talrolor.instasave.permissions.PermissionHelper;
import ph.talrolor.instasave.service.APIClient;
import ph.talrolor.instasave.service.APIService;
import ph.talrolor.instasave.service.MasterTemplateDataModel;
import ph.talrolor.instasave.service.NetworkStateReceiver;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.DownloadItem;
import ph.talrolor.instasave.util.ImageItem;
import ph.talrolor.instasave.util.MediaDownloader;
import ph.talrolor.instasave.util.MyJobService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * The auto-download switch; its checked state is saved under "isEnabled" and read back in
     * onCreate.
     */
    SwitchButton serviceToggle;
    ImageView instaLogo;
    /**
     * In-memory copy of "isEnabled"; onResume reads it to decide whether to schedule the restart
     * job again.
     */
    boolean enabled;
    /**
     * Static so the static nested SettingsDialogFragment can assign them in onCreateView and match
     * them by reference in its onClick.
     */
    static Button backButton, moreAppsButton, policyButton, shareButton;
    static SwitchButton notificationToggle;
    private View serviceToggleView;
    /**
     * Set by the first back press and cleared by a delayed runnable 1000 ms later; a second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    RecyclerView recentRecycler;
    /**
     * Holds the last media query; loadAlbumImages closes it after reading, so it must not be read
     * afterwards.
     */
    Cursor imageCursor;
    RecentAdapter adapter;
    AdLoader adLoader;
    PermissionHelper.PermissionDialogBuilder permissionDialog;
    private ComponentName jobService;
    /**
     * Assigned in onCreate from the default shared preferences; SettingsDialogFragment and the
     * static methods read it, so they depend on onCreate having run first.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor preferencesEditor;
    /**
     * Job id for the restart job; scheduling again with the same id replaces the pending job
     * rather than adding a second one.
     */
    private final int RESTART_ID_INSTA = 2122;
    androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    androidx.appcompat.app.AlertDialog downloadDialog;

    LinearLayout progressLayout, loadingLayout;
    LinearLayout dialogButtons;
    LinearLayout cancelLayout;
    ImageView statusIcon;
    Button cancelButton;
    Button doneButton;
    Button viewButton;

    TextView progressText;
    TextView doneText;
    TextView noFilesText;
    HorizontalProgressView progressView;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here, such
     * as updateCheckRunnable, run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * totalFiles is the queue size when a batch starts and downloadedCount the 1-based index of
     * the item in progress; together they form the "n/total" text in the dialog.
     */
    int totalFiles = 0, downloadedCount = 0;
    /**
     * Last clipboard link already handled; it is loaded from the "lastPath" preference before each
     * comparison.
     */
    String lastPath = "";
    private static APIService api;
    /**
     * Body of the last registration response, or null when the server answered without one.
     */
    static MasterTemplateDataModel registerResponse;
    /**
     * Latest created instance, kept static for openMoreApps and the share text in
     * SettingsDialogFragment.
     */
    public static HomeActivity ins;
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Shown as a toast whenever a storage permission request is denied.
     */
    String rationale = "We Need Storage Permissions to save Photos/Videos from Instagram!";
    /**
     * Polls once a second until AppUtils.lastAdUnitId is set, then registers the device only if a
     * token is stored and the "isUpdateKey" flag is true. With an empty token or a false flag it
     * stops polling and does nothing else.
     */
    Runnable updateCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.lastAdUnitId == null) {
                handler.postDelayed(updateCheckRunnable, 1000);
            } else {
                // Every pending copy is the same Runnable object, so this removes all of them; if
                // two network events started two polling chains, only the first run after the id
                // appears reaches registration.
                handler.removeCallbacks(updateCheckRunnable);
                if (!HomeActivity.this.getTokenId().equalsIgnoreCase("")) {
                    if (HomeActivity.this.isUpdate()) {
                        try {
                            // Any RuntimeException from building the request or reading the device
                            // id is dropped here, so the polling ends quietly.
                            registerDevice(getTokenId(), HomeActivity.this);
                        } catch (RuntimeException e) {

                        }
                    }
                }
            }
        }
    };

    // Offers to open the manufacturer's auto-start settings, if the device has them.
    private void requestAutoStart() {
        try {
            Intent intent = new Intent();
            // Each branch targets a known auto-start settings screen for one manufacturer name,
            // compared case-insensitively.
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // The dialog appears only when the package manager resolves the intent to at least one
            // activity, so devices without such a screen see nothing.
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Enable Auto Start!")
                        .setContentText("Enable Auto Start for" + getResources().getString(R.string.app_name) + " Allow run app in background without stopping app working!")
                        .setConfirmText("Yes, Enable it!")
                        .setCancelText("No, Cancel!")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                startActivity(intent);
                                // The "autostart" flag is written only on confirm, so onResume and
                                // the switch handler stop offering; choosing cancel leaves it
                                // unset and the offer returns on the next resume.
                                preferencesEditor.putBoolean("autostart", true).commit();
                                sDialog.cancel();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Toast.makeText(HomeActivity.this, "Your App not Working if you remove app from recent apps!\nEnable it on app setting!", Toast.LENGTH_LONG).show();
                                sDialog.cancel();
                            }
                        })
                        .show();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Queries MediaStore for images whose bucket name equals album, newest first, and appends an
     * ImageItem of id, file path and title for each row to AppUtils.listeners. It only appends, so
     * the caller clears the list first; LoadGalleryTask does this in onPreExecute and runs this on
     * a background thread.
     */
    private void loadAlbumImages(String album) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String column_name = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        imageCursor = getContentResolver().query(
                uri,
                null,
                column_name + " = ? ",
                new String[]{album},
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );
        if (imageCursor != null && imageCursor.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext on each of the count passes
            // visits every row exactly once.
            for (int i = 0; i < imageCursor.getCount(); i++) {
                imageCursor.moveToNext();
                String id = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                String dataPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String title = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                ImageItem item = new ImageItem(id, dataPath, title);
                AppUtils.listeners.add(item);
            }
        }
        // Closed in all cases where the query returned a cursor, including an empty result.
        if (imageCursor != null) {
            imageCursor.close();
        }
    }


    /**
     * On API 21 and up, starts MyJobService and schedules job RESTART_ID_INSTA with no charging or
     * idle requirement; on older versions it sends the RestartSensor broadcast instead. Called
     * when the switch is turned on and from onResume while enabled, in both cases only on API 28
     * and below.
     */
    void scheduleRestartJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String latencyStr = "5";
            final String deadlineStr = "15";
            final String durationStr = "1";

            jobService = new ComponentName(this, MyJobService.class);
            startService(new Intent(this, MyJobService.class));
            JobInfo.Builder builder = new JobInfo.Builder(RESTART_ID_INSTA, jobService);
            if (!TextUtils.isEmpty(latencyStr)) {
                builder.setMinimumLatency((Long.valueOf("0")) * 1000L);
            }
            if (!TextUtils.isEmpty(deadlineStr)) {
                // deadlineStr "15" becomes 15 * 1000 = 15000 ms, so the job runs within about 15
                // seconds of being scheduled.
                builder.setOverrideDeadline((Long.valueOf(deadlineStr)) * 1000L);
            }
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            PersistableBundle bundle = new PersistableBundle();
            // durationStr "1" becomes the string "1000", which is parsed back to 1000L for the
            // bundle; an empty string would store 1 instead.
            String duration = !TextUtils.isEmpty(durationStr) ? String.valueOf((Long.valueOf(durationStr)) * 1000L) : "1";
            // MyJobService can read this duration from the job's extras under this key.
            bundle.putLong("ph.talrolor.instasave.WORK_DURATION_KEY_INSTA", Long.valueOf(duration));
            builder.setExtras(bundle);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } else {
            // Before API 21 there is no JobScheduler, so the restart is requested through this
            // broadcast action.
            final Intent restartServiceIntent = new Intent("ph.talrolor.instasave.util.RestartSensor");
            sendBroadcast(restartServiceIntent);
        }
    }

    /**
     * Sends the same broadcast as the pre-Lollipop branch of scheduleRestartJob; the switch
     * handler calls it when auto download is turned off on API 28 and below.
     */
    void restartService() {
        final Intent restartServiceIntent = new Intent("ph.talrolor.instasave.util.RestartSensor");
        sendBroadcast(restartServiceIntent);
    }

    /**
     * Stores the root download folder path in AppUtils.adFileName and makes the root plus its
     * three subfolders. Every permission-granted path calls this, so the folders exist before
     * downloads or the grid screen need them.
     */
    void createFolders() {
        AppUtils.adFileName = Environment.getExternalStorageDirectory() + "/PInstaSave";
        File file = new File(AppUtils.adFileName);
        // The root is made first because mkdir does not create parent folders, so the subfolders
        // below would fail without it.
        if (!file.exists()) {
            file.mkdir();
        }
        File gridFolder = new File(AppUtils.adFileName + "/9Grid Albums");
        // mkdir returns false when the folder already exists; the repeated call then changes
        // nothing.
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

    void handleClipboardUrl(String url) {
        try {
            if (url != null) {
                lastPath = preferences.getString("lastPath", "");
                if (!lastPath.equals(url)) {
                    if (url.contains("https://www.instagram.com")) {
                        preferencesEditor.putString("lastPath", url);
                        preferencesEditor.commit();
                        // Runs on the thread pool so it does not queue behind LoadGalleryTask,
                        // which onResume starts with the serial execute().
                        new FetchPostTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the download dialog once and keeps references to its views in fields that
     * FetchPostTask and DownloadTask update. It starts with the cancel row shown and the done/view
     * row hidden; a finished batch swaps them. onCreate calls this before onResume can start a
     * fetch.
     */
    void setupDownloadDialog() {
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Passing the content root as parent with attach false gives the layout proper parameters
        // without adding it to the activity's views.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.download_dialog, viewGroup, false);
        dialogBuilder.setView(dialogView);
        downloadDialog = dialogBuilder.create();
        // Not cancelable, so only the cancel, done and view buttons or the download tasks close
        // it.
        downloadDialog.setCancelable(false);
        progressLayout = dialogView.findViewById(R.id.lay_progressbar);
        loadingLayout = dialogView.findViewById(R.id.lay_loading);
        dialogButtons = dialogView.findViewById(R.id.dialog_buttons);
        cancelLayout = dialogView.findViewById(R.id.dialog_cancel);
        statusIcon = dialogView.findViewById(R.id.ic);
        progressText = dialogView.findViewById(R.id.txt_progress);
        doneText = dialogView.findViewById(R.id.txt_done);
        noFilesText = dialogView.findViewById(R.id.txt_nooffiles);
        progressView = dialogView.findViewById(R.id.progress);
        dialogButtons.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);
        cancelButton = dialogView.findViewById(R.id.btnCancel);
        doneButton = dialogView.findViewById(R.id.btnDone);
        viewButton = dialogView.findViewById(R.id.btnView);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        // A transparent window background lets the layout's own shape and background show.
        downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Builds the API service and sends the token, the ANDROID_ID and a device string such as
     * "MODEL : PRODUCT : API 30" built from Build values. It does nothing while
     * AppUtils.lastAdUnitId is still null, which is the same condition updateCheckRunnable waits
     * for.
     */
    public void registerDevice(String token, Activity activity) {
        if (AppUtils.lastAdUnitId != null) {
            api = APIClient.getClient().create(APIService.class);
            String android_id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String device = (Build.MODEL + " : " + Build.PRODUCT + " : " + "API " + Build.VERSION.SDK_INT);
            // Retrofit on Android delivers enqueue callbacks on the main thread, so the toast in
            // onFailure can be shown directly.
            api.insertId(token, android_id, device).enqueue(new Callback<MasterTemplateDataModel>() {

                // A failed request stores true through ExApplication.saveUpdateFlag. A response
                // stores whatever registerResponse.getError() returns, or true when an error status
                // leaves it without a body.
                @Override
                public void onFailure(Call<MasterTemplateDataModel> call, Throwable t) {
                    Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    ExApplication.saveUpdateFlag(true);
                }

                @Override
                public void onResponse(Call<MasterTemplateDataModel> call, Response<MasterTemplateDataModel> response) {
                    registerResponse = response.body();
                    ExApplication.saveUpdateFlag(registerResponse == null || registerResponse.getError());
                }
            });
        }
    }


    /**
     * Reads the "isUpdateKey" preference; it is false until something stores true.
     */
    public Boolean isUpdate() {
        return preferences.getBoolean("isUpdateKey", false);
    }

    /**
     * Returns the stored token, or an empty string when none is stored; updateCheckRunnable treats
     * the empty string as no token.
     */
    public String getTokenId() {
        return preferences.getString("token_id", "");
    }

    /**
     * Launches the package when it is installed; otherwise opens its store listing through a
     * market link, and if no app handles market links, through the web store page.
     */
    public void openApp(String packageName) {
        try {
            Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
            if (i != null) {
                startActivity(i);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Two back presses within 1000 ms open ThanksActivity and finish this activity; the first
     * press only shows a toast and arms the flag.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            startActivity(new Intent(this, ThanksActivity.class));
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The delayed reset disarms the flag, so a second press after more than a second counts as
        // a new first press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 1000);

    }

    /**
     * Turning the switch on requests storage permissions, and on grant makes the folders, shows
     * the active logo and, on API 28 and below, offers auto start and schedules the restart job.
     * Turning it off shows the inactive logo and sends the restart broadcast on API 28 and below.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // isChecked is final so the permission callback below can read it after the request
        // completes.
        if (isChecked) {
            PermissionHelper.requestPermissions(this, permissions, rationale, permissionDialog, new PermissionCallback() {
                @Override
                public void onGranted() {
                    createFolders();
                    instaLogo.setImageResource(R.drawable.instaactive);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (!preferences.getBoolean("autostart", false)) {
                            requestAutoStart();
                        }
                        preferencesEditor.putBoolean("isEnabled", isChecked);
                        preferencesEditor.commit();
                        scheduleRestartJob();
                    }
                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    Toast.makeText(context, rationale, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            instaLogo.setImageResource(R.drawable.instadactive);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)

            {
                restartService();
            }
        }

        // Runs right away, before any permission result, so the stored "isEnabled" and the enabled
        // field follow the switch even when the request is later denied.
        preferencesEditor.putBoolean("isEnabled", isChecked);
        preferencesEditor.commit();
        enabled = isChecked;
    }

    /**
     * Handles clicks for the home screen buttons and the download dialog buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and done only close the dialog; neither changes AppUtils.scannedPaths or a
            // running task.
            case R.id.btnCancel:
                // The finishing check keeps the dialog from being dismissed against a window that
                // is going away.
                if (!isFinishing()) {
                    downloadDialog.dismiss();
                }
                break;
            case R.id.btnDone:
                if (!isFinishing()) {
                    downloadDialog.dismiss();
                }
                break;
            case R.id.btnView:
                // Opens the downloads screen and finishes this activity.
                startActivity(new Intent(this, MyDownloadActivity.class));
                finish();
                break;
            case R.id.txtPrivacy:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                String policyUrl = "http://policy.example/privacy.html";
                privacyIntent.setData(Uri.parse(policyUrl));
                startActivity(privacyIntent);
                break;
            case R.id.lay_downloads:
                // Storage permissions are needed before the downloads screen can list files; on
                // grant the folders are made and this activity finishes.
                PermissionHelper.requestPermissions(this, permissions, rationale, permissionDialog, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        createFolders();
                        startActivity(new Intent(HomeActivity.this, MyDownloadActivity.class));
                        finish();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(context, rationale, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.lay_grid:
                // Same permission gate as downloads, but this activity stays open so back returns
                // here.
                PermissionHelper.requestPermissions(this, permissions, rationale, permissionDialog, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        createFolders();
                        startActivity(new Intent(HomeActivity.this, GridCreationActivity.class));
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(context, rationale, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.lay_more:
                // Uses the framework fragment manager because SettingsDialogFragment extends the
                // framework DialogFragment.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                DialogFragment frag = new SettingsDialogFragment();
                frag.show(ft, "txn_tag");
                break;
            case R.id.lay_rate:
                // Tries the store app first; with no handler for market links it opens the web
                // store page instead.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
                }
                break;
            case R.id.txtHowTo:
                startActivity(new Intent(HomeActivity.this, HelpActivity.class));
                break;
            case R.id.openInsta:
                // Opening the app is allowed only while auto download is on; otherwise a toast
                // explains why.
                if (serviceToggle.isChecked()) {
                    openApp("com.instagram.android");
                } else {
                    Toast.makeText(ins, "Please Switch On Auto Download To Work Auto Download From Instagram!", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Sets up preferences, views, the download dialog, click listeners and the switch state, then
     * starts an availability check, the native ad and the first-run dialogs. Preferences are
     * loaded before any view code because the switch state and the first-run flag both come from
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is in front, so downloads are not cut by the
        // screen turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        setContentView(R.layout.homenew);

        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        AppUtils.initInterstitial(getApplicationContext());
        AppUtils.maybeShowInterstitial();

        permissionDialog = new PermissionHelper.PermissionDialogBuilder()
                .setTitle("Info")
                .setMessage("Warning");
        final NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        // ins is set here, so openMoreApps and the share text only work after an instance has been
        // created.
        ins = this;
        recentRecycler = findViewById(R.id.rv_recent);
        recentRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManager);
        instaLogo = findViewById(R.id.imgInstaLogo);

        // Built before onResume can read the clipboard and start a fetch that shows this dialog.
        setupDownloadDialog();

        serviceToggle = findViewById(R.id.servicetoggal);
        serviceToggleView = serviceToggle;
        findViewById(R.id.txtHowTo).setOnClickListener(this);
        findViewById(R.id.lay_rate).setOnClickListener(this);
        findViewById(R.id.lay_grid).setOnClickListener(this);
        findViewById(R.id.lay_downloads).setOnClickListener(this);
        findViewById(R.id.lay_more).setOnClickListener(this);
        findViewById(R.id.txtPrivacy).setOnClickListener(this);
        findViewById(R.id.openInsta).setOnClickListener(this);
        enabled = preferences.getBoolean("isEnabled", false);
        // The listener is attached after the stored state is applied, so restoring the switch
        // cannot reach onCheckedChanged and request permissions or schedule jobs.
        serviceToggle.setChecked(enabled);
        serviceToggle.setOnCheckedChangeListener(this);

        instaLogo.setImageResource(enabled ? R.drawable.instaactive : R.drawable.instadactive);

        new c.a.a.a.a_2(this).e(new c.a.a.a.a_2.c_2() {
            @Override
            public void a(c.a.a.a.h.a_2 exception) {

            }

            @Override
            public void b(c.a.a.a.j.b_2 updateInfo, Boolean isUpdateAvailable) {
                // When the second callback reports true, a non-cancelable dialog is inflated from
                // the updatecheck layout; "no" and "later" only close it.
                if (isUpdateAvailable) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    final View dialogView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.updatecheck, viewGroup, false);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();

                    dialogView.findViewById(R.id.d_no).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                    dialogView.findViewById(R.id.d_later)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                    dialogView.findViewById(R.id.d_update)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The market link is tried first, with the web store page as
                                    // fallback when no app handles it.
                                    String link = "market://details?id=" + getPackageName();
                                    String uri = "https://play.google.com/store/apps/details?id="
                                            + getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                                    }
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertDialog.setCancelable(false);
                    // Skipped when the activity is finishing, since showing a dialog on a
                    // finishing activity's window can fail.
                    if (!isFinishing())
                        alertDialog.show();
                }
            }
        }).d();
        final UnifiedNativeAdView nativeAdView = findViewById(R.id.ntv);
        // Offline, the ad view is hidden. Online, a cached AppUtils.nativeAd is shown at once, or
        // else a new one is loaded with the ad unit from R.string.nt and shown when it arrives.
        if (MediaUtils.isNetworkConnected(HomeActivity.this)) {
            UnifiedNativeAd nativeAd = AppUtils.nativeAd;
            if (nativeAd != null) {
                AppUtils.populateNativeAd(this, nativeAd, nativeAdView);
                nativeAdView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(HomeActivity.this, getResources().getString(R.string.nt)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        nativeAdView.setVisibility(View.VISIBLE);
                        AppUtils.populateNativeAd(HomeActivity.this, unifiedNativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Each click requests a fresh ad, and the load listener fills the same
                        // view again when it arrives.
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Called in both online branches, after the view has been filled or a load has
            // started.
            AppUtils.loadNativeAd(this);
        } else {
            nativeAdView.setVisibility(View.GONE);
        }

        // First-run notice made of two chained dialogs; "isFirstt" is cleared only when the second
        // one is confirmed, so leaving between them shows both again on the next launch.
        if (preferences.getBoolean("isFirstt", true)) {
            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Quick Save Usage")
                    .setContentText("In Android Oreo and above Os devices please don't remove the app from background or recent app while are you want to use Quick Save to download photo/video from instragram!\nIf you have removed the app from recent app then Quick Save stops running because Oreo System restrict the background app services.\n Thank you for understanding our concern!")
                    .setConfirmText("Next >>!")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Image/Video Not Download?")
                                    .setContentText("If Instagram accounts is private then our app can't download that images/videos.\nSo, Don't give us a negative review for that.\nWelcome to our app!")
                                    .setConfirmText("Yes, I Got It!")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            preferencesEditor.putBoolean("isFirstt", false).commit();
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();

                        }
                    })
                    .show();
        }


    }

    /**
     * Fetches remote config and starts polling for the ad unit id one second later. Each network
     * event posts another copy of the runnable, and the runnable removes all pending copies once
     * the id is set.
     */
    @Override
    public void onNetworkAvailable() {
        try {
            ExApplication.fetchRemoteConfig(this);
            handler.postDelayed(updateCheckRunnable, 1000);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * Every resume requests storage permissions. On grant it makes the folders, reloads the recent
     * strip, offers auto start and re-schedules the restart job on API 28 and below while enabled,
     * and passes the clipboard text to handleClipboardUrl. The listed exception types are dropped
     * without a message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            PermissionHelper.requestPermissions(this, permissions, rationale, permissionDialog, new PermissionCallback() {
                @Override
                public void onGranted() {
                    createFolders();
                    // Uses the serial executor; the fetch started below runs on the thread pool,
                    // so it does not wait for this load.
                    new LoadGalleryTask().execute();

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (!preferences.getBoolean("autostart", false)) {
                            requestAutoStart();
                        }
                        if (enabled) {
                            scheduleRestartJob();
                        }
                    }

                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clip != null) {
                        if (clip.hasPrimaryClip()) {
                            if (clip.getPrimaryClip() != null) {
                                // Only the first clip item is read; coerceToText turns non-text
                                // items, such as a URI, into text so the link check can run.
                                String clipText = clip.getPrimaryClip().getItemAt(0).coerceToText(HomeActivity.this).toString();
                                handleClipboardUrl(clipText);
                            }
                        }
                    }

                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    Toast.makeText(context, rationale, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IllegalArgumentException e) {

        } catch (NullPointerException e) {

        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Static so SettingsDialogFragment can call it; it uses ins as the context, so an activity
     * must have been created first. The store app search is tried first, with the web developer
     * page as fallback.
     */
    public static void openMoreApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
        try {
            ins.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio"));
            ins.startActivity(intent);
        }

    }

    /**
     * Full-screen settings dialog with back, more apps, policy, share and a notification switch.
     * It stores its buttons in HomeActivity's static fields and reads and writes the static
     * preferences, so it needs HomeActivity.onCreate to have run.
     */
    public static class SettingsDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        AdView adView;

        public void onClick(View view) {
            // Buttons are matched by reference against the static fields set in onCreateView, so
            // those fields must point at this dialog's views.
            if (view == HomeActivity.backButton) {
                dismiss();
            } else if (view == HomeActivity.moreAppsButton) {
                HomeActivity.openMoreApps();
            } else if (view == HomeActivity.policyButton) {
                Uri uriUrl = Uri.parse("http://policy.example/privacy.html");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                try {
                    // With no browser to handle the policy link, a toast points to the store
                    // instead.
                    startActivity(launchBrowser);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(getActivity(), "You can See Policy from Google Play Store!", Toast.LENGTH_LONG).show();
                }
            } else if (view == HomeActivity.shareButton) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
                // The share text holds the app name and a store link built from the package name
                // of ins.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Install " + getString(R.string.app_name) + "\nAnd download Photos|Videos from Instagram! Download from https://play.google.com/store/apps/details?id=" + HomeActivity.ins.getPackageName() + "&hl=en" + " \n " + "Share App with your Friends!");
                startActivity(Intent.createChooser(shareIntent, "Share " + getResources().getString(R.string.app_name)));
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Turning notifications off stops automatic token creation and deletes the instance ID
            // on a new thread, because deleteInstanceId performs blocking network I/O and must not
            // run on the main thread. Turning them on again restarts automatic token creation.
            FirebaseMessaging.getInstance().setAutoInitEnabled(isChecked);
            if (!isChecked) {
                new Thread(() -> {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
            // Saves the switch state under "notification"; onCreateView reads it back with true as
            // the default.
            preferencesEditor.putBoolean("notification", isChecked);
            preferencesEditor.commit();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Applies the MY_DIALOG theme with the normal dialog style.
            int style = DialogFragment.STYLE_NORMAL, theme = R.style.MY_DIALOG;
            setStyle(style, theme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.privacy_fragment, container, false);
            // The listener is attached before the stored state is applied at the end of this
            // method.
            notificationToggle = view.findViewById(R.id.noti_toggal);
            notificationToggle.setOnCheckedChangeListener(this);

            adView = view.findViewById(R.id.ad_view);
            // Requests a banner ad each time the view is created.
            adView.loadAd(new AdRequest.Builder().build());
            backButton = view.findViewById(R.id.rvBack);
            moreAppsButton = view.findViewById(R.id.txtMoreApp);
            backButton.setOnClickListener(this);
            policyButton = view.findViewById(R.id.txtPolicy);
            shareButton = view.findViewById(R.id.share);
            shareButton.setOnClickListener(this);
            policyButton.setOnClickListener(this);
            moreAppsButton.setOnClickListener(this);
            // Missing preference means notifications count as on.
            notificationToggle.setChecked(preferences.getBoolean("notification", true));
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();

            // getDialog is null when the fragment is shown embedded rather than as a dialog, hence
            // the check.
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Stretches the dialog window to fill the screen in both directions.
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    // Reads the post's media URLs from the JSON the page embeds as window._sharedData.
    class FetchPostTask extends AsyncTask<Void, Void, Void> {
        /**
         * The post link taken from the clipboard.
         */
        String pageUrl;
        /**
         * Created in onPreExecute, so the task must be started through execute or
         * executeOnExecutor for this list to exist.
         */
        ArrayList<String> mediaUrls;

        FetchPostTask(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            org.jsoup.nodes.Document doc = null;
            try {
                doc = Jsoup.connect(pageUrl).get();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // If the page fetch failed, or the text round the link is no URL, doc is null and select
            // throws. The outer catch swallows that, so mediaUrls stays empty, and onPostExecute
            // starts a DownloadTask that finds nothing new to queue.
            try {
                // Collects every inline JavaScript script tag; the post data is in one of them.
                Elements links = doc.select("script[type=text/javascript]");
                if (links == null) {
                    return null;
                }
                String jsonTag = null;
                for (int i = 0; i < links.size(); i++) {
                    // The last script holding "window._sharedData =" wins; stripping the opening
                    // tag and assignment and the closing ";</script>" leaves only the JSON text.
                    if (String.valueOf(links.get(i)).contains("window._sharedData =")) {
                        jsonTag = String.valueOf(links.get(i)).replace("<script type=\"text/javascript\">window._sharedData = ", "").replace(";</script>", "");
                    }
                }
                try {
                    // The path read is entry_data, then PostPage[0], then graphql, then
                    // shortcode_media. A missing key or a null jsonTag throws here and the outer
                    // handler leaves the list empty.
                    JSONObject object = new JSONObject(jsonTag);
                    String entryData = object.getString("entry_data");
                    JSONObject finalCategory = new JSONObject(entryData);
                    JSONArray finalJsonArray = new JSONArray(finalCategory.getString("PostPage"));
                    JSONObject graphql = finalJsonArray.getJSONObject(0);
                    JSONObject shortCodeMedia = new JSONObject(graphql.getString("graphql"));
                    JSONObject desc = new JSONObject(shortCodeMedia.getString("shortcode_media"));
                    String mediaUrl = desc.getString("display_url");
                    // For a video post the display_url, which is an image, is replaced by
                    // video_url.
                    if (desc.getBoolean("is_video")) {
                        mediaUrl = desc.getString("video_url");
                    }

                    try {
                        // A carousel post lists its children under edge_sidecar_to_children; a
                        // single post has no such key, getString throws, and the catch below adds
                        // the one mediaUrl instead. A three-item carousel therefore gives three
                        // URLs and a single photo gives one.
                        String sidecarToChildren = desc.getString("edge_sidecar_to_children");
                        JSONObject sidecarObject = new JSONObject(sidecarToChildren);
                        String edgesStr = sidecarObject.getString("edges");
                        JSONArray edges = new JSONArray(edgesStr);
                        for (int x = 0; x < edges.length(); x++) {
                            JSONObject edgeObject = edges.getJSONObject(x);
                            String mediaObjStr = edgeObject.getString("node");
                            JSONObject mediaItem = new JSONObject(mediaObjStr);

                            String carouselMedia = mediaItem.getString("display_url");

                            // Each child picks video_url over display_url in the same way as the
                            // single post.
                            if (mediaItem.getBoolean("is_video")) {
                                carouselMedia = mediaItem.getString("video_url");
                            }
                            mediaUrls.add(carouselMedia);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Also reached when a child fails partway: with child 1 added and child 2
                        // broken, the list holds child 1 and the main post URL.
                        mediaUrls.add(mediaUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // URLs are appended to the shared queue, and totalFiles counts everything in it,
            // including URLs still left from an earlier batch.
            AppUtils.scannedPaths.addAll(mediaUrls);
            totalFiles = AppUtils.scannedPaths.size();
            // The first DownloadTask starts even when nothing was found; with an empty queue it
            // closes the dialog in its onPreExecute.
            new DownloadTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the list exists before parsing and
            // the counter restarts at zero for each batch.
            mediaUrls = new ArrayList<>();
            downloadedCount = 0;

            if (!isFinishing())
                downloadDialog.show();
        }
    }

    // Downloads the first queued URL, then starts itself again for the next one.
    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * caption, owner, mediaId and thumbUrl are passed into each DownloadItem as they stand.
         */
        String mediaType, filePath, extension, caption, owner, mediaId, thumbUrl;
        /**
         * Set in onPreExecute from the head of the queue, or null when the queue is empty.
         */
        String url = null;
        /**
         * Request id handed to MediaDownloader and echoed back in the listener callbacks.
         */
        private int reqId;

        /**
         * Receives MediaDownloader's callbacks for this task; onSuccess and onFailure each start
         * the next task, which keeps the chain going.
         */
        class DownloadProgressListener implements MediaDownloader.DownloadListener {

            @Override
            public void onProgress(int requestId, int progress) {
                // API 24 added the animated setProgress(int, boolean), so older versions jump
                // straight to the value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressView.setProgress(progress, true);
                } else {
                    progressView.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(int requestId, String downloadedTo) {
                // Each DownloadTask took its URL off the queue head in onPreExecute, so what is
                // left is still to download.
                if (AppUtils.scannedPaths.size() > 0) {
                    progressText.setText("Downloading " + ((mediaType == "video") ? "Video" : "Photo") + "...!");
                    new DownloadTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
                } else {
                    progressText.setText("Success!");
                    // The counters are reset so the next batch counts from zero.
                    totalFiles = 0;
                    downloadedCount = 0;
                    // Swaps the cancel row for the done and view buttons and sets the finished
                    // icon.
                    cancelLayout.setVisibility(View.GONE);
                    dialogButtons.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.nty_dcomplete);
                    // Reloads the recent strip so the newly saved images appear in it.
                    new HomeActivity.LoadGalleryTask().execute();
                }
            }

            /**
             * On failure the next task goes on with the rest of the queue; with nothing left, it
             * closes the dialog.
             */
            @Override
            public void onFailure(int requestId) {
                Toast.makeText(getApplicationContext(), "Invalid url or no working internet!", Toast.LENGTH_SHORT).show();
                new DownloadTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reached when the queue was empty in onPreExecute, which already dismissed the
            // dialog.
            if (url == null) {
                return null;
            }
            // A URL without "instagram" in it is rejected, and no next task starts.
            if (!url.contains("instagram")) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Quick Save: Invalid url", Toast.LENGTH_SHORT).show());
                return null;
            }

            try {
                // The extension and base name come from the URL path, so a query string is
                // ignored: a path ending in "/abc_n.jpg?x=1" gives "abc_n", "jpg" and the file
                // name "abc_n.jpg".
                URL url_toDownload = new URL(url);
                extension = FilenameUtils.getExtension(url_toDownload.getPath());
                String fileName = FilenameUtils.getBaseName(url_toDownload.getPath());
                filePath = fileName + "." + extension;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ArrayList<DownloadItem> mediaToDownload = new ArrayList<>();
            // The current time in milliseconds, cut down to int, serves as the request id.
            reqId = (int) System.currentTimeMillis();
            try {
                // Only jpg, png, gif and jpeg count as images; any other extension, such as "mp4",
                // is handled as video.
                if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) {
                    mediaType = "image";
                } else {
                    mediaType = "video";
                }
                if (mediaType.equals("video")) {
                    // Video items carry the URL in the last two arguments; image items carry it in
                    // the fourth and last, with an empty string in the sixth.
                    mediaToDownload.add(new DownloadItem(caption, owner, mediaId, thumbUrl, mediaType, url, url));
                } else {
                    mediaToDownload.add(new DownloadItem(caption, owner, mediaId, url, mediaType, "", url));
                }


                // The download reports through DownloadProgressListener, whose success and failure
                // callbacks start the next task in the chain.
                new MediaDownloader(getApplicationContext(), filePath, extension, new DownloadProgressListener(), reqId)
                        .download(mediaToDownload);

            } catch (Exception e) {
                try {
                    // The second attempt cuts the extension to its first three characters, e.g.
                    // "mp4abc" becomes "mp4". A null or shorter extension throws here and ends in
                    // the toast. An item the first attempt listed is not listed twice.
                    mediaToDownload.clear();
                    extension = extension.substring(0, 3);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) {
                        mediaType = "image";
                    } else {
                        mediaType = "video";
                    }
                    if (mediaType.equals("video")) {
                        mediaToDownload.add(new DownloadItem(caption, owner, mediaId, thumbUrl, mediaType, url, url));
                    } else {
                        mediaToDownload.add(new DownloadItem(caption, owner, mediaId, url, mediaType, "", url));
                    }

                    new MediaDownloader(getApplicationContext(), filePath, extension, new DownloadProgressListener(), reqId)
                            .download(mediaToDownload);

                } catch (Exception f) {
                    // The toast is posted to the main thread because doInBackground runs on a
                    // worker thread; no next task is started from here.
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Quick Save: Slow Internet Or Url Not Valid!", Toast.LENGTH_SHORT).show());
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing happens here; the chain moves on only from the download listener callbacks.
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first task of a batch swaps the dialog's loading layout for the progress layout.
            loadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            // The counter is 1-based: with five queued URLs the first task shows "1/5" and the
            // last "5/5". The task takes its URL off the queue, so no other task downloads it
            // again and a failed one does not stay in front of the rest. An empty queue leaves url
            // null, so doInBackground returns at once and the dialog closes.
            if (AppUtils.scannedPaths.size() > 0) {
                url = AppUtils.scannedPaths.remove(0);
                progressView.setProgress(0);
                statusIcon.setImageResource(R.drawable.nty_downloading);
                downloadedCount++;
                noFilesText.setText(downloadedCount + "/" + totalFiles);
            } else {
                url = null;
                if (!isFinishing())
                    downloadDialog.dismiss();
            }
        }
    }

    /**
     * Reloads the recent strip: onPreExecute shows a progress dialog and clears
     * AppUtils.listeners, doInBackground refills the list from the album, and onPostExecute shows
     * or hides the strip.
     */
    public class LoadGalleryTask extends AsyncTask<Void, Void, Boolean> {
        SweetAlertDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {

            // The album name matches the image subfolder that createFolders makes, so it picks up
            // images saved there.
            loadAlbumImages("PInsta Image");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (!isFinishing()) {
                // The dialog is dismissed only while the activity is not finishing, the same
                // condition under which onPreExecute created it.
                progressDialog.dismiss();
                // An empty result hides the recent strip, and a later load with images shows it again.
                if (AppUtils.listeners.size() > 0) {
                    recentRecycler.setVisibility(View.VISIBLE);
                    // A new adapter is set on each load so the strip reflects the refilled list.
                    adapter = new RecentAdapter(HomeActivity.this);
                    recentRecycler.setAdapter(adapter);
                } else {
                    recentRecycler.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                progressDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.setTitleText("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The list is cleared on the main thread before the background fill, so a repeated
                // load does not duplicate items.
                AppUtils.listeners.clear();
            }


        }
    }

}
