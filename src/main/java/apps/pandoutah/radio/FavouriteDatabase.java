/*
 * Stores favourite station urls in a one-table SQLite database, shared through a lazily created
 * singleton built on the application context. openConnection must be called before any add,
 * remove, update or query, because those use the database field it sets. closeConnection closes
 * the helper's database. url is the primary key, so adding a url again replaces its row.
 */
package apps.pandoutah.radio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The favourite stations, one row per station url.
 */
public class FavouriteDatabase extends SQLiteOpenHelper {

    private static FavouriteDatabase instance;

    private SQLiteDatabase database;

    private FavouriteDatabase(Context context) {
        super(context, "favourites.db", null, 1);
    }

    public static synchronized FavouriteDatabase getInstance(Context context) {

        // Using the application context keeps the long-lived singleton from holding an activity.
        if (instance == null)
            instance = new FavouriteDatabase(context.getApplicationContext());

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The url primary key allows one row per station, and favourite is 1 for a favourite.
        db.execSQL("CREATE TABLE favourites (url TEXT PRIMARY KEY, favourite INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openConnection() {
        database = getWritableDatabase();
    }

    public void closeConnection() {
        close();
    }

    public void addFavourite(String url) {

        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("favourite", 1);

        // CONFLICT_REPLACE turns a repeated add into a rewrite of the same row, with favourite set
        // back to 1.
        database.insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavourite(String url) {
        database.delete("favourites", "url = ?", new String[]{url});
    }

    /**
     * Changes nothing when url has no row, because update never inserts.
     */
    public void updateFavourite(String url, int favourite) {

        ContentValues values = new ContentValues();
        values.put("favourite", favourite);

        database.update("favourites", values, "url = ?", new String[]{url});
    }

    public ArrayList<String> getFavouriteUrls() {

        ArrayList<String> urls = new ArrayList<>();

        // Only rows with favourite 1 are returned; a row that updateFavourite set to another value
        // stays in the table but is left out.
        Cursor cursor = database.query("favourites", new String[]{"url"}, "favourite = ?", new String[]{"1"}, null, null, null);

        while (cursor.moveToNext())
            urls.add(cursor.getString(0));

        cursor.close();

        return urls;
    }
}
