/*
 * Stand-in for the Mobile Ads SDK's native ad (see MobileAds). No ad is served here, so no instance is
 * ever made.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
