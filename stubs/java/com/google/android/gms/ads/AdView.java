/*
 * Stand-in for the Mobile Ads SDK's banner view (see MobileAds): a plain FrameLayout that layouts can
 * hold. No ad is served, so a load leaves it empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the SDK, which fetches a banner and shows it in this view.
     */
    public void loadAd(AdRequest request) {
    }
}
