package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: rows
 * of DISPLAY_NAME, MIME_TYPE and RELATIVE_PATH in an in-memory table, each backed by the file
 * RELATIVE_PATH/DISPLAY_NAME in external storage. Registered by the start and the tests as the
 * host would.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {

        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT, relative_path TEXT)");

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert("files", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        Cursor row = database.query("files", new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME},
                "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);

        if (!row.moveToFirst()) {
            row.close();
            throw new FileNotFoundException(uri.toString());
        }

        File file = new File(new File(Environment.getExternalStorageDirectory(), row.getString(0)), row.getString(1));
        row.close();

        file.getParentFile().mkdirs();

        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public void shutdown() {
        database.close();
    }

    /**
     * Gives null, where Android's media store returns the item's MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and gives 0, whereas Android's media store removes matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and gives 0, whereas Android's media store updates matching rows.
        return 0;
    }
}
