package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's native ad; it has no content.
 */
public class NativeAd implements Ad {

    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        Loads.answer(this, placementId, config.listener);
    }

    public void destroy() {
    }

    /**
     * The load configuration and its builder in one.
     */
    public static class NativeLoadAdConfig {

        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
