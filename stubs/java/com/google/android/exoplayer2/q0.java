package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player interface: only its event listener, whose methods MainActivity
 * overrides.
 */
public interface q0 {

    interface a {

        default void H(boolean isLoading) {
        }

        default void c(n0 playbackParameters) {
        }

        default void q() {
        }

        /**
         * Called on each change of play-when-ready or of the state (1 idle, 2 buffering, 3 ready,
         * 4 ended).
         */
        default void e(boolean playWhenReady, int state) {
        }

        default void E(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.g trackSelections) {
        }

        /**
         * Called when the source cannot be read.
         */
        default void n(a0 error) {
        }

        default void g(int repeatMode) {
        }

        default void f(boolean shuffleModeEnabled) {
        }

        default void i0(int reason) {
        }
    }
}
