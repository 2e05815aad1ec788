package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad listener: R() loaded, H(error) failed, E() closed.
 */
public abstract class c {

    public void R() {
    }

    public void H(k error) {
    }

    public void E() {
    }
}
