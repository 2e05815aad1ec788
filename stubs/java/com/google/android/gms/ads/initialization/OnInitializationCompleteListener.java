package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google's ads initialisation listener.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
