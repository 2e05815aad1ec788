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

    private c listener;
    private String unitId;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(f size) {
    }

    public void c(e request) {

        loading = true;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                loading = false;

                if (listener == null) return;

                if (unitId != null && !unitId.isEmpty()) listener.R();
                else listener.H(new k());
            }
        });
    }

    /**
     * Destroys: no answer is given after this.
     */
    public void a() {
        listener = null;
    }

    public void d() {
    }

    public void e() {
    }

    public boolean b() {
        return loading;
    }
}
