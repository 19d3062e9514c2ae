/*
 * Each start is handled and finished inside onStartCommand. The only state kept between starts is
 * the static timerVisible flag, which lasts as long as the process.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * TimerFragment tells it whether the timer screen is visible ("timerVisible"). The alarm of
 * CountDownTimerPausable starts it with "showTimerEndNotification": the timer-end notification is
 * shown only while the timer screen is not visible, since the screen shows its own dialog.
 */
public class TimerService extends Service {
    private static boolean timerVisible = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Visibility is updated before the check, so an intent carrying both extras is judged
            // by its own visibility value.
            if (intent.hasExtra("timerVisible")) {
                timerVisible = intent.getBooleanExtra("timerVisible", false);
            }
            if (intent.getBooleanExtra("showTimerEndNotification", false) && !timerVisible) {
                Notifications.showTimerEndNotification(this);
            }
        }
        // stopSelf(startId) stops only if no newer start has arrived. START_NOT_STICKY keeps the
        // system from restarting the service with a null intent after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
