/*
 * Prints the launched screen's title, its message only when visible, each listed Station with its
 * category and each category menu title, then draws the window's decor view into a bitmap. Nothing
 * is asserted; the output is for a person to read.
 */
package apps.pandoutah.radio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import apps.pandoutah.radio.sports.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches MainActivity on the stand-in feed, prints what the screen
 * shows and saves a picture of it to target/screen.png. Left out of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {

        launch();

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txt_title)).getText());
        TextView message = (TextView) activity.findViewById(R.id.txt_message);
        System.out.println("Message: " + (message.getVisibility() == View.VISIBLE ? message.getText() : "(none)"));

        StationAdapter adapter = (StationAdapter) list().getAdapter();
        System.out.println("Stations listed: " + adapter.getItemCount());
        // Items that are not a Station are skipped.
        for (Object item : adapter.getItems())
            if (item instanceof Station)
                System.out.println("  " + ((Station) item).name + " [" + ((Station) item).getCategory() + "]");

        activity.findViewById(R.id.img_category).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        System.out.println("Category menu:");
        for (int i = 0; i < menu.getMenu().size(); i++)
            System.out.println("  " + menu.getMenu().getItem(i).getTitle());
        // The popup is closed before the window is drawn.
        menu.dismiss();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // try-with-resources closes the file even when compress throws; the target directory must
        // already exist.
        try (FileOutputStream output = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen picture: target/screen.png");
    }
}
