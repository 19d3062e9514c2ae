/*
 * Exercises the timer tab of MainActivity under Robolectric. openTimerTab clicks the tab and finds
 * the TimerFragment, and pick confirms a time in the picker dialog. pass then advances the main
 * looper's clock so the scheduled ticks run. Assertions read the progress wheel's private text
 * field through Robo.field and the colour state of AppColorHelper, which setUp clears so that each
 * test starts at the default colour. The alarm tests give TimerService the intents the app queued,
 * because Robolectric neither starts services nor fires alarms by itself.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.fragments.TimerFragment;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The timer tab. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * The colour AppColorHelper is expected to report whenever no timer is running.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#ffe9b0");
    private Context context;
    private ActivityController<MainActivity> main;
    private TimerFragment timer;

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
        context = RuntimeEnvironment.getApplication();
        // AppColorHelper keeps static state, so clearing it stops colour left over from an earlier
        // test from changing these results.
        AppColorHelper.setInstanceToNull();
    }

    private void openTimerTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_timer).performClick();
        // If no TimerFragment is attached, timer stays null and pick then fails on it.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimerFragment) {
                timer = (TimerFragment) fragment;
            }
        }
    }

    private void pick(int hours, int minutes, int seconds) {
        main.get().findViewById(R.id.setTimeButton).performClick();
        // Showing a DialogFragment commits a transaction on the main looper; idling runs it so the
        // tag lookup below finds the picker.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is shown in the timer fragment's child manager under the tag "hms_dialog".
        DialogFragment picker = (DialogFragment) timer.getChildFragmentManager().findFragmentByTag("hms_dialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // This is the view given to setView, whose children are the hours, minutes and seconds
        // pickers, in that order.
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(hours);
        ((NumberPicker) pickers.getChildAt(1)).setValue(minutes);
        ((NumberPicker) pickers.getChildAt(2)).setValue(seconds);
        // OK passes the three values to the timer fragment, and the idle that follows lets the
        // start that this causes run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String wheelText() throws Exception {
        // The wheel's text is read by reflection in minutes:seconds form, for example "01:30".
        return (String) Robo.field(main.get().findViewById(R.id.pw_timer), "text");
    }

    private static void pass(int seconds) {
        // idleFor moves the clock ahead and runs every task that falls due in that span, so
        // pass(10) lets ten one-second ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownPausesResumesAndStops() throws Exception {
        openTimerTab();
        pick(0, 1, 30);
        // the first tick comes at once and may already be a millisecond short of 01:30
        assertTrue(wheelText(), wheelText().equals("01:30") || wheelText().equals("01:29"));
        // Taking the shown value as the baseline makes the later checks independent of whether the
        // first tick showed 01:30 or 01:29.
        int left = secondsShown();

        pass(10);
        // Ten seconds later the display is exactly ten lower, for example 90 to 80.
        assertEquals(left - 10, secondsShown());
        int color = AppColorHelper.getColor();
        // While the countdown runs, the app colour leaves the default and the icons turn light.
        assertNotEquals(DEFAULT_COLOR, color);
        assertTrue(AppColorHelper.iconsShouldBeLight());

        Button pause = (Button) main.get().findViewById(R.id.pauseButton);
        pause.performClick();
        assertEquals("Возобновить", pause.getText().toString());
        String paused = wheelText();
        pass(10);
        // While paused, ten seconds pass without any change to the text.
        assertEquals(paused, wheelText());
        pause.performClick();
        pass(10);
        assertNotEquals(paused, wheelText());
        // later in the countdown the colour has moved along the gradient
        assertNotEquals(color, AppColorHelper.getColor());

        main.get().findViewById(R.id.stopButton).performClick();
        // Stop resets the wheel, the colour and the set-time button together.
        assertEquals("00:00", wheelText());
        assertEquals(DEFAULT_COLOR, AppColorHelper.getColor());
        assertEquals(android.view.View.VISIBLE, main.get().findViewById(R.id.setTimeButton).getVisibility());
    }

    @Test
    public void aTimerOverAnHourTicksOnAfterItsScreenIsGone() {
        openTimerTab();
        pick(2, 0, 0);
        // The activity is ended here; one second later the shared colour state still reports light
        // icons for the two-hour countdown.
        main.pause().stop().destroy();
        pass(1);
        assertTrue(AppColorHelper.iconsShouldBeLight());
    }

    @Test
    public void theEndPlaysAndShowsTheDialog() throws Exception {
        openTimerTab();
        pick(0, 0, 3);
        // A three-second timer is given five seconds, so the end has surely passed.
        pass(5);
        // The latest alert dialog is the end dialog, which is checked by its title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Время окончено", shadowOf(dialog).getTitle().toString());
        assertEquals("00:00", wheelText());
    }

    /** Runs every TimerService start that the app asked for, as the system would. */
    private void runStartedServices() {
        Intent intent;
        // Each call takes the next queued start request, so the loop drains them all, each handled
        // by a new service instance with start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
        }
    }

    private void fireAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // peek leaves the alarm scheduled, and its PendingIntent's saved intent is delivered to a
        // new service as the system would at the alarm time; with no alarm scheduled, alarm is
        // null and this fails.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 2);
    }

    @Test
    public void theAlarmNotifiesOnlyWhileTheTimerScreenIsHidden() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        openTimerTab();
        pick(0, 5, 0);
        runStartedServices();
        fireAlarm();
        // While the timer screen is in front, the alarm posts no notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // After onPause the screen counts as hidden, so the same alarm path now posts exactly one
        // notification.
        main.pause();
        runStartedServices();
        fireAlarm();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Таймер окончен", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aRunningTimerResumesWhenMainActivityIsCreatedAgain() throws Exception {
        long now = System.currentTimeMillis();
        // Seeds a timer that began 30 s ago and ends 60.5 s from now; commit writes this before
        // the activity is built, so the activity can find it at startup.
        context.getSharedPreferences("timerValues", Context.MODE_PRIVATE).edit()
                .putLong("alarmAt", now + 60500).putLong("timerStart", now - 30000).commit();

        openTimerTab();

        // the wall clock runs on while the activity starts
        int left = secondsShown();
        // 60.5 s left shows as at most 60; the lower bound of 45 leaves about 15 s for startup on
        // the real wall clock.
        assertTrue(wheelText(), left > 45 && left <= 60);
        pass(10);
        // A tolerance of one second allows for the wall clock moving during the test, besides the
        // ten looper seconds.
        assertEquals(left - 10, secondsShown(), 1);
        assertNotEquals(DEFAULT_COLOR, AppColorHelper.getColor());
    }

    private int secondsShown() throws Exception {
        String[] parts = wheelText().split(":");
        // "01:29" gives 1 × 60 + 29 = 89.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
