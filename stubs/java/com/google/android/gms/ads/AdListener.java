/*
 * Stand-in for the Mobile Ads SDK's ad listener (see MobileAds).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
