/*
 * Handles two intent actions. startforeground posts a notification titled with the app name and
 * showing the stored "station_name", and makes the service a foreground one. stopforeground
 * removes that notification and stops the service. Any other action, or a null intent, does
 * nothing. Tapping the notification opens MainActivity.
 */
package apps.pandoutah.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import apps.pandoutah.radio.sports.R;

/**
 * Keeps playback in the foreground with a notification that names the playing station.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent == null ? null : intent.getAction();

        if ("apps.pandoutah.radio.action.startforeground".equals(action)) {

            Notification.Builder builder;

            // From API 26 a notification needs a channel; creating the "playback" channel again on
            // each start does not duplicate an existing one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, "playback");
            } else
                builder = new Notification.Builder(this);

            PendingIntent openIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

            builder.setSmallIcon(R.drawable.ic_play)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(AppUtils.getString(this, "station_name"))
                    .setContentIntent(openIntent);

            // The id is fixed at 1, so each start replaces the same notification rather than
            // adding another.
            startForeground(1, builder.build());
        } else if ("apps.pandoutah.radio.action.stopforeground".equals(action)) {

            // true removes the notification along with the foreground state.
            stopForeground(true);
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
