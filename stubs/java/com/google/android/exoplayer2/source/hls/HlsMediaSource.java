package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Stand-in for ExoPlayer's HLS source: the playlist's uri, read like any other source.
 */
public class HlsMediaSource extends ProgressiveMediaSource {

    private HlsMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        // Reads just the playlist bytes; ExoPlayer's HLS source parses it and loads segments.
        super(dataSourceFactory, uri);
    }

    public static class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
