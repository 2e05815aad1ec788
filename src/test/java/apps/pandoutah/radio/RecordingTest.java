/*
 * Covers recording the playing stream: the record button asks for a name, the activity starts
 * RecordService with it, the service copies the stream into the media store, and the Records
 * category lists and plays the result. Other tests check an empty name, the countdown limit, the
 * answer to each permission request code and storage that is not mounted. The recordingEnded
 * callable reads the record_is_running preference, which is cleared when a recording stops, so
 * waitUntil can wait for the service to finish.
 */
package apps.pandoutah.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import apps.pandoutah.radio.sports.R;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class RecordingTest extends AppTest {

    /**
     * Permissions for request code 100, in the order the grant-result arrays in permissionAnswers
     * follow.
     */
    private static final String[] RECORD = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Becomes true once record_is_running is false; waitUntil calls it until then.
     */
    private final Callable<Boolean> recordingEnded = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !AppUtils.getBoolean(activity, "record_is_running");
        }
    };

    /**
     * The activity keeps the record icon's drawable id as the view's tag; unboxing throws if no
     * tag was ever set.
     */
    private int recordIcon() {
        return (int) activity.findViewById(R.id.img_record).getTag();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Types name into the name dialog shown last and confirms it.
     */
    private static void answerName(String name) {

        // The name dialog's view is a FrameLayout whose first child is the EditText, so a change
        // to that layout breaks this cast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Plays the first station and starts a recording named name, as a user with the permissions
     * granted does; returns the intent the activity started RecordService with.
     */
    private Intent startRecording(String name) throws Exception {

        launch();
        play(0);
        // Granting the permissions before the click lets the name dialog appear directly, without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);

        click(R.id.layout_record);
        answerName(name);

        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();

        // The last recorded start is taken to be RecordService, started by confirming the name.
        return services.get(services.size() - 1);
    }

    /**
     * Runs idle first so the snackbar posted by the activity is on screen before its text is read.
     */
    private String snackbar() {

        idle();

        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Copies the stream 4096 bytes at a time until read returns -1, then closes it; the result
     * holds every byte read.
     */
    private static byte[] read(InputStream input) throws Exception {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = input.read(buffer)) != -1; )
            output.write(buffer, 0, count);
        input.close();

        return output.toByteArray();
    }

    @Test
    public void recordTheStreamThenListAndPlayTheRecord() throws Exception {

        Intent started = startRecording("Match Day");
        assertEquals(R.drawable.ic_record_red, recordIcon());
        assertEquals("Match Day", started.getStringExtra("record_file_name"));
        assertEquals(activity.getString(R.string.main_activity_record_alert_title), dialogTitle());
        // After naming, an alert titled with main_activity_record_alert_title appears; its
        // positive button lets the recording go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The host runs the service; it copies the playing stream until the stream ends.
        Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
        waitUntil(recordingEnded);

        click(R.id.img_category);
        choose("- Records");
        StationAdapter adapter = (StationAdapter) list().getAdapter();
        assertEquals(1, adapter.getItemCount());
        Station record = (Station) adapter.getItems().get(0);
        assertEquals("Match Day", record.name);
        // The saved record must match the stub stream file byte for byte, read back through the
        // content resolver from the record's url.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feed/streams/goal_fm.mp3")), read(activity.getContentResolver().openInputStream(Uri.parse(record.url))));

        play(0);
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        assertEquals("Match Day", text(R.id.txt_title));

        // Tapping the red button stops; a new recording asks for a name, without the alert.
        click(R.id.layout_record);
        assertEquals(R.drawable.ic_record_white, recordIcon());
        click(R.id.layout_record);
        answerName("Second");
        assertEquals(activity.getString(R.string.main_activity_enter_record_name), dialogTitle());

        // No record plays while recording.
        item(0).performClick();
        assertEquals(activity.getString(R.string.finish_recording_before_play_radio), toast());
    }

    @Test
    public void anEmptyNameAndTheMaximumTime() throws Exception {

        // An empty name is refused with a toast and the icon stays white; the intent returned here
        // is not used.
        Intent started = startRecording("");
        assertEquals(activity.getString(R.string.main_activity_enter_record_name), toast());
        assertEquals(R.drawable.ic_record_white, recordIcon());

        started = startRecording("Short");
        // A countdown of 0 minutes makes the service reach its limit without waiting, which shows
        // the maximum-time toast.
        started.putExtra("record_countdown_minutes", 0);
        Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
        waitUntil(recordingEnded);

        assertEquals(activity.getString(R.string.main_activity_maximum_time_toast), toast());
        assertEquals(R.drawable.ic_record_white, recordIcon());
    }

    @Test
    public void permissionAnswers() throws Exception {

        launch();
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // The start asks for the phone permission under code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Code 100 with both permissions granted opens the name dialog.
        activity.onRequestPermissionsResult(100, RECORD, new int[]{granted, granted});
        assertEquals(activity.getString(R.string.main_activity_enter_record_name), dialogTitle());

        // Code 100 with one permission denied shows a snackbar whose action opens the app's
        // details settings.
        activity.onRequestPermissionsResult(100, RECORD, new int[]{granted, denied});
        assertEquals(activity.getString(R.string.main_activity_snackbar_message_2), snackbar());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A file inserted under Music/PURecord/ is listed after code 102 is granted, named without
        // its .mp3 extension.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Old Match.mp3");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/PURecord/");
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{granted});
        idle();
        assertEquals("Old Match", ((Station) ((StationAdapter) list().getAdapter()).getItems().get(0)).name);

        // With a rationale to show, denying the phone permission at code 101 shows a snackbar
        // whose action asks for code 101 again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{denied});
        assertEquals(activity.getString(R.string.main_activity_snackbar_message_3), snackbar());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void recordsWithoutStorageTellWhy() throws Exception {

        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The records are looked for off the main thread, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());

        click(R.id.img_category);
        choose("- Records");
        // The loading spinner is hidden once the records search is done, so waiting for GONE waits
        // for that search.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.prg_loading).getVisibility() == View.GONE;
            }
        });

        // Unmounted storage gives a toast and an empty list.
        assertEquals(activity.getString(R.string.storage_not_available_toast), toast());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
