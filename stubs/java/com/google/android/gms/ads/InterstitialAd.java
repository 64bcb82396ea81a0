/*
 * Stand-in for the Mobile Ads SDK's interstitial ad (see MobileAds). No ad is served, so the ad never
 * becomes loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the SDK's turns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
