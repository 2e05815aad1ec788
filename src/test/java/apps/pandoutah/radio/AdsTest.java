package apps.pandoutah.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import apps.pandoutah.radio.sports.R;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

public class AdsTest extends AppTest {

    /**
     * Writes the ad settings that nothing in the app writes: Google's unit ids, or with
     * "ad_type" 1 Audience Network's placement ids, three native ads, the banner under the title.
     */
    private static void settings(int adType, String prefix) {

        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putInt(context, "ad_type", adType);
        AppUtils.putInt(context, "num_of_native_ad", 3);
        AppUtils.putInt(context, "banner_position", 1);
        AppUtils.putString(context, prefix + "_banner", "banner-id");
        AppUtils.putString(context, prefix + "_interstitial", "interstitial-id");
        AppUtils.putString(context, prefix + "_native", "native-id");
    }

    private ArrayList<Object> items() {
        return ((StationAdapter) list().getAdapter()).getItems();
    }

    /**
     * Launches, checks that the banner shown is the given child of its container, and lets the
     * 10 s pass after which the native ads are asked for.
     */
    private void launchWithAds(int bannerShown) throws Exception {

        launch();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.ad_view_container_under_top);
        assertEquals(View.VISIBLE, container.getChildAt(bannerShown).getVisibility());
        assertEquals(View.GONE, container.getChildAt(1 - bannerShown).getVisibility());

        // The ads are placed on the main thread as soon as they load.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(items().size() > 32);
    }

    /**
     * Clicks the layout toggle four times; tells whether the fourth click's action waited for the
     * interstitial to close.
     */
    private boolean fourthClickWaitsForTheAd() {

        for (int i = 0; i < 3; i++)
            click(R.id.layout_mode);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);

        activity.findViewById(R.id.layout_mode).performClick();
        boolean waited = !(list().getLayoutManager() instanceof GridLayoutManager);
        idle();

        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, AppUtils.getInt(activity, "number_click"));

        return waited;
    }

    @Test
    public void googleAdsBannerNativeAdsAndInterstitial() throws Exception {

        settings(0, "admob");
        launchWithAds(0);

        // Three ads in 32 stations: at 5 and 26; the third would go at 49, past the end.
        assertEquals(34, items().size());
        assertTrue(items().get(5) instanceof UnifiedNativeAd);
        assertTrue(items().get(26) instanceof UnifiedNativeAd);
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanSizeLookup().getSpanSize(5));

        assertTrue(fourthClickWaitsForTheAd());
    }

    @Test
    public void audienceNetworkAds() throws Exception {

        settings(1, "fan");
        launchWithAds(1);

        assertTrue(items().get(5) instanceof NativeAd);
        assertTrue(items().get(26) instanceof NativeAd);
        assertFalse(fourthClickWaitsForTheAd());
    }

    @Test
    public void adType2FallsBackOnGoogleWhenAudienceNetworkFails() throws Exception {

        settings(2, "admob");
        launchWithAds(0);

        assertTrue(items().get(5) instanceof UnifiedNativeAd);
        assertTrue(fourthClickWaitsForTheAd());
    }

    @Test
    public void noNativeAdsWhenAdsAreDisabled() throws Exception {

        settings(0, "admob");
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_ads_disable", true);
        launch();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(200);
        idle();

        assertEquals(32, items().size());
    }
}
