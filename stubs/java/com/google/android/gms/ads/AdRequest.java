/*
 * Stand-in for the Mobile Ads SDK's ad request (see MobileAds).
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code that a failed load reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
