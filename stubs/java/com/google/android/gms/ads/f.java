package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's banner size.
 */
public class f {

    public static f a(Context context, int width) {
        return new f();
    }
}
