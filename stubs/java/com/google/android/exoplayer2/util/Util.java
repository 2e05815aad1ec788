package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for ExoPlayer's utilities: the user agent of the player's http requests.
 */
public class Util {

    public static String getUserAgent(Context context, String applicationName) {

        String version;

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }

        // Omits the ExoPlayerLib version that ExoPlayer's user agent ends with.
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
