package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for Google's native ad loader. With a unit id it delivers the count of ads asked for,
 * without one it reports an error; isLoading() is true until the last answer.
 */
public class AdLoader {

    private final String unitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener listener;
    private boolean loading;

    private AdLoader(Builder builder) {

        unitId = builder.unitId;
        adLoadedListener = builder.adLoadedListener;
        listener = builder.listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest request, final int count) {

        loading = true;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (unitId == null || unitId.isEmpty()) {
                    loading = false;
                    listener.onAdFailedToLoad(new LoadAdError());
                    return;
                }

                // Delivers exactly count ads without any request, whereas Google's loader may
                // return fewer than asked for.
                for (int i = 0; i < count; i++) {
                    loading = i < count - 1;
                    adLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }

                loading = false;
            }
        });
    }

    public static class Builder {

        private final String unitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener listener;

        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener) {
            this.adLoadedListener = adLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Options are dropped here; Google's loader applies them to the ads it returns.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
