/*
 * Stand-in for the Mobile Ads SDK's native ad view (see MobileAds): a plain FrameLayout that layouts
 * can hold.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the SDK, which registers the ad with this view.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
