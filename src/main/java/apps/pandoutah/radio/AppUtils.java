/*
 * Reads and writes typed values in the private "radio_settings" preferences file, fetches a URL's
 * body as text, and reports whether an active network is connected. Every getter and setter goes
 * through preferences(), so a value written by one component is read by another from the same
 * file. The setters use apply(), which updates the in-memory value at once and writes to disk in
 * the background. The getters return null, 0 or false for an absent key.
 */
package apps.pandoutah.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Preference helpers on one SharedPreferences file, the feed download and the network check.
 */
public class AppUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("radio_settings", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    /**
     * An absent key reads as 0, so callers cannot tell it from a stored 0 unless they use
     * getIntWithDefault.
     */
    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The body of an HTTP(S) GET, or null when the request fails in any way, an error status
     * included.
     */
    public static String downloadText(String url) {

        HttpURLConnection connection = null;

        try {

            // openConnection does not connect yet; getInputStream below sends the request, a GET
            // by default.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15 s, so a stalled server ends in an exception and thus a null
            // result rather than a hang.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // getInputStream throws for an HTTP error status, and the catch turns that into null.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;

            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);

            input.close();

            // The bytes are collected whole and decoded only here, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly.
            return output.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure alike.
            if (connection != null) connection.disconnect();
        }
    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();

        return network != null && network.isConnected();
    }
}
