/*
 * Checks the station list on MainActivity: the feed loads into the adapter and builds the category
 * menu, and the menu, search box, layout and theme toggles, volume bar and the rate, contact and
 * share menu each change the list, the screen or the started intents. Two tests need no activity
 * and cover Station.getCategory and AppUtils.downloadText against the stub feed server. Most tests
 * read the adapter through adapter() and the helpers of AppTest.
 */
package apps.pandoutah.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;

import apps.pandoutah.radio.sports.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StationListTest extends AppTest {

    /**
     * Collects each item's name in list order; a non-Station item would throw ClassCastException.
     */
    private static ArrayList<String> names(StationAdapter adapter) {

        ArrayList<String> names = new ArrayList<>();

        for (Object item : adapter.getItems())
            names.add(((Station) item).name);

        return names;
    }

    /**
     * Builds the least ResolveInfo the package manager needs to resolve an intent to an activity
     * of package example.handler.
     */
    private static ResolveInfo handler() {

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "example.handler";
        info.activityInfo.name = "Handler";

        return info;
    }

    private StationAdapter adapter() {
        return (StationAdapter) list().getAdapter();
    }

    @Test
    public void startListsTheFeedAndBuildsTheCategoryMenu() {

        launch();

        assertEquals("Sports Radio", text(R.id.txt_title));
        assertEquals(32, adapter().getItemCount());
        assertEquals("Goal FM", ((android.widget.TextView) item(0).findViewById(R.id.txt_name)).getText().toString());

        click(R.id.img_category);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++)
            titles.add(menu.getMenu().getItem(i).getTitle().toString());

        // The menu holds All with the count, the three fixed filters, then N/A for stations
        // without a category, then the category names.
        assertEquals(Arrays.asList("All (32 stations)", "- Sort A-Z", "- Has logo", "- Records", "N/A", "Football", "Basketball", "Tennis", "Motorsport"), titles);
    }

    @Test
    public void emptyListTellsAServerErrorFromNoNetwork() {

        // Moving the feed file away makes loading fail; the finally block moves it back even when
        // an assertion fails, so later tests still find the feed.
        File feed = new File("stubs/feed/radio_json/stations.txt");
        File moved = new File("target/stations.txt");
        assertTrue(feed.renameTo(moved));

        try {
            launch();
            // With a network present, an empty list is reported as a server error.
            assertEquals(activity.getString(R.string.server_error), text(R.id.txt_message));
            assertEquals(0, adapter().getItemCount());

            // Without an active network the same empty list shows the no-network message and a
            // toast instead.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            launch();
            assertEquals(activity.getString(R.string.no_network_connection_message), text(R.id.txt_message));
            assertEquals(activity.getString(R.string.no_network_connection_toast), toast());
        } finally {
            assertTrue(moved.renameTo(feed));
        }
    }

    @Test
    public void categoryMenuFilters() {

        launch();

        click(R.id.img_category);
        choose("- Sort A-Z");
        ArrayList<String> sorted = names(adapter());
        assertEquals(32, sorted.size());
        assertEquals("Ace Radio", sorted.get(0));
        // Upper case sorts before lower case.
        assertEquals("night league", sorted.get(31));

        click(R.id.img_category);
        choose("- Has logo");
        for (Object item : adapter().getItems())
            assertFalse(((Station) item).logo.isEmpty());
        // 13 stations have a logo that is not empty.
        assertEquals(13, adapter().getItemCount());

        click(R.id.img_category);
        choose("N/A");
        // Stations with a missing or blank category, in feed order.
        assertEquals(Arrays.asList("Sports Talk 24", "Morning Sports", "night league", "Stadium Sounds"), names(adapter()));

        click(R.id.img_category);
        choose("Tennis");
        assertEquals("Tennis", text(R.id.txt_title));
        assertEquals(6, adapter().getItemCount());

        click(R.id.img_category);
        choose("All (");
        assertEquals(32, adapter().getItemCount());
    }

    @Test
    public void searchFiltersByNameAndCloseReturnsToAll() {

        launch();

        click(R.id.img_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_search)).setText("RADIO");
        idle();
        assertEquals(Arrays.asList("Kickoff Radio", "Offside Radio", "Hoops Radio", "Three Point Radio", "Ace Radio", "Grass Court Radio", "Grid Radio"), names(adapter()));

        click(R.id.img_close);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_search).getVisibility());
        assertEquals("All (32 stations)", text(R.id.txt_title));
        assertEquals(32, adapter().getItemCount());
    }

    @Test
    public void layoutAndThemeToggle() {

        launch();
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);

        // The mode toggle switches between grid and linear layouts; in the linear layout the icon
        // shows ic_grid.
        click(R.id.layout_mode);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(R.drawable.ic_grid, shadowOf(activity.findViewById(R.id.img_mode).getBackground()).getCreatedFromResId());

        click(R.id.layout_mode);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);

        // The privacy toggle turns on the night theme; idle lets the items rebind with the night
        // background.
        click(R.id.layout_privacy);
        idle();
        assertEquals(activity.getResources().getColor(R.color.night_background), ((ColorDrawable) item(0).getBackground()).getColor());
        assertEquals(R.drawable.ic_night, shadowOf(activity.findViewById(R.id.img_privacy).getBackground()).getCreatedFromResId());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {

        launch();

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) activity.findViewById(R.id.sb_volume)).setProgress(3);

        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rateContactAndShare() {

        launch();
        String store = "details?id=apps.pandoutah.radio.sports";

        click(R.id.layout_rate);
        choose("Rate & Review");
        assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());

        // With nothing to handle market:, the store's web page opens.
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/" + store));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, handler());
        // With checkActivities on, Robolectric throws when nothing resolves an intent, so the
        // market: link fails and the web link registered above opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.layout_rate);
        choose("Rate & Review");
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(R.id.layout_rate);
        choose("Contact Us");
        // With no handler for mailto:, Contact Us only shows a toast.
        assertEquals(activity.getString(R.string.no_email_toast), toast());

        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, handler());
        click(R.id.layout_rate);
        choose("Contact Us");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Feedback - Sports Radio", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.feedback_mail_body), sent.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.layout_rate);
        choose("Share");
        // Share starts a chooser whose EXTRA_INTENT carries the store link as text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/" + store, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryIsNotAvailableWhenMissingOrBlank() {

        // A new Station has no category, and a blank one also reads as N/A.
        Station station = new Station();
        assertEquals("N/A", station.getCategory());
        station.category = "  ";
        assertEquals("N/A", station.getCategory());
        station.category = "Tennis";
        assertEquals("Tennis", station.getCategory());
    }

    @Test
    public void downloadTextFailsWithNull() throws Exception {

        // With the stub feed server started, a missing path and a string that is not a url both
        // give null.
        stubs.FeedServer.start();

        assertNull(AppUtils.downloadText("https://storage.example/radio_json/missing.txt"));
        assertNull(AppUtils.downloadText("not a url"));
    }
}
