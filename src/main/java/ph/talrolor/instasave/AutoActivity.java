/*
 * Takes text shared to the app through an ACTION_SEND intent and, once storage permissions are
 * granted, fetches the linked post page. It reads the media URLs from a JSON blob embedded in one
 * of the page's scripts and downloads them one at a time behind a progress dialog that the back
 * key cannot dismiss. ScrapeTask appends the URLs to the shared AppUtils.scannedPaths queue and
 * starts a QuickSaveTask. Each QuickSaveTask takes the head of that queue and hands it to
 * MediaDownloader, and its listener starts the next task or shows the finished state. setupDialog
 * must run before either task, because both tasks write to the dialog's views and counters.
 */
package ph.talrolor.instasave;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import ph.talrolor.instasave.customview.progressview.HorizontalProgressView;
import ph.talrolor.instasave.permissions.PermissionCallback;
import ph.talrolor.instasave.permissions.PermissionHelper;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.DownloadItem;
import ph.talrolor.instasave.util.MediaDownloader;

public class AutoActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Default shared preferences, used here only for the "lastPath" key that records the last link
     * handled.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    ImageView iconView;
    LinearLayout progressLayout;
    LinearLayout loadingLayout;
    LinearLayout buttonsLayout;
    LinearLayout cancelLayout;
    HorizontalProgressView progressBar;
    TextView progressText;
    TextView doneText;
    TextView noFilesText;
    Button cancelButton;
    Button doneButton;
    Button viewButton;

    /**
     * Reset to 0 by each ScrapeTask and raised by one for each queued item, so the dialog can show
     * "n/total".
     */
    int downloadedCount;


    PermissionHelper.PermissionDialogBuilder permissionConfig;
    AlertDialog.Builder dialogBuilder;
    /**
     * Both storage permissions are requested together, and sharing is handled only after all of
     * them are granted.
     */
    String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    String permissionMessage = "We Need Storage Permissions to save Photos/Videos from Instagram!";

    AlertDialog dialog;

    /**
     * Set to the queue size after a scrape and cleared to 0 once the queue runs dry.
     */
    int totalCount = 0;
    String lastPath = "";



    /**
     * Starts a scrape for a shared link unless the link is null, equals the last link stored, or
     * lacks the https page prefix. The whole shared text counts as the link. Any exception is
     * swallowed, so a bad share does nothing.
     */
    void handleSharedText(String link) {
        try {
            if(link == null){
                return;
            }
            lastPath = prefs.getString("lastPath", "");
            // onResume handles the same intent every time the screen returns. This check stops the
            // same link being scraped and downloaded again.
            if (lastPath.equals(link)) {
                return;
            }
            if (!link.contains("https://www.instagram.com")) {
                return;
            }
            // The link is stored before the scrape starts, so a link whose scrape fails is still
            // skipped when it is shared again. commit() writes synchronously.
            prefsEditor.putString("lastPath", link);
            prefsEditor.commit();
            new ScrapeTask(link).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the download dialog once per activity. It starts with only the cancel row showing,
     * and the tasks later swap that row for the done and view buttons.
     */
    void setupDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        // Set up the view
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only so the layout gets proper layout parameters; attach is
        // false because the dialog owns the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.download_dialog, viewGroup, false);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);

        progressLayout = dialogView.findViewById(R.id.lay_progressbar);
        loadingLayout = dialogView.findViewById(R.id.lay_loading);
        buttonsLayout = dialogView.findViewById(R.id.dialog_buttons);
        cancelLayout = dialogView.findViewById(R.id.dialog_cancel);
        iconView = dialogView.findViewById(R.id.ic);
        progressText = dialogView.findViewById(R.id.txt_progress);
        doneText = dialogView.findViewById(R.id.txt_done);
        noFilesText = dialogView.findViewById(R.id.txt_nooffiles);
        progressBar = dialogView.findViewById(R.id.progress);

        buttonsLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);

        // Set up the buttons
        cancelButton = dialogView.findViewById(R.id.btnCancel);
        doneButton = dialogView.findViewById(R.id.btnDone);
        viewButton = dialogView.findViewById(R.id.btnView);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);

        // Clears the window background so that only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        // Done and Cancel both close the dialog and the screen. The dialog is dismissed only while
        // the activity is not already finishing.
        switch (v.getId()) {
            case R.id.btnDone:
            case R.id.btnCancel:
                if(!AutoActivity.this.isFinishing()) {
                    dialog.dismiss();
                }

                finish();
                break;
            case R.id.btnView:
                // Opens the downloads list and closes this screen, so Back does not return here.
                startActivity(new Intent(this, MyDownloadActivity.class));
                finish();
                break;
        }
    }

    /**
     * Downloads one queued URL per instance, and a new instance is started for each following
     * item. The fields hold that one item's derived name, extension and media type.
     */
    private class QuickSaveTask extends AsyncTask<Void, Void, Void> {
        String sourceUrl = null;
        String title;
        String author;
        String dateText;
        String videoUrl;
        String extension;
        String mediaType;
        String fileName;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // The head of the queue is taken off here, so no other task downloads it again and a
            // failed one does not stay queued. The counter rises before each item, so three queued
            // URLs show 1/3, 2/3, then 3/3.
            if (AppUtils.scannedPaths.size() > 0) {
                sourceUrl = AppUtils.scannedPaths.remove(0);
                progressBar.setProgress(0);
                iconView.setImageResource(R.drawable.nty_downloading);
                downloadedCount++;
                noFilesText.setText(downloadedCount + "/" + totalCount);

            } else {
                // With an empty queue the task only shows the finished state, and doInBackground
                // returns at once because sourceUrl is null.
                sourceUrl = null;
                progressText.setText("Success!");
                totalCount = 0;
                cancelLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.nty_dcomplete);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (sourceUrl == null) {
                return null;
            }
            // The URL is checked again here, and the toast is posted to the UI thread because
            // doInBackground runs on a worker thread.
            if (!sourceUrl.contains("instagram")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Quick Save: Invalid url", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }

            try {
                // The name comes from the URL path alone, so a query string is ignored: a path
                // ending "/abc_n.jpg" gives extension "jpg" and fileName "abc_n.jpg". On a
                // malformed URL, extension stays null, both attempts below throw, and the last
                // toast is shown.
                URL url = new URL(sourceUrl);
                extension = FilenameUtils.getExtension(url.getPath());
                fileName = FilenameUtils.getBaseName(url.getPath()) + "." + extension;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The cast keeps only the low 32 bits of the millisecond clock. The same value is
            // passed to both download attempts.
            timestamp = (int) System.currentTimeMillis();

            ArrayList<DownloadItem> mediaItems = new ArrayList<DownloadItem>();
            try {
                //regular url

                if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) {
                    mediaType = "image";
                } else {
                    mediaType = "video";
                }

                if (mediaType.equals("video")) {
                    mediaItems.add(new DownloadItem(author, title, dateText, videoUrl, mediaType, sourceUrl, sourceUrl));
                } else {
                    mediaItems.add(new DownloadItem(author, title, dateText, sourceUrl, mediaType, "", sourceUrl));
                }
                // The second attempt below runs only if building the item or starting the download
                // throws here.
                new MediaDownloader(getApplicationContext(), fileName, extension, new TaskDownloadListener(), timestamp).download(mediaItems);

            } catch (Exception e) {
                //not regular url
                try {
                    // Retries once with the extension cut to its first three characters, for
                    // example "jpgx" becomes "jpg". The substring call throws when the extension
                    // is shorter than three characters, which ends in the toast below. An item the
                    // first attempt listed is not listed twice.
                    mediaItems.clear();
                    extension = extension.substring(0, 3);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) {
                        mediaType = "image";
                    } else {
                        mediaType = "video";
                    }
                    if (mediaType.equals("video")) {
                        mediaItems.add(new DownloadItem(author, title, dateText, videoUrl, mediaType, sourceUrl, sourceUrl));
                    } else {
                        mediaItems.add(new DownloadItem(author, title, dateText, sourceUrl, mediaType, "", sourceUrl));
                    }
                    new MediaDownloader(getApplicationContext(), fileName, extension, new TaskDownloadListener(), timestamp).download(mediaItems);
                } catch (Exception e1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Quick Save: Slow Internet Or Url Not Valid!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;
        }

        /**
         * Nothing runs here. The next item is started from the download listener, so the queue
         * advances only when a download reports success or failure.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

        /**
         * Set in doInBackground and shared by the first attempt and the retry.
         */
        private int timestamp;

        /**
         * Receives MediaDownloader callbacks for one item and either moves the dialog to the next
         * queued URL or ends the run.
         */
        class TaskDownloadListener implements MediaDownloader.DownloadListener {

            @Override
            public void onProgress(int downloadId, int progress) {

                // The animated setProgress overload is used only on Android N and later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }


            }

            @Override
            public void onSuccess(int downloadId, String path) {

                // The finished URL already left the queue in onPreExecute, so the next task reads
                // the following one.
                if (AppUtils.scannedPaths.size() > 0) {
                    // The label uses the type of the item that just finished, because the next
                    // task has not yet read its URL.
                    progressText.setText("Downloading " + (mediaType == "video" ? "Video" : "Photo") + "...!");
                    new QuickSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    progressText.setText("Success!");
                    totalCount = 0;
                    cancelLayout.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.nty_dcomplete);
                }

            }

            @Override
            public void onFailure(int downloadId) {
                Toast.makeText(getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
                // The rest of the queue goes on; with nothing left the dialog and the screen close.
                if (AppUtils.scannedPaths.size() > 0) {
                    new QuickSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        }
    }

    /**
     * Fetches one post page and collects its media URLs, one per carousel child or a single URL
     * for a plain post.
     */
    class ScrapeTask extends AsyncTask<Void, Void, Void> {
        ArrayList<String> mediaUrls;
        String pageUrl;

        ScrapeTask(String url) {
            pageUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The counter restarts for every scrape, while totalCount is set only after the URLs
            // are queued.
            downloadedCount = 0;
            mediaUrls = new ArrayList<>();
            if(!AutoActivity.this.isFinishing()){
                dialog.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            Document document = null;
            int i;
            try {
                // Jsoup throws IllegalArgumentException for text it cannot treat as an http(s)
                // URL; that case and IOException both leave document null.
                document = Jsoup.connect(pageUrl).get();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                Elements scripts = document.select("script[type=text/javascript]");

                if (scripts == null) {
                    return null;
                }
                String sharedData = null;
                if (scripts.size() > 0) {
                    for (i = 0; i < scripts.size(); i++) {
                        // If several scripts match, the last one wins. String.valueOf gives the
                        // element's full HTML, and the exact opening tag and the trailing
                        // ";</script>" are stripped to leave bare JSON.
                        if (String.valueOf(scripts.get(i)).contains("window._sharedData =")) {
                            sharedData = String.valueOf(scripts.get(i)).replace("<script type=\"text/javascript\">window._sharedData = ", "").replace(";</script>", "");
                        }
                    }

                }

                // When the fetch failed (the shared text round the link is no URL, say), document is
                // null; when no script matched, sharedData is still null. Either way the outer catch
                // closes the dialog and the activity.
                JSONObject obj = new JSONObject(sharedData);
                // The path is entry_data, then PostPage[0], then graphql, then shortcode_media.
                // getString returns nested values as JSON text, which is parsed again at each
                // step. Any missing key throws and ends in the catch below.
                JSONObject entryData = new JSONObject(obj.getString("entry_data"));
                JSONArray postPages = new JSONArray(entryData.getString("PostPage"));
                JSONObject graphql = new JSONObject(postPages.getJSONObject(0).getString("graphql"));
                JSONObject media = new JSONObject(graphql.getString("shortcode_media"));
                String displayUrl = media.getString("display_url");
                boolean isVideo = media.getBoolean("is_video");
                // For a video post the playable URL replaces the still image URL.
                if (isVideo) {
                    displayUrl = media.getString("video_url");
                }
                try {
                    // for multiple images or video
                    JSONObject jo = new JSONObject(media.getString("edge_sidecar_to_children"));
                    JSONArray edges = new JSONArray(jo.getString("edges"));
                    for (i = 0; i < edges.length(); i++) {

                        jo = new JSONObject(edges.getJSONObject(i).getString("node"));
                        displayUrl = jo.getString("display_url");
                        if (jo.getBoolean("is_video")) {
                            displayUrl = jo.getString("video_url");
                        }

                        mediaUrls.add(displayUrl);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaUrls.add(displayUrl);

                }

            } catch (Exception e) {
                e.printStackTrace();
                if(!AutoActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                finish();
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A failed scrape has already closed the screen, so nothing is queued or started.
            if (AutoActivity.this.isFinishing()) {
                return;
            }

            // The URLs are appended to whatever is already queued, and totalCount covers the whole
            // queue; three new URLs on an empty queue give 3.
            AppUtils.scannedPaths.addAll(mediaUrls);
            totalCount = AppUtils.scannedPaths.size();
            new QuickSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }



    }

    /**
     * Reads preferences and builds the dialog before onResume can start any task that touches the
     * dialog's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto);
        permissionConfig = new PermissionHelper.PermissionDialogBuilder()
                .setTitle("Info")
                .setMessage("Warning");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        //init dialog
        setupDialog();

    }
    /**
     * Runs on every return to the foreground, so the permission request and the share handling
     * repeat each time; handleSharedText skips a link it has already handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check if storage permission is given and go for download / ask for permissions

        PermissionHelper.requestPermissions(this, storagePermissions, permissionMessage, permissionConfig, new PermissionCallback() {


            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                Toast.makeText(context, permissionMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGranted() {

                try {

                    Intent intent = AutoActivity.this.getIntent();

                    String action = intent.getAction();
                    String type = intent.getType();

                    // Only plain-text ACTION_SEND shares are handled; any other launch leaves the
                    // screen idle.
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if ("text/plain".equals(type)) {
                            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                            handleSharedText(url);
                        }
                    }

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();

                }

            }
        });


    }
}
