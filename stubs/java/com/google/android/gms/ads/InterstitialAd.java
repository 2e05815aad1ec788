package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's interstitial. A load succeeds when the unit id is not empty and fails
 * otherwise; showing reports it closed at once. Every answer comes on the main thread.
 */
public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String unitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (unitId != null && !unitId.isEmpty()) listener.onAdLoaded();
                else listener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public void show() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
