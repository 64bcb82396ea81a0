/*
 * Plays one saved video from the shared AppUtils.mediaItems list, picked by AppUtils.currentIndex,
 * with a seek bar and elapsed and total time labels. While the video plays, progressRunnable
 * reposts itself every 100 ms to copy the player position into the seek bar, and each pause path
 * removes it. Prev and Next move currentIndex and reload through setupVideo. Delete asks for
 * confirmation, removes the file in a DeleteFileTask and closes the screen, while Share and Repost
 * pause playback and then send the file. A native ad is shown when the network is up, either one
 * cached in AppUtils or one loaded here.
 */
package ph.talrolor.instasave;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

import ph.talrolor.instasave.grid.MediaUtils;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.DownloadStats;

public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    SeekBar seekBar;

    private TextView currentTimeView, durationView, titleView;

    Button playButton, prevButton, nextButton;
    Button backButton, deleteButton, repostButton, shareButton;

    /**
     * Kept as a field so the click listener built with it can request a fresh ad through the same
     * loader.
     */
    AdLoader adLoader;
    /**
     * Created in onCreate. It runs progressRunnable on the main thread, so removeCallbacks on this
     * handler is what stops the ticker.
     */
    Handler handler;
    private DownloadStats helper = new DownloadStats();

    /**
     * Looks up the MIME type from the path's extension. MimeTypeMap returns null for an unknown
     * extension, and repostVideo passes the result straight to setType.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Turns milliseconds into h:mm:ss. minutes holds the total count, so it is printed modulo 60,
     * while seconds is what remains after the whole minutes. Hours are always printed, and
     * showHours only pads them to two digits. Example: 3723000 ms gives hours 1, minutes 62 and
     * seconds 3, which prints as "01:02:03", or "1:02:03" without the pad.
     */
    public static String formatTime(int millis, boolean showHours) {
        String output = "";
        int hours = millis / 3600000;
        int minutes = millis / 60000;
        int seconds = (millis- minutes * 60 * 1000) / 1000;

        if (showHours) {
            if (hours < 10) {
                output += "0";
            }
        }
        output += hours + ":";

        if (minutes % 60 < 10) {
            output += "0";
        }
        output += minutes % 60 + ":";

        if (seconds < 10) {
            output += "0";
        }
        output += seconds;
        return output;
    }


    /**
     * Seek bar units are milliseconds because setupVideo sets its max to the duration, so the raw
     * position can be copied in. Reposting after 100 ms keeps the loop running until a caller
     * removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            int currentPosition = videoView.getCurrentPosition();
            seekBar.setProgress(currentPosition);
            currentTimeView.setText(formatTime(currentPosition, true));
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        AppUtils.initInterstitial(getApplicationContext());
        AppUtils.maybeShowInterstitial();
        // The cast means R.id.ntv must be a UnifiedNativeAdView in activity_video_preview, or
        // onCreate throws here.
        final View ntv = findViewById(R.id.ntv);
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) ntv;
        if (MediaUtils.isNetworkConnected(this)) {
            // A cached native ad is reused when present. Otherwise one is requested with the unit
            // id from R.string.nt and shown when it arrives.
            if (AppUtils.nativeAd != null) {
                AppUtils.populateNativeAd(this, AppUtils.nativeAd, nativeAdView);
                ntv.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                                ntv.setVisibility(View.VISIBLE);
                                AppUtils.populateNativeAd(VideoPreviewActivity.this, nativeAd, nativeAdView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // A click sends a new request on the same loader, so the slot gets
                                // a fresh ad.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AppUtils.loadNativeAd(this);
        } else {
            // When offline, the ad slot is removed from the layout rather than left blank.
            ntv.setVisibility(View.GONE);
        }
        handler = new Handler();
        videoView = findViewById(R.id.videoview);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeView = findViewById(R.id.tvLeftSeek);
        durationView = findViewById(R.id.tvRightSeek);
        titleView = findViewById(R.id.txtVideoName);

        playButton = findViewById(R.id.btnPlay);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);

        backButton = findViewById(R.id.btnBack);
        deleteButton = findViewById(R.id.btnDelete);
        repostButton = findViewById(R.id.btnrepost);
        shareButton = findViewById(R.id.btnShare);

        // Every button routes to onClick, which switches on the view id.
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnrepost).setOnClickListener(this);
        findViewById(R.id.lock).setOnClickListener(this);
        // Called last because it writes to titleView and durationView, and its listeners use
        // seekBar, playButton and handler, all of which are bound above.
        setupVideo();
    }

    private void setupVideo() {
        // An empty list only gets a toast. Otherwise currentIndex must be below the list size, or
        // get throws.
        if (AppUtils.mediaItems.size() > 0) {
            videoView.setVideoPath(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath);
            titleView.setText(AppUtils.mediaItems.get(AppUtils.currentIndex).fileName);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    int duration = mediaPlayer.getDuration();
                    durationView.setText("" + formatTime(duration, true));

                    // Playback starts at 100 ms rather than 0, and the seek bar is set to match.
                    // Because max equals the duration, the bar's units are milliseconds.
                    videoView.seekTo(100);
                    seekBar.setMax(duration);
                    seekBar.setProgress(100);

                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the end the ticker stops and the video rewinds to the same 100 ms start.
                    // formatTime(100) then shows "00:00:00", and Play starts the video over.
                    handler.removeCallbacks(progressRunnable);
                    videoView.pause();
                    seekBar.setProgress(100);
                    videoView.seekTo(100);
                    currentTimeView.setText(formatTime(seekBar.getProgress(), true));
                    playButton.setBackgroundResource(R.drawable.btnplay_selector);
                }
            });
        }else{
            Toast.makeText(this,"No Video Found!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the DeleteFileTask worker thread. The list entry is removed only if there is one and
     * its file existed and was deleted. After removal, currentIndex points at the next item, or past
     * the end if the last item was deleted.
     */
    private void deleteCurrentFile(){

        // The index check comes first so that get cannot run past the end, and delete runs only
        // for a file that exists.
        if(AppUtils.currentIndex < AppUtils.mediaItems.size() && new File(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath).exists()
                && (new File(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath)).delete()) {
            // Uses the path before the entry is removed, because the removal shifts the next item
            // into currentIndex.
            MediaUtils.removeFromMedia(this, new File(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath), "video/*");
            AppUtils.mediaItems.remove(AppUtils.currentIndex);
        }
    }

    /**
     * The playing state comes from the VideoView itself. Starting posts the ticker 100 ms later,
     * and pausing removes it so that no stale chain keeps moving the bar.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressRunnable);
            playButton.setBackgroundResource(R.drawable.btnplay_selector);
        } else {
            videoView.start();
            playButton.setBackgroundResource(R.drawable.btnpause_selector);
            handler.postDelayed(progressRunnable, 100);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnPlay:
                togglePlayback();
                break;
            case R.id.btnPrev:
            case R.id.btnNext:
                // Pausing first stops the ticker before the video path changes.
                if (videoView.isPlaying()) {
                    togglePlayback();
                }
                // Steps through the saved videos, staying within the list.
                int index = AppUtils.currentIndex + (view.getId() == R.id.btnNext ? 1 : -1);
                // Out-of-range steps are ignored. With three items, Prev at index 0 gives -1 and
                // Next at index 2 gives 3, so neither reloads.
                if (index >= 0 && index < AppUtils.mediaItems.size()) {
                    AppUtils.currentIndex = index;
                    setupVideo();
                }
                break;
            case R.id.btnDelete:
                if(videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressRunnable);
                    playButton.setBackgroundResource(R.drawable.btnplay_selector);
                }
                // Deletion starts only on confirm, and the task receives the dialog passed to the
                // confirm callback and uses it as its status display.
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("Won't be able to recover this file!")
                        .setConfirmText("Yes,delete it!");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        new DeleteFileTask(sweetAlertDialog).execute();
                    }
                }).show();
                break;
            case R.id.btnShare:
                if(videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressRunnable);
                    playButton.setBackgroundResource(R.drawable.btnplay_selector);
                }
                shareVideo();
                break;

            case R.id.btnrepost:
                if(videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressRunnable);
                    playButton.setBackgroundResource(R.drawable.btnplay_selector);
                }
                repostVideo();
                break;
            case R.id.lock:
                // Reuses the pDialog declared in the delete case, since all cases of a switch
                // share one scope.
                pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Lock Your Private Media?")
                        .setContentText("Install this Calculator Vault to hide all your private data!")
                        .setConfirmText("Yes,Install It!");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sdDialog) {
                        sdDialog.dismiss();
                        // Opens the vault app if it is installed, or else its store listing,
                        // through launchApp.
                        launchApp("ph.applock.calculatorvault");
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player. The ticker's own setProgress calls arrive with
        // fromUser false, so they never seek the player back.
        if (fromUser) {
            videoView.seekTo(progress);
            currentTimeView.setText(formatTime(progress, true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void shareVideo() {
        try {
            // Above API 23 the file goes out as a content URI of the FileProvider, as in repost.
            File file = new File(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath);
            Uri uri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, "ph.talrolor.instasave.provider", file) : Uri.fromFile(file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
            // Any exception, such as a file outside the FileProvider's configured paths or an
            // index past the list, ends in this toast instead of a crash.
            Toast.makeText(this, "Can't share this file!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the installed app for packageName. If there is none, it opens the market: URI, and
     * if no app handles that, the store's web page.
     */
    public void launchApp(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * When Instagram has a launcher entry, sends the current file straight to it, with the MIME
     * type taken from the extension and the same URI choice as shareVideo. Otherwise it shows a
     * toast and opens Instagram's market: listing. An ActivityNotFoundException from either
     * startActivity ends in the toast.
     */
    public void repostVideo() {
        try {
            if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                String mimeType = getMimeType(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath);
                File file = new File(AppUtils.mediaItems.get(AppUtils.currentIndex).filePath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, "ph.talrolor.instasave.provider", file) : Uri.fromFile(file));
                intent.setPackage("com.instagram.android");
                startActivity(intent);
            } else {
                Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e2) {
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The progress ticker reposts itself, so it goes with the screen.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }


    /**
     * Runs deleteCurrentFile off the main thread. onPreExecute and onPostExecute run on the main
     * thread, before and after doInBackground.
     */
    public class DeleteFileTask extends AsyncTask<Void, Void, Void> {
        SweetAlertDialog dialog;

        public DeleteFileTask(SweetAlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // Leaves the screen whether or not the file was deleted, since deleteCurrentFile
            // reports nothing back.
            onBackPressed();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Turns the confirm dialog into a non-cancelable status display, so it cannot be
            // dismissed while the delete runs.
            dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
            dialog.setTitleText("Deleting...");
            dialog.setCancelable(false);
            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            deleteCurrentFile();
            return null;
        }
    }
}
