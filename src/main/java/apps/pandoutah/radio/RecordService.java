/*
 * Records the stream of the station stored under "station_url" into an mp3 file, on a new worker
 * thread for each start. record copies bytes from the URL into the stream from openRecordFile,
 * broadcasting the elapsed seconds and a finished flag, and ends after the intent's minutes (60 by
 * default). input, output and stopped are shared with onDestroy under the service's lock;
 * onDestroy closes both streams, which ends the copy. However it ends, record's finally block
 * closes the file, clears "record_is_running" and stops the service.
 */
package apps.pandoutah.radio;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies the playing station's stream ("station_url") into "record_file_name".mp3 under PURecord,
 * for at most "record_countdown_minutes" minutes.
 */
public class RecordService extends Service {

    /**
     * Set by the worker thread and closed by closeFile from either thread; always accessed under
     * the lock on this.
     */
    private InputStream input;
    private OutputStream output;
    /**
     * Set by onDestroy, so a worker that opens its file after destruction still closes it and
     * quits.
     */
    private boolean stopped;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final int minutes = intent.getIntExtra("record_countdown_minutes", 60);
        final String fileName = intent.getStringExtra("record_file_name") + ".mp3";
        // The url is read once here, so changing station during a recording does not switch the
        // recorded stream.
        final String url = AppUtils.getString(this, "station_url");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The limit is computed in long; for example, 60 minutes gives 3,600,000 ms.
                record(url, fileName, minutes * 60000L);
            }
        }).start();

        return START_NOT_STICKY;
    }

    private void record(String url, String fileName, long maximum) {

        try {

            InputStream stream = new URL(url).openStream();

            // Held at once, so the stream is closed even when the file cannot be opened.
            synchronized (this) {
                input = stream;
            }

            // The file is opened outside the lock, so onDestroy never waits on the file system or
            // the media store.
            OutputStream file = openRecordFile(fileName);

            synchronized (this) {
                output = file;

                // If onDestroy already ran, its closeFile found no output; returning lets the
                // finally block close this new file.
                if (stopped) return;
            }

            long start = System.currentTimeMillis();
            // -1 matches no elapsed second, so the first chunk always broadcasts 0.
            int elapsedSeconds = -1;
            byte[] buffer = new byte[8192];
            int count;

            while ((count = stream.read(buffer)) != -1) {

                file.write(buffer, 0, count);

                long elapsed = System.currentTimeMillis() - start;

                // The elapsed seconds are broadcast once a second at most.
                if (elapsed / 1000 != elapsedSeconds) {
                    elapsedSeconds = (int) (elapsed / 1000);
                    Intent broadcast = new Intent("apps.pandoutah.radio.record_countdown_br");
                    broadcast.putExtra("record_countdown_elapsed", elapsedSeconds);
                    sendBroadcast(broadcast);
                }

                // The limit is checked after each chunk, so recording ends on the first chunk at
                // or past maximum, and that chunk is already written.
                if (elapsed >= maximum) {
                    Intent broadcast = new Intent("apps.pandoutah.radio.record_countdown_br");
                    broadcast.putExtra("record_countdown_finished", true);
                    sendBroadcast(broadcast);
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            // Reached after a normal end, the time limit or any failure, including the closed
            // stream after onDestroy.
            closeFile();
            AppUtils.putBoolean(this, "record_is_running", false);
            stopSelf();
        }
    }

    /**
     * Below API 29 a file in <external storage>/PURecord, from API 29 a media store entry whose
     * RELATIVE_PATH holds "PURecord".
     */
    private OutputStream openRecordFile(String fileName) throws Exception {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            File folder = new File(Environment.getExternalStorageDirectory(), "PURecord");
            folder.mkdirs();

            return new FileOutputStream(new File(folder, fileName));
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/PURecord");

        // insert creates the media store entry and returns its uri, which openOutputStream then
        // opens for writing.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        return getContentResolver().openOutputStream(uri);
    }

    /**
     * Synchronized, so the worker's finally block and onDestroy never close the streams at the
     * same time; nulling them makes a second call do nothing.
     */
    private synchronized void closeFile() {

        try {
            if (input != null) input.close();
            if (output != null) output.close();
        } catch (Exception e) {
        }

        input = null;
        output = null;
    }

    /**
     * Stopping the service closes the file at once; the copy then ends on its closed stream.
     */
    @Override
    public void onDestroy() {

        // Set under the lock, so the worker's check after publishing its file sees it.
        synchronized (this) {
            stopped = true;
        }

        closeFile();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
