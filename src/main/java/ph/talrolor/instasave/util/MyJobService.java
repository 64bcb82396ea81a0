/*
 * Watches the clipboard for Instagram links while the feature is enabled, scrapes each linked post
 * page for its media URLs and downloads every URL with a progress notification of its own.
 * onStartJob starts a one-second Timer whose task compares the clipboard text with the link stored
 * under "lastPath". A new link is stored, handed to ScrapeTask, and the job is scheduled again
 * under jobId. ScrapeTask fills urls on a pool thread, then appends them to the shared
 * AppUtils.scannedPaths queue and starts a DownloadTask, which removes one queue entry and,
 * through its listener, starts another task while entries remain. The "isEnabled" preference
 * decides, on every tick and in onDestroy and onTaskRemoved, whether the service keeps running or
 * calls stopSaving.
 */
package ph.talrolor.instasave.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.SplashActivity;

/**
 * Runs both as a started service, through onStartCommand and startService, and as a scheduled job,
 * through onStartJob, with one timer and one set of preferences shared by both roles.
 */
@SuppressLint("NewApi")
public class MyJobService extends JobService {
    private static final String TAG = MyJobService.class.getSimpleName();
    /**
     * Refreshed from the "lastPath" preference on each tick, so the stored preference, not this
     * field, is what keeps one link from being handled twice, even across restarts.
     */
    String lastPath = "";
    /**
     * Id of the ongoing service notification, which stopSaving cancels by the same id.
     * DownloadTask declares its own notificationId, which hides this one inside the task.
     */
    private int notificationId = 445;
    /**
     * Every schedule call uses this id, so scheduling again replaces the earlier job of this
     * service instead of adding a second one.
     */
    private int jobId = 2122;
    DownloadTask downloadTask;
    /**
     * Importance used when onCreate creates the "quicksave_id" channel. The system keeps the
     * settings a channel was first created with, so changing this value later does not alter an
     * existing channel.
     */
    int channelImportance = NotificationManager.IMPORTANCE_LOW;
    private ComponentName componentName;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Set only in onStartJob and null until then, which is why every cancel checks it first.
     */
    Timer timer;
    TimerTask timerTask;

