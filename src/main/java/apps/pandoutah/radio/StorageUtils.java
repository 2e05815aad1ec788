/*
 * True only when external storage is mounted read-write (MEDIA_MOUNTED).
 */
package apps.pandoutah.radio;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
