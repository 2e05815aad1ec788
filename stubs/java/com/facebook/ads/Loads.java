package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-ins' one rule: a load succeeds when the placement id is not empty and fails otherwise,
 * answered on the main thread.
 */
class Loads {

    static void answer(final Ad ad, final String placementId, final AdListener listener) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (placementId != null && !placementId.isEmpty()) listener.onAdLoaded(ad);
                else listener.onError(ad, new AdError("No placement id"));
            }
        });
    }
}
