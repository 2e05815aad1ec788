package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Google's banner view. A load succeeds when the unit id is not empty and fails
 * otherwise, answered on the main thread; it shows no ad.
 */
public class AdView extends View {

    private AdListener listener;
    private String unitId;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(AdSize size) {
    }

    public void loadAd(AdRequest request) {

        loading = true;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                loading = false;

                if (listener == null) return;

                if (unitId != null && !unitId.isEmpty()) listener.onAdLoaded();
                else listener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    /**
     * Destroys: no answer is given after this.
     */
    public void destroy() {
        listener = null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isLoading() {
        return loading;
    }
}
