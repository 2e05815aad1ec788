/*
 * Checks the sleep timer: the clock icon opens a dialog where typed minutes or a preset button
 * start CountDownService, a toast and the yellow clock show it is on, and advancing the main
 * looper's clock lets the service count down, update the dialog's time and stop playback at zero.
 * Values outside 10 to 300, or past int's range, are refused with a toast while the dialog stays
 * open, and switching the toggle off stops the service.
 */
package apps.pandoutah.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import apps.pandoutah.radio.sports.R;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class SleepTimerTest extends AppTest {

    /**
     * Clicks the clock icon and returns the dialog shown last, which is the one it opened.
     */
    private Dialog openTimer() {

        click(R.id.img_clock);

        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types text into the dialog's field, presses OK, then runs idle so toasts and service starts
     * land.
     */
    private static void ok(Dialog dialog, String typed) {

        ((EditText) dialog.findViewById(R.id.edt_edit)).setText(typed);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private int clockIcon() {
        return shadowOf(activity.findViewById(R.id.img_clock).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the most recent service start without consuming it, unlike getNextStartedService; null
     * when none was started.
     */
    private static Intent lastStartedService() {

        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();

        return services.isEmpty() ? null : services.get(services.size() - 1);
    }

    @Test
    public void typedMinutesCountDownAndStopPlayback() throws Exception {

        launch();
        play(0);

        Dialog dialog = openTimer();
        ok(dialog, "15");
        assertEquals(activity.getString(R.string.sleep_timer_on_toast), toast());
        assertEquals(R.drawable.ic_clock_yellow, clockIcon());

        Intent started = lastStartedService();
        assertEquals(CountDownService.class.getName(), started.getComponent().getClassName());
        assertEquals(15, started.getIntExtra("countdown_minutes", 0));

        // The host runs the service the activity started.
        Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
        // After one minute of main looper time the 15 minutes show as "00:14'".
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("00:14'", ((TextView) dialog.findViewById(R.id.txt_time)).getText().toString());

        // Another 15 minutes take the count to zero, which stops the player and puts the plain
        // clock back.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        assertEquals(R.drawable.ic_clock, clockIcon());
    }

    @Test
    public void theEndAfterTheActivityIsGoneReleasesThePlayer() throws Exception {

        launch();
        play(0);
        ok(openTimer(), "10");
        Intent started = lastStartedService();

        // Destroyed while playing, the activity leaves the player running.
        controller.pause().stop().destroy();
        Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
        // Ten minutes pass with no activity left; the service itself releases the player, asks to
        // stop the foreground and stores 0 as the remaining time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));

        assertNull(player());
        assertEquals("apps.pandoutah.radio.action.stopforeground", lastStartedService().getAction());
        assertEquals(0, AppUtils.getInt(activity, "countdown_remaining"));
    }

    @Test
    public void typedMinutesOutsideTenToThreeHundredAreRefused() {

        launch();
        Dialog dialog = openTimer();

        // 301 is one past the upper bound of 300.
        ok(dialog, "301");
        assertEquals(activity.getString(R.string.sleep_timer_duration_toast), toast());

        // Past int's range, the parse fails and the same toast comes.
        ok(dialog, "99999999999");
        // The second refusal adds a second toast.
        assertEquals(2, ShadowToast.shownToastCount());

        assertTrue(dialog.isShowing());
        // Neither value started a service, so the dialog is still open and nothing was recorded.
        assertEquals(null, lastStartedService());
    }

    @Test
    public void switchingTheToggleOffStopsTheTimer() {

        launch();
        Dialog dialog = openTimer();
        // The rab30 preset sets 30 minutes, and OK with an empty field keeps it.
        dialog.findViewById(R.id.rab30).performClick();
        ok(dialog, "");
        assertEquals(30, lastStartedService().getIntExtra("countdown_minutes", 0));

        dialog = openTimer();
        CustomToggleButton toggle = (CustomToggleButton) dialog.findViewById(R.id.tog_timer);
        // Reopened before any looper time passes, the dialog shows the toggle on and the full
        // "00:30'".
        assertTrue(toggle.isChecked());
        assertEquals("00:30'", ((TextView) dialog.findViewById(R.id.txt_time)).getText().toString());

        // Switching the toggle off and pressing OK stops CountDownService and restores the plain
        // clock.
        toggle.performClick();
        ok(dialog, "");
        assertEquals(activity.getString(R.string.sleep_timer_off_toast), toast());
        assertEquals(CountDownService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_clock, clockIcon());
    }
}
