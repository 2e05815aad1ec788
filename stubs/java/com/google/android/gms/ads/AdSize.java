package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's banner size.
 */
public class AdSize {

    /**
     * Width ignored; Google sizes the banner from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