    /**
     * Tears down in this order: the first pending job of this app if there is one, then the
     * polling timer, the ongoing notification, the foreground state and the service itself. It
     * runs on the timer thread when the preference is off, and from onDestroy or onTaskRemoved.
     */
    private void stopSaving() {
        JobScheduler scheduler = (JobScheduler) getSystemService(
                        Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
        if (allPendingJobs.size() > 0) {
            scheduler.cancel(allPendingJobs.get(0).getId());
        }

        if (timer != null) {
            timer.cancel();
        }

        NotificationManagerCompat.from(this).cancel(notificationId);

        stopForeground(true);

        stopSelf();
    }

    /**
     * Density 3.0 keeps the size unchanged; at density 2.0 a 144-pixel icon becomes 144 × 2 / 3 =
     * 96 pixels.
     */
    public static float getDensityScale(Resources res) {
        return res.getDisplayMetrics().density / 3.0F;
    }

    private void showForegroundNotification() {

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction("main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent closeIntent = new Intent("stopforeground");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 0, closeIntent, 0);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        float densityScale = getDensityScale(getResources());
        int width = (int) (largeIcon.getWidth() * densityScale);
        int height = (int) (largeIcon.getHeight() * densityScale);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(largeIcon, width, height, false);

        Notification notification;

        int currentapiVersion = Build.VERSION.SDK_INT;

        final NotificationCompat.Builder builder;

        // Below Android 8 the builder takes no channel; from Android 8 on it must name the channel
        // created in onCreate, or the notification is not shown.
        if (currentapiVersion < android.os.Build.VERSION_CODES.O) {

            builder = new NotificationCompat.Builder(getApplicationContext());

        } else {

            builder = new NotificationCompat.Builder(getApplicationContext(), "quicksave_id");
        }

        builder.setContentTitle("Quick Save Running")
                .setTicker("Quick Save Service On")
                .setContentText("Just Copy Link From Instagram To Download Anything!").setSmallIcon(R.drawable.notification_icon).setPriority(NotificationCompat.PRIORITY_LOW).setLargeIcon(scaledIcon)
                .setContentIntent(pendingIntent).setOngoing(true);

        notification = builder.build();

        // Below Android 8 the service becomes foreground with this notification; from Android 8 on
        // the notification is only posted, marked ongoing, under the same id.
        if (currentapiVersion < android.os.Build.VERSION_CODES.O) {

            startForeground(notificationId, notification);

        } else {

            NotificationManagerCompat.from(this).notify(notificationId, notification);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Used to build JobInfo in onDestroy and in the timer task; onTaskRemoved builds it again.
        componentName = new ComponentName(this, MyJobService.class);

        downloadTask = new DownloadTask();

        // The channel must exist before showForegroundNotification posts to "quicksave_id", so
        // this block runs first.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String app_id = "quicksave_id";

            CharSequence adminChannelName = "Quick Save";

            NotificationChannel adminChannel = new NotificationChannel(app_id, adminChannelName, channelImportance);
            adminChannel.enableLights(true);
            adminChannel.enableVibration(true);
            adminChannel.setLightColor(Color.GREEN);
            adminChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(adminChannel);
        }

        showForegroundNotification();

        AppUtils.clearItems();

        // Read by the timer task, onDestroy and onTaskRemoved; the timer task depends on onCreate
        // setting it before onStartJob starts the first tick.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        editor = preferences.edit();

        Toast.makeText(this, "Quick Save Service Started!", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The polling timer goes with this instance; a restarted job makes its own.
        if (timer != null) {
            timer.cancel();
        }

        // Any exception from the calls below is printed and otherwise ignored.
        try {

            // While the feature is on, Android 8 and later request the service again and
            // reschedule the job, and older versions restart nothing here. When the feature is
            // off, everything is stopped.
            if (preferences.getBoolean("isEnabled", false)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    Intent startIntent = new Intent(getApplicationContext(), MyJobService.class);

                    this.startService(startIntent);

                    JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);

                    // Both checks below test non-empty literals, so both settings always apply: a
                    // minimum latency of 0 × 1000 = 0 ms and a deadline of 15 × 1000 = 15000 ms.
                    // The job may run at once and must run within 15 seconds.
                    String key = "5";

                    String key2 = "15";

                    if (!TextUtils.isEmpty(key)) {
                        builder.setMinimumLatency(Long.valueOf("0") * 1000L);
                    }

                    if (!TextUtils.isEmpty(key2)) {
                        builder.setOverrideDeadline(Long.valueOf("15") * 1000L);
                    }

                    boolean requiresDeviceIdle = false;
                    boolean requiresCharging = false;

                    // These turn off the idle and charging requirements.
                    builder.setRequiresDeviceIdle(requiresDeviceIdle);
                    builder.setRequiresCharging(requiresCharging);

                    PersistableBundle bundle = new PersistableBundle();

                    // The extras carry 1 × 1000 = 1000 ms under the duration key.
                    String value = "1";

                    if (!TextUtils.isEmpty(value)) {
                        bundle.putLong("ph.talrolor.instasave.WORK_DURATION_KEY_INSTA",
                                Long.valueOf(value) * 1000L);
                    }

                    builder.setExtras(bundle);

                    JobScheduler jobScheduler = (JobScheduler)
                            getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    jobScheduler.schedule(builder.build());

                }

            } else {

                stopSaving();
                Toast.makeText(this, "Quick Save Service Stopped!", Toast.LENGTH_SHORT).show();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * START_STICKY asks the system to recreate the service after killing it; the intent itself is
     * not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    /**
     * Returning true tells JobScheduler the work goes on after this method returns, and the Timer
     * thread does the polling from then on.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        timerTask = new TimerTask() {

            @Override
            public void run() {

                // Runs on the Timer's own thread once a second.
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = mClipboardManager.getPrimaryClip();

                if (clipData != null) {

                    try {

                        // Only the first clip item is read. A clip that holds no text gives null
                        // here, and the exception that follows is swallowed by the empty catch,
                        // like any other failure in this block.
                        String url = clipData.getItemAt(0).getText().toString();

                        lastPath = preferences.getString("lastPath", "");

                        if (!lastPath.equals(url) && url.contains("https://www.instagram.com")) {

                            editor.putString("lastPath", url);

                            // commit writes synchronously, so the next tick a second later already
                            // sees the new value.
                            editor.commit();

                            ScrapeTask scrapeTask = new ScrapeTask(url);

                            // Runs on the shared thread pool; its results reach the download queue
                            // later, on the main thread.
                            scrapeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            // The same job settings as in onDestroy.
                            JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);

                            String key = "5";

                            String key2 = "15";

                            if (!TextUtils.isEmpty(key)) {
                                builder.setMinimumLatency(Long.valueOf("0") * 1000L);
                            }

                            if (!TextUtils.isEmpty(key2)) {
                                builder.setOverrideDeadline(Long.valueOf("15") * 1000L);
                            }

                            boolean requiresDeviceIdle = false;
                            boolean requiresCharging = false;

                            builder.setRequiresDeviceIdle(requiresDeviceIdle);
                            builder.setRequiresCharging(requiresCharging);

                            PersistableBundle bundle = new PersistableBundle();

                            String value = "1";

                            if (!TextUtils.isEmpty(value)) {
                                bundle.putLong("ph.talrolor.instasave.WORK_DURATION_KEY_INSTA",
                                        Long.valueOf(value) * 1000L);
                            }

                            builder.setExtras(bundle);

                            JobScheduler jobScheduler = (JobScheduler)
                                    getSystemService(Context.JOB_SCHEDULER_SERVICE);

                            jobScheduler.schedule(builder.build());


                        }

                    } catch (Exception ex) {

                    }

                }

                // Checked on every tick whatever the clipboard holds, so turning the preference
                // off stops the service within about a second.
                if (!preferences.getBoolean("isEnabled", false)) {

                    stopSaving();

                }

            }

        };

        // A new link reschedules the job, which starts it again; the earlier timer stops first.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        // First run after 1000 ms, then one run every 1000 ms.
        timer.schedule(timerTask, 1000, 1000);

        return true;
    }

    /**
     * Returning false asks JobScheduler not to reschedule the job when the system stops it; the
     * timer is not cancelled here.
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task. It follows the same restart-or-stop rule as
        // onDestroy, but it cancels the timer only on the stop branch.
        super.onTaskRemoved(rootIntent);

        try {

            if (preferences.getBoolean("isEnabled", false)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    componentName = new ComponentName(this, MyJobService.class);

                    Intent startIntent = new Intent(this, MyJobService.class);

                    this.startService(startIntent);

                    JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);

                    String key = "5";

                    String key2 = "15";

                    if (!TextUtils.isEmpty(key)) {
                        builder.setMinimumLatency(Long.valueOf("0") * 1000L);
                    }

                    if (!TextUtils.isEmpty(key2)) {
                        builder.setOverrideDeadline(Long.valueOf("15") * 1000L);
                    }

                    boolean requiresDeviceIdle = false;
                    boolean requiresCharging = false;

                    builder.setRequiresDeviceIdle(requiresDeviceIdle);
                    builder.setRequiresCharging(requiresCharging);

                    PersistableBundle bundle = new PersistableBundle();

                    String value = "1";

                    if (!TextUtils.isEmpty(value)) {
                        bundle.putLong("ph.talrolor.instasave.WORK_DURATION_KEY_INSTA",
                                Long.valueOf(value) * 1000L);
                    }

                    builder.setExtras(bundle);

                    JobScheduler jobScheduler = (JobScheduler)
                            getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    jobScheduler.schedule(builder.build());

                }

            } else {

                // timer and timerTask are null if onStartJob never ran.
                if (timer != null) {
                    timer.cancel();

                    timerTask.cancel();
                }

                stopSaving();

                Toast.makeText(this, "Quick Save Service Stopped!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Scrapes one post page on a pool thread and passes the page's media URLs to the download
     * queue; one instance runs per new clipboard link.
     */
    class ScrapeTask extends AsyncTask<Void, Void, Void> {

        String pageUrl;

        /**
         * Created in onPreExecute before doInBackground runs, so it is never null there; it stays
         * empty when scraping fails.
         */
        ArrayList<String> urls;

        ScrapeTask(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            urls = new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Document document = null;
            try {
                // On a failed fetch, or clipboard text round the link that is no URL, document stays
                // null; the select below then throws, the outer catch takes it, and urls stays empty.
                document = Jsoup.connect(pageUrl).get();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {

                Elements scripts = document.select("script[type=text/javascript]");

                if (scripts == null)
                    return null;

                String rawText = null;
                // There is no break, so when several scripts match, the last one wins. When none
                // matches, rawText stays null, the JSONObject constructor below throws, the inner
                // catch prints it and urls stays empty.
                for (int i = 0; i < scripts.size(); i++) {
                    if (String.valueOf(scripts.get(i)).contains("window._sharedData =")) {
                        // Cutting the opening tag with its assignment and the closing ";</script>"
                        // leaves only the JSON object text.
                        rawText = String.valueOf(scripts.get(i))
                                .replace("<script type=\"text/javascript\">window._sharedData = ", "")
                                .replace(";</script>", "");
                    }
                }

                try {
                    // Each step reads a nested value back as JSON text and parses it again:
                    // entry_data, then PostPage, then its first element's graphql, then
                    // shortcode_media. A missing key at any step throws, and urls stays empty.
                    String mediaUrl = new JSONObject(rawText)
                            .getString("entry_data");

                    mediaUrl = new JSONObject(mediaUrl)
                            .getString("PostPage");

                    mediaUrl = new JSONArray(mediaUrl)
                            .getJSONObject(0).getString("graphql");

                    mediaUrl = new JSONObject(mediaUrl)
                            .getString("shortcode_media");

                    JSONObject jsonObject = new JSONObject(mediaUrl);

                    // display_url is the default; for a video, video_url replaces it.
                    mediaUrl = jsonObject.getString("display_url");
                    boolean isVideo = jsonObject.getBoolean("is_video");

                    if (isVideo) {

                        mediaUrl = jsonObject.getString("video_url");


                    }

                    // A post with several items has edge_sidecar_to_children, and each child's URL
                    // is added, preferring video_url as above. A single post lacks the key, so
                    // getString throws and the catch adds the one URL found above. A failure
                    // partway through the children also lands in the catch, which then adds the
                    // last URL read.
                    try {

                        String edge_to_children = jsonObject.getString("edge_sidecar_to_children");

                        edge_to_children = new JSONObject(edge_to_children).getString("edges");

                        JSONArray jsonArray = new JSONArray(edge_to_children);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject0 = new JSONObject(jsonArray.getJSONObject(i).getString("node"));

                            mediaUrl = jsonObject0.getString("display_url");
                            boolean isVideo0 = jsonObject0.getBoolean("is_video");

                            if (isVideo0) {

                                mediaUrl = jsonObject0.getString("video_url");


                            }

                            urls.add(mediaUrl);

                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();

                        urls.add(mediaUrl);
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

            // Runs on the main thread. A three-item post adds three entries and starts one task
            // for the first, and each success or failure then starts the next. With no URLs found,
            // the task still starts and does nothing if the queue is empty.
            AppUtils.scannedPaths.addAll(urls);

            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    /**
     * Downloads one queue entry and reports it in a notification of its own; its listener starts
     * the next task.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * owner, caption, username and thumbnailUrl are never assigned in this class, so they
         * reach DownloadItem as null.
         */
        String username, fileName, owner, extension, caption, mediaType, url = null, thumbnailUrl;
        /**
         * Per-task id that hides the service field of the same name, so each download keeps its
         * own notification apart from the ongoing one.
         */
        private int notificationId;
        private NotificationManager notificationManager;
        /**
         * Shared by doInBackground and the listener callbacks, which keep updating this same
         * notification.
         */
        NotificationCompat.Builder builder = null;
        Notification notification;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                builder = new NotificationCompat.Builder(MyJobService.this.getApplicationContext());

            } else {

                builder = new NotificationCompat.Builder(MyJobService.this.getApplicationContext(), "quicksave_id");

            }

            notificationManager = (NotificationManager) MyJobService.this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Takes the queue head, so a task started by another link never downloads it again,
            // and an entry that is rejected or fails does not stay in front of the later ones.
            url = AppUtils.scannedPaths.size() > 0 ? AppUtils.scannedPaths.remove(0) : null;

        }

        // Toasts need a looper, so they are posted to the main thread from the worker.
        private void showToast(final String message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyJobService.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Null when the queue was empty in onPreExecute.
            if (url == null) return null;

            // Returning here starts no further task; entries behind this one wait until another
            // scrape or finished download starts a task.
            if (!url.contains("instagram")) {
                showToast("Quick Save: Invalid url");
                return null;
            }

            try {
                // A URL whose path is "/v/photo1.jpg" gives extension "jpg" and fileName
                // "photo1.jpg", since any query string is not part of the path. On a malformed URL
                // both stay null, and the extension check below throws into the retry.
                URL media_url = new URL(url);
                extension = FilenameUtils.getExtension(media_url.getPath());
                fileName = FilenameUtils.getBaseName(media_url.getPath()) + "." + extension;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            ArrayList<DownloadItem> items = new ArrayList<>();

            // The cast keeps the low 32 bits of the clock, so the id can be negative; two tasks
            // get the same id only when they start in the same millisecond.
            notificationId = (int) System.currentTimeMillis();

            try {

                // Only these four extensions count as images; anything else, such as "mp4", is
                // treated as video.
                if (extension.equals("jpg") || extension.equals("png")
                        || extension.equals("gif") || extension.equals("jpeg")) {

                    mediaType = "image";

                } else { //video

                    mediaType = "video";

                }

                Context context = MyJobService.this.getApplicationContext();
                Intent notificationIntent = new Intent(context, SplashActivity.class);
                notificationIntent.setAction("main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(MyJobService.this.getApplicationContext(), 0, notificationIntent, 0);

                if (mediaType.equals("video")) {

                    builder.setContentTitle("Quick Save").setContentIntent(pendingIntent).setContentText("Video Downloading").setSmallIcon(R.drawable.nty_downloading);

                    // For a video the URL fills the sixth and seventh arguments with thumbnailUrl
                    // fourth; for an image it fills the fourth and seventh, with an empty sixth.
                    items.add(new DownloadItem(owner, caption, username, thumbnailUrl, mediaType, url, url));

                } else {

                    builder.setContentTitle("Quick Save").setContentIntent(pendingIntent).setContentText("Photo Downloading").setSmallIcon(R.drawable.nty_downloading);

                    items.add(new DownloadItem(owner, caption, username, url, mediaType, "", url));
                }

                // The bar stays indeterminate until the first onProgress call makes it exact.
                builder.setProgress(100, 0, true);

                notification = builder.build();

                notificationManager.notify(notificationId, notification);

                // MediaDownloader reports back through DownloadProgressListener, passing
                // notificationId, which the callbacks hand to notify and cancel.
                new MediaDownloader(MyJobService.this.getApplicationContext(), fileName, extension,
                        new DownloadProgressListener(), notificationId).download(items);


            } catch (Exception es) {


                // Retry for anything thrown above, with the extension cut to its first three
                // characters: "webp" becomes "web" and counts as video. An extension shorter than
                // three characters, or none at all, throws here and ends in the toast. An item the
                // first attempt listed is not listed twice.
                try {

                    items.clear();

                    extension = extension.substring(0, 3);

                    if (extension.equals("jpg") || extension.equals("png")
                            || extension.equals("gif") || extension.equals("jpeg")) {

                        mediaType = "image";

                    } else { //video

                        mediaType = "video";

                    }

                    Context context = MyJobService.this.getApplicationContext();
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    notificationIntent.setAction("main");
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = PendingIntent.getActivity(MyJobService.this.getApplicationContext(), 0, notificationIntent, 0);

                    if (mediaType.equals("video")) {

                        builder.setContentTitle("Quick Save").setContentIntent(pendingIntent).setContentText("Video Downloading").setSmallIcon(R.drawable.nty_downloading);

                        items.add(new DownloadItem(owner, caption, username, thumbnailUrl, mediaType, url, url));

                    } else {

                        builder.setContentTitle("Quick Save").setContentIntent(pendingIntent).setContentText("Photo Downloading").setSmallIcon(R.drawable.nty_downloading);

                        items.add(new DownloadItem(owner, caption, username, url, mediaType, "", url));
                    }

                    builder.setProgress(100, 0, true);

                    notification = builder.build();

                    notificationManager.notify(notificationId, notification);

                    new MediaDownloader(MyJobService.this.getApplicationContext(), fileName, extension,
                            new DownloadProgressListener(), notificationId).download(items);

                } catch (Exception ex) {

                    showToast("Quick Save: Slow Internet Or Url Not Valid!");
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        class DownloadProgressListener implements MediaDownloader.DownloadListener {

            @Override
            public void onProgress(int notifyId, int progress) {

                // progress is read as a percentage of 100.
                builder.setProgress(100, progress, false);

                notificationManager.notify(notifyId, builder.build());

            }

            @Override
            public void onSuccess(int notifyId, String filePath) {
                // The progress notification is cancelled, then the same id is posted again as a
                // completion notice with a new icon.
                notificationManager.cancel(notifyId);

                if (mediaType.equals("video")) {
                    Toast.makeText(MyJobService.this.getApplicationContext(), "Quick Save: Video Saved!", Toast.LENGTH_SHORT).show();
                    builder.setLargeIcon(BitmapFactory.decodeResource(MyJobService.this.getResources(), R.drawable.video_ic));

                } else {
                    Toast.makeText(MyJobService.this.getApplicationContext(), "Quick Save: Photo Saved!", Toast.LENGTH_SHORT).show();
                    // A photo's own downloaded file becomes the large icon; a video gets the fixed
                    // video_ic picture.
                    builder.setLargeIcon(BitmapFactory.decodeFile(filePath));

                }

                builder.setContentTitle("Download Complete");
                builder.setSmallIcon(R.drawable.nty_dcomplete);
                builder.setContentText("Tap To View");
                // A max and progress of zero remove the bar.
                builder.setProgress(0, 0, false);
                notificationManager.notify(notifyId, builder.build());

                // The finished entry already left the queue; starting a new task downloads the rest
                // one entry at a time.
                if (AppUtils.scannedPaths.size() > 0) {

                    new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }

            }

            @Override
            public void onFailure(int notifyId) {
                Toast.makeText(MyJobService.this.getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
                notificationManager.cancel(notifyId);

                // The rest of the queue still downloads.
                if (AppUtils.scannedPaths.size() > 0) {

                    new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        }


    }

}
