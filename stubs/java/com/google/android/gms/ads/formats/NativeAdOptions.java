package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's native ad options, made by its Builder.
 */
public class NativeAdOptions {

    public static class Builder {

        public Builder e(boolean returnUrlsForImageAssets) {
            return this;
        }

        public Builder d(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
