/*
 * Drives MainActivity through Robolectric to check favourites: a long press on a list item opens a
 * dialog whose positive button adds or removes that station, the heart icon switches the list to
 * the favourites, and the back icon returns to all stations. Each test starts the activity with
 * launch from AppTest, and one test launches twice to show the favourite set outlives the
 * activity.
 */
package apps.pandoutah.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import apps.pandoutah.radio.sports.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavouritesTest extends AppTest {

    /**
     * Long-presses the item at position, confirms the alert dialog shown last, then runs idle so
     * the toast and list changes posted to the main looper have landed before the caller asserts.
     */
    private void longPressAndConfirm(int position) {

        item(position).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addListAndRemoveAFavourite() {

        launch();

        longPressAndConfirm(2);
        assertEquals(activity.getString(R.string.added_to_favourite_toast), toast());

        click(R.id.img_favourite);
        assertEquals("Favourites", text(R.id.txt_title));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Derby Live", ((Station) ((StationAdapter) list().getAdapter()).getItems().get(0)).name);

        // Removing it while the favourites are shown rebuilds that list.
        longPressAndConfirm(0);
        assertEquals(activity.getString(R.string.removed_from_favourite_toast), toast());
        assertEquals(0, list().getAdapter().getItemCount());

        click(R.id.img_back);
        assertEquals("All (32 stations)", text(R.id.txt_title));
        assertEquals(32, list().getAdapter().getItemCount());
    }

    @Test
    public void heartWithNoFavouritesShowsTheHint() {

        launch();

        // With no favourites saved, the heart shows a hint dialog instead of switching lists, so
        // all 32 stations stay listed.
        click(R.id.img_favourite);

        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.favourite_hint), shadowOf(hint).getMessage());
        assertEquals(32, list().getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteIsStillMarkedAfterANewLaunch() {

        launch();
        longPressAndConfirm(5);

        // The second launch builds a new activity, so the favourite found here must come from
        // stored state, not from the first activity's memory.
        launch();
        click(R.id.img_favourite);

        assertEquals("Terrace Talk", ((Station) ((StationAdapter) list().getAdapter()).getItems().get(0)).name);
    }
}
