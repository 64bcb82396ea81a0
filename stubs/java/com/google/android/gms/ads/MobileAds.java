/*
 * Stand-in for the Mobile Ads SDK, which needs Play services and ad servers. No ad is ever served
 * here: every load reports failure.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, where the SDK's call sets itself up for loading ads.
     */
    public static void initialize(Context context) {
    }
}
