package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad load error.
 */
public class LoadAdError {
}
