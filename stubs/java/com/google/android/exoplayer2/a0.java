package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's playback error.
 */
public class a0 extends Exception {

    public a0(Throwable cause) {
        super(cause);
    }
}
