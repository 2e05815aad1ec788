package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's native ad; it has no content.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public void destroy() {
    }
}
