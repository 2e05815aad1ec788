package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player type, as MainActivity.getPlayer returns it.
 */
public interface ExoPlayer extends Player {
}
