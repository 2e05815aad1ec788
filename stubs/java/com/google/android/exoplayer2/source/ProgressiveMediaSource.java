package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer's progressive media source: a uri read through a data source factory.
 */
public class ProgressiveMediaSource {

    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    protected ProgressiveMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {

        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /**
     * ExoPlayer's source has no such method; here it hands the player one plain stream.
     */
    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }

    public static class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }
}
