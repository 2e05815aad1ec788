package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.s;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer's progressive media source: a uri read through a data source factory.
 */
public class w {

    private final s dataSourceFactory;
    private final Uri uri;

    protected w(s dataSourceFactory, Uri uri) {

        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }

    public static class a {

        private final s dataSourceFactory;

        public a(s dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public w a(Uri uri) {
            return new w(dataSourceFactory, uri);
        }
    }
}
