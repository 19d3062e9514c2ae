/*
 * Lets a countdown be paused and resumed on top of Android's CountDownTimer, which cannot pause.
 * Each start builds a fresh CountDownTimer from millisRemaining, which onTick keeps current. start
 * also writes the run state to shared preferences and sets an RTC_WAKEUP alarm that starts
 * TimerService when the time is up. pause and cancel clear those preferences and cancel the alarm.
 * Subclasses supply onTick and onFinish.
 */
package com.ixrinex.cookmaster.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;

// Класс таймера, используется для управления таймером
public abstract class CountDownTimerPausable
{
    private long millisRemaining = 0; // Время, оставшеся до окончания таймера
    private CountDownTimer countDownTimer = null;
    private boolean isPaused = true;
    public static final String PREFERENCES_TAG = "timerValues";
    private Context context;
    private AlarmManager alarmManager;

    public CountDownTimerPausable(Context context, long millisInFuture, long countDownInterval)
    {
        this.countDownInterval = countDownInterval;
        this.millisRemaining = millisInFuture;
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From here on AppColorHelper reads this timer's remaining time to decide the app color
        // and icon shade.
        AppColorHelper.setInstance(this); // Помещение данного таймера в AppColorHelper
    }

    private void createCountDownTimer() // Используется стандартый CountDownTimer
    {
        countDownTimer = new CountDownTimer(millisRemaining, countDownInterval)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Recording each tick is what lets a resume continue: a 60000 ms timer paused
                // after a 42000 ms tick restarts as a new 42000 ms timer. This can be off by up to
                // one interval.
                millisRemaining = millisUntilFinished;
                CountDownTimerPausable.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish()
            {
                CountDownTimerPausable.this.onFinish();
            }
        };
    }

    public final void cancel() // Отменяет таймер
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
        // commit writes synchronously, so the cleared state is on disk before the alarm is
        // cancelled.
        preferences.edit().clear().commit();
        if (countDownTimer != null)
            countDownTimer.cancel();
        alarmManager.cancel(createPendingIntent());
        millisRemaining = 0;
        // Like a paused timer, a cancelled one counts down again on the next start.
        isPaused = true;
    }

    public final synchronized CountDownTimerPausable start() {
        // Calling start while already running keeps the current countdown but still rewrites the
        // preferences and reschedules the alarm from millisRemaining.
        if (isPaused) {
            createCountDownTimer();
            countDownTimer.start();
            isPaused = false;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
        preferences.
                edit()
                .putBoolean("timerIsRunning", true)
                .putLong("alarmAt", System.currentTimeMillis() + getMillisRemaining())
                .putLong("timerStart", System.currentTimeMillis())
                .commit();
        // From KitKat on, set may be delivered late, so setExact is used to fire at the
        // countdown's end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisRemaining, createPendingIntent());
        }
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisRemaining, createPendingIntent());
        return this;
    }

    public void pause() throws IllegalStateException
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
        alarmManager.cancel(createPendingIntent());
        // The preferences and alarm are already cleared before this check, so a pause call that
        // throws still leaves them cleared.
        if (isPaused)
        {
            throw new IllegalStateException("CountDownTimerPausable is already in pause state, start counter before pausing it.");
        }
        // Not null here, because isPaused is false only after start has created and started the
        // timer.
        countDownTimer.cancel();
        isPaused = true;
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, TimerService.class);
        intent.putExtra("showTimerEndNotification", true);
        // Request code 0 and the same target give an equal PendingIntent each time, which is what
        // lets alarmManager.cancel match the one passed to the alarm in start.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();

    public boolean isPaused() {
        return isPaused;
    }

    public long getMillisRemaining() {
        return millisRemaining;
    }

    public void setMillisRemaining(long millisRemaining)
    {
        // Takes effect at the next start after a pause; while running, the next tick overwrites
        // it.
        this.millisRemaining = millisRemaining;
    }

    private long countDownInterval = 0;
}
