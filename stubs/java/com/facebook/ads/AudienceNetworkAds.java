package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's initialisation, which has nothing to set up here.
 */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
