/*
 * Holds everything in public static fields that last as long as the process, so every screen reads
 * and writes the same lists and indexes without passing them around. Nothing here synchronizes
 * access, so callers are expected to use the fields from the main thread. The ad helpers load an
 * interstitial and a native ad ahead of time and show or bind them later. Each ad shows only once
 * it has finished loading.
 */
package ph.talrolor.instasave.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import ph.talrolor.instasave.R;

/**
 * State shared by the screens and the clipboard service: the app folder, the download queue, the
 * saved images and videos with the index of the shown one, and the ads.
 */
public class AppUtils {
    /** Cleared once the remote config has been fetched. */
    public static boolean adsEnabled = true;
    public static String lastAdUnitId = null;
    /** The PInstaSave folder; the splash and home screens set it again before they make it. */
    public static String adFileName = Environment.getExternalStorageDirectory() + "/PInstaSave";
    /** The media URLs waiting to be downloaded, the head first. */
    public static ArrayList<String> scannedPaths = new ArrayList<>();
    /** The saved images, and the index of the one shown in ImagePreviewActivity. */
    public static ArrayList<ImageItem> listeners = new ArrayList<>();
    /**
     * The index into listeners of the shown image. GalleryTest sets it before building
     * ImagePreviewActivity to choose the image that opens first.
     */
    public static int adCount = 0;
    /** The saved videos, and the index of the one shown in VideoPreviewActivity. */
    public static ArrayList<VideoItem> mediaItems = new ArrayList<>();
    public static int currentIndex = 0;
    public static UnifiedNativeAd nativeAd;
    private static InterstitialAd interstitialAd;

    public static void clearItems() {
        // Empties only the download queue. The image and video lists and their indexes are left as
        // they are.
        scannedPaths.clear();
    }

    public static void initInterstitial(Context context) {
        // Each call replaces the earlier interstitial, so only the one from the latest call can
        // ever be shown.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.it));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void maybeShowInterstitial() {
        // When ads are off or loading hasn't finished, showing is skipped rather than waited for.
        if (adsEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** Keeps the next native ad that loads in nativeAd. */
    public static void loadNativeAd(Context context) {
        new AdLoader.Builder(context, context.getString(R.string.nt)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Each ad that loads replaces the one kept, so the latest wins. nativeAd stays
                // null until the first load finishes.
                nativeAd = ad;
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public static void populateNativeAd(Activity activity, UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        // Binding the ad to adView lets the ads library track the ad's clicks and impressions
        // through that view.
        adView.setNativeAd(ad);
    }
}
