package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's interstitial. A load succeeds when the unit id is not empty and fails
 * otherwise; showing reports it closed at once. Every answer comes on the main thread.
 */
public class j {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String unitId;
    private c listener;

    public j(Context context) {
    }

    public void e(String unitId) {
        this.unitId = unitId;
    }

    public void c(c listener) {
        this.listener = listener;
    }

    public void b(e request) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (unitId != null && !unitId.isEmpty()) listener.R();
                else listener.H(new k());
            }
        });
    }

    public void h() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.E();
            }
        });
    }
}
