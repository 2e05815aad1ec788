package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player interface: the playback states and the event listener, whose
 * methods MainActivity overrides.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;

    interface EventListener {

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }

        /**
         * Called on each change of play-when-ready or of the state (one of the STATE_ values).
         */
        default void onPlayerStateChanged(boolean playWhenReady, int state) {
        }

        default void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        }

        /**
         * Called when the source cannot be read.
         */
        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPositionDiscontinuity(int reason) {
        }
    }
}
