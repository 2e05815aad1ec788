/*
 * Checks playback from MainActivity: tapping a station plays it on the player that AppTest
 * exposes, stores its url and logo through AppUtils, swaps the play icon and asks
 * NotificationService to go to the foreground. Other tests cover the toasts for failures, the HLS
 * source for item 3, app entries that open the store, the play/pause button, phone call states and
 * what destroying the activity does to the player. Robolectric only records service starts, so a
 * test that needs a service running builds and starts it itself from the recorded intent.
 */
package apps.pandoutah.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import apps.pandoutah.radio.sports.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class PlaybackTest extends AppTest {

    /**
     * Returns the drawable resource the play/pause button's background was created from, which
     * tells ic_play from ic_pause.
     */
    private int playIcon() {
        return shadowOf(activity.findViewById(R.id.btn_play_pause).getBackground()).getCreatedFromResId();
    }

    /**
     * Takes the next recorded service start from the application's queue; each call consumes one
     * intent, so the order of calls matters.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void tapPlaysTheStation() throws Exception {

        launch();
        play(0);

        assertEquals(Player.STATE_READY, player().getPlaybackState());
        assertTrue(player().getPlayWhenReady());
        assertEquals("Goal FM", text(R.id.txt_title));
        assertEquals("https://storage.example/streams/goal_fm.mp3", AppUtils.getString(activity, "station_url"));
        assertEquals("https://storage.example/logos/goal_fm.png", AppUtils.getString(activity, "station_logo"));
        assertEquals(R.drawable.ic_pause, playIcon());
        Intent notification = nextService();
        assertEquals("apps.pandoutah.radio.action.startforeground", notification.getAction());
        // The notification service is built from the recorded intent and started by hand, and its
        // last foreground notification carries the station name as text.
        NotificationService service = Robolectric.buildService(NotificationService.class, notification).create().startCommand(0, 1).get();
        assertEquals("Goal FM", shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Running idle lets the list rebind, so item 0 shows the playing background colour.
        idle();
        assertEquals(activity.getResources().getColor(R.color.playing_background), ((ColorDrawable) item(0).getBackground()).getColor());

        // The next launch is titled with the last station played.
        launch();
        assertEquals("Goal FM", text(R.id.txt_title));
    }

    @Test
    public void playFailuresTellWhy() throws Exception {

        launch();

        // A station played before leaves no listener behind, so the failure is told once.
        play(0);
        // Station 12's stream fails; one shown toast proves that playing station 0 before left no
        // second listener to report the same failure.
        play(12);
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        assertEquals(activity.getString(R.string.radio_offline_message), toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.ic_play, playIcon());

        // Clearing the active network info makes the next play fail for lack of a network, with
        // its own toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play(0);
        assertEquals(activity.getString(R.string.no_network_connection_message), toast());
        assertEquals("Lost Signal", text(R.id.txt_title));
    }

    @Test
    public void m3u8GoesThroughTheHlsSource() throws Exception {

        launch();
        play(3);

        assertEquals(Player.STATE_READY, player().getPlaybackState());
        // Reads the player's private field named source by reflection; for item 3 it must be an
        // HlsMediaSource.
        assertTrue(ReflectionHelpers.getField(player(), "source") instanceof HlsMediaSource);
    }

    @Test
    public void anAppEntryOpensItsStorePage() {

        launch();
        // Item 20 is an app entry, not a station: clicking it starts a market: view of that app
        // and leaves the player idle.
        item(20).performClick();

        assertEquals("market://details?id=example.scores.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void playPauseButtonAndPausingARecording() throws Exception {

        launch();
        play(0);

        click(R.id.btn_play_pause);
        assertFalse(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_play, playIcon());

        click(R.id.btn_play_pause);
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, playIcon());

        // While recording, pausing asks first and stops the recording.
        AppUtils.putBoolean(activity, "record_is_running", true);
        click(R.id.btn_play_pause);
        assertTrue(player().getPlayWhenReady());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(player().getPlayWhenReady());
        assertFalse(AppUtils.getBoolean(activity, "record_is_running"));
        // Confirming clears record_is_running and stops RecordService.
        assertEquals(RecordService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aRingingPhonePausesAndIdleResumesOnlyWhatTheCallPaused() throws Exception {

        launch();
        play(0);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Setting the call state on the shadow telephony manager notifies the activity's
        // call-state listener at once, so each assertion sees its effect.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().getPlayWhenReady());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().getPlayWhenReady());

        // After a pause by the user, ringing then idle leaves the player paused, since only a
        // pause the call caused is resumed.
        click(R.id.btn_play_pause);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void destroyKeepsAPlayingPlayerAndReleasesAnIdleOne() throws Exception {

        launch();
        play(0);
        SimpleExoPlayer playing = player();

        // Destroying the activity while playing keeps the player, so player() still returns the
        // same one.
        controller.pause().stop().destroy();
        assertEquals(playing, player());

        launch();
        click(R.id.btn_play_pause);
        // This time the player was paused first, so destroy releases it, player() returns null and
        // the last service start asks to stop the foreground.
        controller.pause().stop().destroy();
        assertNull(player());
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        assertEquals("apps.pandoutah.radio.action.stopforeground", services.get(services.size() - 1).getAction());
    }
}
