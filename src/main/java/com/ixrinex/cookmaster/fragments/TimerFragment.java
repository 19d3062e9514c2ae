/*
 * A kitchen countdown timer. The user picks hours, minutes and seconds in an HMS picker dialog,
 * and a CountDownTimerPausable then drives onTick, which redraws a ProgressWheel with the time
 * left. Each tick also tints this view and the whole app with a color taken from a gradient bitmap
 * by the share of time elapsed. The pause, stop and set-time buttons switch visibility along with
 * the STATE field. The instance is retained, so the timer and STATE outlive view re-creation, and
 * onViewCreated rebuilds the screen from them. A countdown can also be resumed from arguments
 * holding start and end times. onResume and onPause tell TimerService whether the timer screen is
 * visible. When the countdown finishes, a sound plays, stored timer preferences are cleared and a
 * dialog appears.
 */
package com.ixrinex.cookmaster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.doomonafireball.betterpickers.hmspicker.HmsPickerBuilder;
import com.doomonafireball.betterpickers.hmspicker.HmsPickerDialogFragment;
import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.CountDownTimerPausable;
import com.ixrinex.cookmaster.utils.Notifications;
import com.ixrinex.cookmaster.utils.TimerService;
import com.ixrinex.cookmaster.utils.Utils;
import com.ixrinex.cookmaster.views.ProgressWheel;

public class TimerFragment extends Fragment implements HmsPickerDialogFragment.HmsPickerDialogHandler
{
    /**
     * STATE holds one of these values. The field starts at 0, so a new instance counts as running
     * until a button or the picker sets it.
     */
    private static int STATE_RUNNING = 0;
    private static int STATE_STOPPED = 2;

    private CountDownTimerPausable cookingTimer;
    private ProgressWheel timerWheel;

    private Button pauseButton;
    private Button stopButton;
    private Button setTimeButton;

    /**
     * Loaded in onActivityCreated. onTimerTick casts it to BitmapDrawable and reads pixels from
     * its first row at x from 99 downward, so the drawable must be a bitmap at least 100 pixels
     * wide.
     */
    private Drawable gradient;

    /**
     * Kept in a field so onPause can dismiss the finish dialog when the screen goes away.
     */
    private AlertDialog dialog;

    /**
     * The length in milliseconds the countdown is created with: either the picked total, or the
     * time left when resuming from arguments.
     */
    private int timeInMilliseconds;
    private int STATE;

    public TimerFragment()
    {
        // Retaining the instance keeps cookingTimer, STATE and timeInMilliseconds across
        // configuration changes, while the views are rebuilt in onCreateView and onViewCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        timerWheel = (ProgressWheel) rootView.findViewById(R.id.pw_timer);
        pauseButton = (Button) rootView.findViewById(R.id.pauseButton);
        stopButton = (Button) rootView.findViewById(R.id.stopButton);
        setTimeButton = (Button) rootView.findViewById(R.id.setTimeButton);

        setOnClickListeners();

        return rootView;
    }

    private void setOnClickListeners()
    {
        pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the timer is paused, start() is called to continue and the label returns to
                // the pause text. Otherwise the countdown is paused and the label switches to the
                // resume text.
                if (cookingTimer.isPaused())
                {
                    ((Button) v).setText("Пауза");
                    cookingTimer.start();
                } else {
                    ((Button) v).setText("Возобновить");
                    cookingTimer.pause();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancels the countdown, resets the wheel and app color, and leaves only the
                // set-time button visible. The pause label is reset so the next run starts with
                // it.
                STATE = STATE_STOPPED;
                cookingTimer.cancel();
                setToInitialStateOfFragment();
                pauseButton.setVisibility(View.GONE);
                pauseButton.setText("Пауза");
                setTimeButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });

        setTimeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                STATE = STATE_STOPPED;
                // The picker reports back through the target fragment to onDialogHmsSet, which
                // sets STATE to running and starts the countdown.
                HmsPickerBuilder hmsPickerBuilder = new HmsPickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setTargetFragment(TimerFragment.this)
                        .setStyleResId(R.style.CustomBetterPickerTheme);

