package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's native ad; it has no content.
 */
public class g {

    public interface a {

        void v(g ad);
    }

    public void destroy() {
    }
}
