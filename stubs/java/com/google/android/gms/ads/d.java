package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.b;
import com.google.android.gms.ads.formats.g;

/**
 * Stand-in for Google's native ad loader. With a unit id it delivers the count of ads asked for,
 * without one it reports an error; a() is true until the last answer.
 */
public class d {

    private final String unitId;
    private final g.a adLoadedListener;
    private final c listener;
    private boolean loading;

    private d(a builder) {

        unitId = builder.unitId;
        adLoadedListener = builder.adLoadedListener;
        listener = builder.listener;
    }

    public boolean a() {
        return loading;
    }

    public void c(e request, final int count) {

        loading = true;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (unitId == null || unitId.isEmpty()) {
                    loading = false;
                    listener.H(new k());
                    return;
                }

                for (int i = 0; i < count; i++) {
                    loading = i < count - 1;
                    adLoadedListener.v(new g());
                }

                loading = false;
            }
        });
    }

    public static class a {

        private final String unitId;
        private g.a adLoadedListener;
        private c listener;

        public a(Context context, String unitId) {
            this.unitId = unitId;
        }

        public a e(g.a adLoadedListener) {
            this.adLoadedListener = adLoadedListener;
            return this;
        }

        public a f(c listener) {
            this.listener = listener;
            return this;
        }

        public a g(b options) {
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
