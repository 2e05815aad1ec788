package apps.pandoutah.radio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.pandoutah.radio.sports.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.FeedServer;
import stubs.MediaStoreProvider;

/**
 * What every test shares: the host's parts (the feed stand-in, the media store stand-in, mounted
 * storage), the app's start, and waiting for its background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private MediaStoreProvider mediaStore;

    @Before
    public void startHost() throws Exception {

        FeedServer.start();
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once, their results come with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
    }

    @After
    public void resetStatics() {

        mediaStore.shutdown();

        MainActivity.releasePlayer();
        MainActivity.setSleepTimerEnabled(false);
        ReflectionHelpers.setStaticField(FavouriteDatabase.class, "instance", null);
    }

    /**
     * Launches MainActivity as Android does and lets the station list load.
     */
    protected MainActivity launch() {

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();

        return activity;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for ten seconds at most.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {

        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }

        idle();
    }

    protected static SimpleExoPlayer player() {
        return ReflectionHelpers.getStaticField(MainActivity.class, "player");
    }

    protected RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    protected View item(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    protected void click(int id) {

        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Chooses the entry of the popup menu shown last whose title starts with title.
     */
    protected static void choose(String title) {

        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();

        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().startsWith(title))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }

        idle();
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_message)).getText().toString();
    }

    /**
     * Taps the station at position and waits until the player has answered.
     */
    protected void play(int position) throws Exception {

        item(position).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player().getPlaybackState() != Player.STATE_BUFFERING;
            }
        });
    }
}
