/*
 * Runs a sleep timer. Each start replaces any running CountDownTimer with one lasting the intent's
 * "countdown_minutes" and broadcasts the remaining milliseconds on every tick. At the end it
 * broadcasts completion and stops playback through MainActivity's static methods. When the
 * activity is not in the foreground, it also releases the player, stops the notification service
 * and clears the stored timer state before stopping itself.
 */
package apps.pandoutah.radio;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * The sleep timer: counts "countdown_minutes" down, broadcasting the milliseconds left once a
 * minute, and stops playback at the end.
 */
public class CountDownService extends Service {

    private CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancelling first makes a second start restart the timer instead of running two at once.
        if (timer != null) timer.cancel();

        // A null intent gives 0 minutes, and a CountDownTimer of 0 ms goes straight to onFinish.
        int minutes = intent == null ? 0 : intent.getIntExtra("countdown_minutes", 0);

        // The long literal keeps the product from overflowing int. For example, 30 minutes gives
        // 1,800,000 ms, with the first tick at once and then one every 60,000 ms.
        timer = new CountDownTimer(minutes * 60000L, 60000) {

            @Override
            public void onTick(long millisUntilFinished) {

                Intent broadcast = new Intent("apps.pandoutah.radio.countdown_br");
                broadcast.putExtra("countdown_remaining", millisUntilFinished);
                sendBroadcast(broadcast);
            }

            @Override
            public void onFinish() {

                Intent broadcast = new Intent("apps.pandoutah.radio.countdown_br");
                broadcast.putExtra("countdown_finished", true);
                sendBroadcast(broadcast);

                MainActivity.stopPlayback();

                // With the activity gone nobody hears the broadcast, so the player, the
                // notification and the timer's state are cleared here.
                if (!MainActivity.isForeground()) {

                    MainActivity.releasePlayer();

                    Intent stopIntent = new Intent(CountDownService.this, NotificationService.class);
                    stopIntent.setAction("apps.pandoutah.radio.action.stopforeground");
                    startService(stopIntent);

                    MainActivity.setSleepTimerEnabled(false);
                    AppUtils.putInt(CountDownService.this, "countdown_remaining", 0);
                }

                // onDestroy then cancels the already finished timer, which has no further effect.
                stopSelf();
            }
        }.start();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        // Stopping the service early cancels the timer, so onFinish never runs.
        if (timer != null) timer.cancel();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