                hmsPickerBuilder.show();
            }
        });
    }


    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // With the default action bar color the view stays transparent; otherwise it takes the
        // current app color.
        if (AppColorHelper.getColor() == getResources().getColor(R.color.actionbar_background))
            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        else
        view.setBackgroundColor(AppColorHelper.getColor());

        // After a rebuild, a running or paused countdown gets its buttons and white wheel back.
        // onTimerTick redraws the time and color at once instead of waiting for the next tick.
        if (STATE == STATE_RUNNING)
        {
            if (cookingTimer != null)
            {
                pauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                setTimeButton.setVisibility(View.GONE);
                timerWheel.setTextColor(getResources().getColor(R.color.white));
                timerWheel.setBarColor(getResources().getColor(R.color.white));

                if (cookingTimer.isPaused())
                    pauseButton.setText("Возобновить");
                else
                    pauseButton.setText("Пауза");

                onTimerTick(cookingTimer.getMillisRemaining(), timeInMilliseconds);
            } else {
                // A brand-new instance lands here too, since STATE starts at 0 and no timer exists
                // yet.
                timerWheel.setText("00:00");
            }
        } else if (STATE == STATE_STOPPED)
        {
            timerWheel.setText("00:00");
            timerWheel.setProgress(0);
            timerWheel.setRimColor(0);
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            setTimeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Intent intent = new Intent(getActivity(), TimerService.class);
        intent.putExtra("timerVisible", true);
        getActivity().startService(intent);
    }

    private void onTimerTick(long millisUntilFinished, long timerTime)
    {
        setTimeToTimerMilliseconds(millisUntilFinished);

        // The background color is picked from the gradient by the elapsed percentage.
        Bitmap b = ((BitmapDrawable) gradient).getBitmap();
        // With a total of 600000 ms and 450000 ms left, percent is 25 and the pixel is read at x
        // 74. As time passes, the color moves from the right end of the gradient toward the left.
        int percent = (int) ((timerTime - millisUntilFinished) * 100 / timerTime);
        int color = b.getPixel(100 - percent - 1, 0);

        if (getView() != null)
            getView().setBackgroundColor(color);

        // This tints the whole app, not just this view. setToInitialStateOfFragment puts the
        // default color back.
        AppColorHelper.changeAppColor((MainActivity) getActivity(), color);
    }

    private void setTimeToTimerMilliseconds(long millisUntilFinished)
    {
        // The integer division happens before the float conversion, so 65999 ms gives 65 seconds
        // and the text "01:05".
        float seconds = millisUntilFinished / 1000;

        // One full lap of the wheel is one hour: 1800 s is 50 percent, which is 180 degrees.
        float progressInPercent = seconds * 100 / 3600;
        float progressInDegrees = progressInPercent * 360 / 100;

        // Beyond an hour the rim is tinted to mark extra laps, and the bar shows the remainder:
        // 5400 s gives 540 degrees, drawn as 180. The wheel's resources serve even after the
        // fragment has left its activity, since the countdown ticks on.
        if (progressInDegrees > 360)
            timerWheel.setRimColor(timerWheel.getResources().getColor(R.color.transparent_white));
        else {
            timerWheel.setRimColor(0);
            timerWheel.setupPaints();
        }

        timerWheel.setProgress((int) progressInDegrees % 360);

        // Minutes are not wrapped at 60, so two hours show as "120:00". Only values under 10 get a
        // leading zero.
        int minutesToTV = (int) seconds / 60;
        int secondsToTV = (int) seconds % 60;

        String minutesToTVString;
        if (minutesToTV < 10)
            minutesToTVString = "0" + minutesToTV;
        else
            minutesToTVString = "" + minutesToTV;

        String secondsToTVString;
        if (secondsToTV < 10)
            secondsToTVString = "0" + secondsToTV;
        else
            secondsToTVString = "" + secondsToTV;

        timerWheel.setText(minutesToTVString + ":" + secondsToTVString);
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        gradient = getResources().getDrawable(R.drawable.gradient);

        // The fragment expects arguments to be set. An endTimerTime of 0, which is also what a
        // missing key gives, means there is nothing to resume. The null check on cookingTimer
        // keeps a retained instance from starting a second countdown when its activity is
        // re-created.
        Bundle bundle = getArguments();
        long endTimerTime = bundle.getLong("endTimerTime", 0);
        long startTimer = bundle.getLong("timerStart", 0);

        if (endTimerTime != 0 && cookingTimer == null)
        {
            // Example: a 600000 ms timer with 200000 ms already elapsed gets 400000 here as the
            // countdown length. Meanwhile end minus start, 600000, is passed as the total that
            // color percentages are measured against.
            timeInMilliseconds = (int) (endTimerTime - System.currentTimeMillis());
            startTimer(endTimerTime - startTimer);

            SharedPreferences preferences = getActivity().getSharedPreferences(CountDownTimerPausable.PREFERENCES_TAG, Context.MODE_PRIVATE);
            // The stored timer data is cleared once the countdown has been restarted from it.
            preferences.edit().clear().commit();
        }
    }

    private void setToInitialStateOfFragment()
    {
        // The guard covers calls that happen while no view is attached.
        if (getView() != null)
            getView().setBackgroundColor(getResources().getColor(R.color.white));

        timerWheel.setTextColor(getResources().getColor(R.color.timer_bar_color));
        timerWheel.setBarColor(getResources().getColor(R.color.timer_bar_color));
        timerWheel.setText("00:00");
        timerWheel.setupPaints();
        timerWheel.setProgress(0);

        int initialColor = getResources().getColor(R.color.actionbar_background);
        // Hands the app back its default action bar color, undoing the tint applied on each tick.
        AppColorHelper.changeAppColor((MainActivity) getActivity(), initialColor);
    }

    @Override
    public void onDialogHmsSet(int reference, int hours, int minutes, int seconds)
    {
        STATE = STATE_RUNNING;
        // Example: 0 h 5 min 30 s gives 330000 ms.
        timeInMilliseconds = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000) + (seconds * 1000);

        startTimer(timeInMilliseconds);
    }

    private void startTimer(final long timerStart)
    {
        // Draws the full time before the first tick. This uses the field, not the timerStart
        // parameter.
        setTimeToTimerMilliseconds(timeInMilliseconds);
        timerWheel.setTextColor(getResources().getColor(R.color.white));
        timerWheel.setBarColor(getResources().getColor(R.color.white));
        timerWheel.setupPaints();

        // The countdown runs for timeInMilliseconds, while timerStart is captured as the total
        // that onTick measures elapsed percent against.
        cookingTimer = new CountDownTimerPausable(getActivity(), timeInMilliseconds, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                onTimerTick(millisUntilFinished, timerStart);
            }

            public void onFinish()
            {
                onTimerFinish();
            }
        };
        cookingTimer.start();

        pauseButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        setTimeButton.setVisibility(View.GONE);
    }

    private void onTimerFinish()
    {
        // The sound and the AppColorHelper reset happen before the activity check. Clearing
        // preferences, resetting the screen and showing the dialog all need an attached activity.
        Utils.playSound(getActivity());
        AppColorHelper.setInstanceToNull();

        if (getActivity() != null)
        {
            SharedPreferences preferences = getActivity().getSharedPreferences(CountDownTimerPausable.PREFERENCES_TAG, Context.MODE_PRIVATE);
            preferences.edit().clear().commit();

            onTimerFinished();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle("Время окончено")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

            // Stored in the field so onPause can dismiss it.
            dialog = builder.create();
            dialog.show();
        }
    }

    private void onTimerFinished()
    {
        if (getActivity() != null)
            Notifications.removeTimerEndNotification(getActivity());

        // Returns the screen to the same layout the stop button leaves, with only the set-time
        // button visible.
        STATE = STATE_STOPPED;
        setToInitialStateOfFragment();
        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        setTimeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Only a countdown with time left is reported to TimerService as hidden; a finished or
        // never-started timer sends nothing here. onResume always sends the visible flag as true.
        if (cookingTimer != null && cookingTimer.getMillisRemaining() > 0)
        {
            Intent intent = new Intent(getActivity(), TimerService.class);
            intent.putExtra("timerVisible", false);
            getActivity().startService(intent);
        }

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
