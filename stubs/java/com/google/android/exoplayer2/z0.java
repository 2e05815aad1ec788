package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.w;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for ExoPlayer's player (a device is not rebuilt, so it makes no sound). Preparing a
 * source buffers, reads the source's first bytes off the main thread, then, on the main thread,
 * becomes ready or reports the error.
 */
public class z0 implements b0 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<q0.a> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private w source;
    // Counts prepares and stops, so the answer of a replaced load is dropped.
    private int loads;

    public static class b {

        public b(Context context) {
        }

        public z0 a() {
            return new z0();
        }
    }

    public boolean L() {
        return playWhenReady;
    }

    public int C() {
        return state;
    }

    public void E(boolean playWhenReady) {

        if (this.playWhenReady == playWhenReady) return;

        this.playWhenReady = playWhenReady;

        notifyState();
    }

    public void V(q0.a listener) {
        listeners.add(listener);
    }

    public void removeListener(q0.a listener) {
        listeners.remove(listener);
    }

    public void B0(final w source) {

        this.source = source;

        final int load = ++loads;

        setState(2);

        new Thread(new Runnable() {
            @Override
            public void run() {

                a0 error = null;

                try {
                    InputStream input = source.open();
                    input.read(new byte[4096]);
                    input.close();
                } catch (Exception e) {
                    error = new a0(e);
                }

                final a0 result = error;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (load != loads) return;

                        if (result == null) {
                            setState(3);
                        } else {
                            setState(1);
                            for (q0.a listener : new ArrayList<>(listeners))
                                listener.n(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stops: back to idle.
     */
    public void r() {

        loads++;

        setState(1);
    }

    /**
     * Releases: stops and forgets the listeners.
     */
    public void D0() {

        r();
        listeners.clear();
    }

    private void setState(int state) {

        if (this.state == state) return;

        this.state = state;

        notifyState();
    }

    private void notifyState() {

        for (q0.a listener : new ArrayList<>(listeners))
            listener.e(playWhenReady, state);
    }
}
