package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer's default data source factory: opens http(s) uris with the user agent,
 * content uris through the ContentResolver and anything else as a file path.
 */
public class DefaultDataSourceFactory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {

        this.context = context;
        this.userAgent = userAgent;
    }

    public InputStream open(Uri uri) throws IOException {

        String scheme = uri.getScheme();

        if ("http".equals(scheme) || "https".equals(scheme)) {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            return connection.getInputStream();
        }

        if ("content".equals(scheme))
            return context.getContentResolver().openInputStream(uri);

        return new FileInputStream(uri.getPath());
    }
}
