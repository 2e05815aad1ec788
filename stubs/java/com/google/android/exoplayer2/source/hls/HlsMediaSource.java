package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.w;
import com.google.android.exoplayer2.upstream.s;

/**
 * Stand-in for ExoPlayer's HLS source: the playlist's uri, read like any other source.
 */
public class HlsMediaSource extends w {

    private HlsMediaSource(s dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static class Factory {

        private final s dataSourceFactory;

        public Factory(s dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource a(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
