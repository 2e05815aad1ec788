package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for ExoPlayer's player (a device is not rebuilt, so it makes no sound). Preparing a
 * source buffers, reads the source's first bytes off the main thread, then, on the main thread,
 * becomes ready or reports the error.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private ProgressiveMediaSource source;
    // Counts prepares and stops, so the answer of a replaced load is dropped.
    private int loads;

    public static class Builder {

        /**
         * The context is ignored here; ExoPlayer's builder uses it to build the player.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean playWhenReady) {

        if (this.playWhenReady == playWhenReady) return;

        this.playWhenReady = playWhenReady;

        notifyState();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(final ProgressiveMediaSource source) {

        this.source = source;

        final int load = ++loads;

        setState(STATE_BUFFERING);

        // Only a single read of up to 4096 bytes decides ready or error; unlike ExoPlayer, nothing
        // is decoded or played, and the state never reaches ended.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ExoPlaybackException error = null;

                try {
                    InputStream input = source.open();
                    input.read(new byte[4096]);
                    input.close();
                } catch (Exception e) {
                    error = new ExoPlaybackException(e);
                }

                final ExoPlaybackException result = error;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (load != loads) return;

                        if (result == null) {
                            setState(STATE_READY);
                        } else {
                            setState(STATE_IDLE);
                            for (Player.EventListener listener : new ArrayList<>(listeners))
                                listener.onPlayerError(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stops: back to idle.
     */
    public void stop() {

        loads++;

        setState(STATE_IDLE);
    }

    /**
     * Releases: stops and forgets the listeners.
     */
    public void release() {

        stop();
        listeners.clear();
    }

    private void setState(int state) {

        if (this.state == state) return;

        this.state = state;

        notifyState();
    }

    private void notifyState() {

        for (Player.EventListener listener : new ArrayList<>(listeners))
            listener.onPlayerStateChanged(playWhenReady, state);
    }
}
