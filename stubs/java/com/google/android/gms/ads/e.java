package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request, built by e.a().d().
 */
public class e {

    public static class a {

        public e d() {
            return new e();
        }
    }
}
