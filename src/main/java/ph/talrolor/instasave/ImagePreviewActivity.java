/*
 * Shows the saved media list in a swipeable pager, with prev and next buttons, a timed slideshow,
 * deletion, sharing, reposting to another app, grid creation and a native ad. The current item
 * lives in the static AppUtils.adCount, an index into AppUtils.listeners, and every path (page
 * swipes, buttons, slideshow ticks, deletion) reads or moves that one shared index and then shows
 * its name in the title. The slideshow runs a Timer whose ticks are posted to the UI thread, while
 * two Handlers drive the delayed hiding of the top bar; stopSlideshow tears all of these down and
 * is called before delete, share, repost, back and destroy. Deletion runs the file removal in an
 * AsyncTask and then leaves the screen.
 */
package ph.talrolor.instasave;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ph.talrolor.instasave.adapter.PreviewPagerAdapter;
import ph.talrolor.instasave.customview.HackyViewPager;
import ph.talrolor.instasave.grid.CreateGridActivity;
import ph.talrolor.instasave.grid.MediaUtils;
import ph.talrolor.instasave.util.AppUtils;

public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built over this activity in onCreate and told of changes after a deletion removes an entry
     * from the shared list.
     */
    PreviewPagerAdapter pagerAdapter;
    Handler topHandler;
    HackyViewPager viewPager;
    TextView nameText;
    TimerTask slideTask;
    Timer slideTimer;
    LinearLayout topBar;
    /**
     * Slideshow interval in milliseconds, used both as the first delay and as the period, so the
     * first advance happens one second after play.
     */
    int slideDelay = 1000;
    Handler playerHandler;
    LinearLayout playerPanel;
    boolean playing = false;
    /**
     * Counts prev and next taps, whether or not they moved, and is reset to zero every fifth tap.
     */
    int clickCount = 0;
    AdLoader nativeAdLoader;
    /**
     * Both runnables are single instances so removeCallbacks can cancel exactly the copy that was
     * posted earlier.
     */
    Runnable hideTopBarRunnable = new HideTopBarTask();
    Runnable showPlayerPanelRunnable = new ShowPlayerPanelTask();
    /**
     * onPageSelected stores its argument as the shared index and updates the title. The other
     * two ignore their arguments.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            AppUtils.adCount = position;
            ImagePreviewActivity.this.nameText.setText(AppUtils.listeners.get(AppUtils.adCount).name);
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    class HideTopBarTask implements Runnable {
        public void run() {
            ImagePreviewActivity.this.topBar.setVisibility(View.GONE);
            // Drops any other pending post of itself. onTouch already replaces the pending one, so
            // the bar hides 2 s after the last touch.
            ImagePreviewActivity.this.topHandler.removeCallbacks(ImagePreviewActivity.this.hideTopBarRunnable);
        }
    }

    /**
     * Puts the screen in playback layout: hides the top bar, shows the player panel and cancels
     * its own pending posts.
     */
    class ShowPlayerPanelTask implements Runnable {
        public void run() {
            ImagePreviewActivity.this.playerHandler.removeCallbacks(ImagePreviewActivity.this.showPlayerPanelRunnable);
            ImagePreviewActivity.this.topBar.setVisibility(View.GONE);
            ImagePreviewActivity.this.playerPanel.setVisibility(View.VISIBLE);
        }
    }

    class SlideshowTask extends TimerTask {

        class ShowNextSlide implements Runnable {

            public void run() {
                // Ends playback at the last index: with 3 items, index 2 meets size minus 1 and
                // stops; otherwise the index moves forward by one. The teardown here mirrors
                // stopSlideshow.
                if (AppUtils.adCount >= AppUtils.listeners.size() - 1) {
                    ImagePreviewActivity.this.playing = false;
                    ImagePreviewActivity.this.slideTask.cancel();
                    ImagePreviewActivity.this.slideTimer.cancel();
                    ImagePreviewActivity.this.findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.btnplay_selector);
                    ImagePreviewActivity.this.topBar.setVisibility(View.VISIBLE);
                    ImagePreviewActivity.this.playerPanel.setClickable(false);
                    ImagePreviewActivity.this.playerPanel.setVisibility(View.GONE);
                    if (ImagePreviewActivity.this.playerHandler != null) {
                        ImagePreviewActivity.this.playerHandler.removeCallbacks(ImagePreviewActivity.this.showPlayerPanelRunnable);
                    }
                    return;
                }
                AppUtils.adCount++;
                // setCurrentItem also fires onPageSelected, which writes the same index back, so
                // the shared index and the pager agree.
                ImagePreviewActivity.this.viewPager.setCurrentItem(AppUtils.adCount);
                ImagePreviewActivity.this.nameText.setText(AppUtils.listeners.get(AppUtils.adCount).name);
            }
        }

        /**
         * Timer ticks run on the timer's own thread, so each tick hands the view work to the UI
         * thread.
         */
        public void run() {
            ImagePreviewActivity.this.runOnUiThread(new ShowNextSlide());
        }
    }

    /**
     * Looks the MIME type up from the path's extension through the platform MimeTypeMap.
     */
    private static String mimeTypeOf(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    }

    private void deleteCurrent() {
        // The list entry is removed only when the file existed and was deleted, and on the UI
        // thread, which lays out the pager over the list. The media store entry goes after the file.
        if (new File(AppUtils.listeners.get(AppUtils.adCount).path).exists()
                && new File(AppUtils.listeners.get(AppUtils.adCount).path).delete()) {
            // The media store entry is removed with the File for the same index, read before the
            // list changes.
            MediaUtils.removeFromMedia(this, new File(AppUtils.listeners.get(AppUtils.adCount).path), "image/*");
            // The index is captured now, so the posted removal drops the entry that was deleted
            // even if the shared index moves first.
            final int index = AppUtils.adCount;
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.listeners.remove(index);
                    ImagePreviewActivity.this.pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void shareFile() {
        try {
            Uri uri;
            // Above API 23 the file is shared as a content URI from this app's FileProvider
            // authority, and on older versions as a plain file URI; any failure in building or
            // sending the intent becomes a toast.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(this, "ph.talrolor.instasave.provider", new File(AppUtils.listeners.get(AppUtils.adCount).path));
            } else {
                uri = Uri.fromFile(new File(AppUtils.listeners.get(AppUtils.adCount).path));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share File"));
        } catch (Exception e) {
            Toast.makeText(this, "Can't share this file!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the given package if it has a launch intent; if not, it opens its store listing, and
     * it falls back to the store's web page when no app handles the market scheme.
     */
    public void openApp(String packageName) {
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

    public void repostToInstagram() {
        try {
            String type;
            // A launch intent for the target package counts as the app being installed; the send
            // intent is then limited to that package and typed from the file's extension.
            if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                type = mimeTypeOf(AppUtils.listeners.get(AppUtils.adCount).path);
                File mediaFile = new File(AppUtils.listeners.get(AppUtils.adCount).path);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(type);
                share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, "ph.talrolor.instasave.provider", mediaFile) : Uri.fromFile(mediaFile));
                share.setPackage("com.instagram.android");
                startActivity(share);
                return;
            }
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
            // When the app is absent, the user is told so and sent to its store listing; a missing
            // store handler ends in the same toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        }
    }

    void stopSlideshow() {
        // Acts only while playing, so slideTask and slideTimer are always set when cancelled here;
        // a second call does nothing.
        if (this.playing) {
            this.playing = false;
            findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.btnplay_selector);
            this.topBar.setVisibility(View.VISIBLE);
            this.playerPanel.setClickable(false);
            this.playerPanel.setVisibility(View.GONE);
            // A cancelled Timer cannot schedule again, which is why play creates a new Timer and
            // task each time.
            this.slideTask.cancel();
            this.slideTimer.cancel();
            if (this.playerHandler != null) {
                this.playerHandler.removeCallbacks(this.showPlayerPanelRunnable);
            }
            if (this.topHandler != null) {
                this.topHandler.removeCallbacks(this.hideTopBarRunnable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first; the slideshow is stopped after that.
        super.onBackPressed();
        stopSlideshow();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnPrev:
                // Moves back only above index 0; the tap still counts toward the fifth-tap
                // interstitial check.
                this.clickCount++;
                if (AppUtils.adCount > 0) {
                    AppUtils.adCount--;
                    this.nameText.setText(AppUtils.listeners.get(AppUtils.adCount).name);
                    this.viewPager.setCurrentItem(AppUtils.adCount);
                }
                // For example, taps 1 to 4 only advance the counter, tap 5 resets it to 0 and asks
                // AppUtils whether to show an interstitial.
                if (this.clickCount == 5) {
                    this.clickCount = 0;
                    AppUtils.maybeShowInterstitial();
                    return;
                }
                return;
            case R.id.btnNext:
                this.clickCount++;
                // Moves forward only below the last index, so the index stays within the list's
                // bounds.
                if (AppUtils.adCount < AppUtils.listeners.size() - 1) {
                    AppUtils.adCount++;
                    this.nameText.setText(AppUtils.listeners.get(AppUtils.adCount).name);
                    this.viewPager.setCurrentItem(AppUtils.adCount);
                }
                if (this.clickCount == 5) {
                    this.clickCount = 0;
                    AppUtils.maybeShowInterstitial();
                    return;
                }
                return;
            case R.id.btnPlay:
                if (this.playing) {
                    stopSlideshow();
                    return;
                }
                this.playing = true;
                findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.btnpause_selector);
                this.topBar.setVisibility(View.GONE);
                this.playerPanel.setVisibility(View.VISIBLE);
                this.playerPanel.setClickable(true);
                this.slideTimer = new Timer();
                this.slideTask = new SlideshowTask();
                // Fixed-rate scheduling with a delay and period of 1000 ms advances the slide once
                // per second until the end of the list or a stop.
                this.slideTimer.scheduleAtFixedRate(this.slideTask, this.slideDelay, this.slideDelay);
                return;
            case R.id.btnDelete:
                stopSlideshow();
                // Stops playback before asking, and the delete runs only after the user confirms;
                // the same dialog is handed to DeleteTask to show progress.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?").setContentText("Won't be able to recover this file!").setConfirmText("Yes,delete it!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        new DeleteTask(sweetAlertDialog).execute();
                    }
                }).show();
                return;
            case R.id.btnShare:
                stopSlideshow();
                shareFile();
                return;
            case R.id.btnrepost:
                stopSlideshow();
                repostToInstagram();
                return;
            case R.id.btngrid:
                // Passes the current item's file path to the grid screen under the "uri" extra.
                startActivity(new Intent(this, CreateGridActivity.class).putExtra("uri", AppUtils.listeners.get(AppUtils.adCount).path));
                return;
            case R.id.lock:
                // Asks first, then dismisses the dialog and opens or fetches the given package
                // through openApp.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Lock Your Private Media?").setContentText("Install this Calculator Vault to hide all your private data!").setConfirmText("Yes,Install It!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        ImagePreviewActivity.this.openApp("ph.applock.calculatorvault");
                    }
                }).show();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        AppUtils.initInterstitial(getApplicationContext());
        AppUtils.maybeShowInterstitial();
        View ntv = findViewById(R.id.ntv);
        UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) ntv;
        // Without a network connection the ad view is hidden. With one, a cached native ad is
        // shown at once; otherwise a loader using the ad unit from R.string.nt fills the view when
        // an ad arrives.
        if (MediaUtils.isNetworkConnected(this)) {
            UnifiedNativeAd nativeAd = AppUtils.nativeAd;
            if (nativeAd != null) {
                AppUtils.populateNativeAd(this, nativeAd, nativeAdView);
                ntv.setVisibility(View.VISIBLE);
            } else {
                this.nativeAdLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        ntv.setVisibility(View.VISIBLE);
                        AppUtils.populateNativeAd(ImagePreviewActivity.this, ad, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    // A click on the loaded ad starts a new load through the same loader.
                    public void onAdClicked() {
                        super.onAdClicked();
                        ImagePreviewActivity.this.nativeAdLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                this.nativeAdLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs in both network branches, after the view has been filled or a load started.
            AppUtils.loadNativeAd(this);
        } else {
            ntv.setVisibility(View.GONE);
        }
        this.playerHandler = new Handler();
        this.topHandler = new Handler();
        this.playerPanel = findViewById(R.id.playerPanel);
        this.playerPanel.setOnClickListener(this);
        this.topBar = findViewById(R.id.top);
        // Any touch on the player panel brings the top bar back; while playing, the pending hide
        // is replaced so the bar hides 2 s after the latest touch.
        this.playerPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImagePreviewActivity.this.topBar.setVisibility(View.VISIBLE);
                if (ImagePreviewActivity.this.playing) {
                    ImagePreviewActivity.this.topHandler.removeCallbacks(ImagePreviewActivity.this.hideTopBarRunnable);
                    ImagePreviewActivity.this.topHandler.postDelayed(ImagePreviewActivity.this.hideTopBarRunnable, 2000);
                }
                // Returning false leaves the touch unconsumed, so the panel's click listener still
                // receives it.
                return false;
            }
        });
        this.nameText = findViewById(R.id.txtImgName);
        this.viewPager = findViewById(R.id.view_pager);
        this.viewPager.addOnPageChangeListener(this.pageListener);
        findViewById(R.id.btngrid).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnrepost).setOnClickListener(this);
        findViewById(R.id.lock).setOnClickListener(this);
        this.pagerAdapter = new PreviewPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The shared index must already be in range for the list when this screen opens, or the
        // name lookup below throws.
        this.viewPager.setCurrentItem(AppUtils.adCount);
        this.nameText.setText(AppUtils.listeners.get(AppUtils.adCount).name);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A slideshow still playing stops with the screen, so its timer does not outlive it.
        stopSlideshow();
        super.onDestroy();
    }

    public class DeleteTask extends AsyncTask<Void, Void, Void> {
        SweetAlertDialog progressDialog;

        public DeleteTask(SweetAlertDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        /**
         * Runs deleteCurrent off the UI thread; the list removal itself is posted back to the UI
         * thread.
         */
        protected Void doInBackground(Void... params) {
            ImagePreviewActivity.this.deleteCurrent();
            return null;
        }

        /**
         * After the delete, the dialog is closed and the screen is left through onBackPressed,
         * which also stops any slideshow.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            ImagePreviewActivity.this.onBackPressed();
        }

        /**
         * Turns the confirm dialog into a non-cancelable one titled "Deleting..." before the
         * background work starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.getProgressHelper().setBarColor(ImagePreviewActivity.this.getResources().getColor(R.color.colorPrimary));
            this.progressDialog.setTitleText("Deleting...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        }
    }
}
