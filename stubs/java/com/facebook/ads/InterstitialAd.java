package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Audience Network's interstitial; showing reports it displayed, then dismissed.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {

        listener = config.listener;

        Loads.answer(this, placementId, listener);
    }

    public void show() {

        final InterstitialAdListener shown = listener;

        // Reports dismissal straight after display with nothing on screen, whereas the real
        // interstitial stays up until the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                shown.onInterstitialDisplayed(InterstitialAd.this);
                shown.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
    }

    /**
     * The load configuration and its builder in one.
     */
    public static class InterstitialLoadAdConfig {

        private InterstitialAdListener listener;

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
