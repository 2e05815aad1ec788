package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.dh;
import unnamed.eh;

/**
 * Stand-in for Google's ads initialisation: tells the listener on the main thread.
 */
public class m {

    public static void a(Context context, final eh listener) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new dh());
            }
        });
    }
}
