package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's native ad options, built by b.a.
 */
public class b {

    public static class a {

        public a e(boolean returnUrlsForImageAssets) {
            return this;
        }

        public a d(int adChoicesPlacement) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
