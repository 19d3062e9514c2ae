/*
 * Keeps one app-wide accent color and a list of Colorable views that get repainted when it
 * changes. The chosen color only counts while the registered CountDownTimerPausable still has time
 * left. Otherwise getColor returns the fixed default. CountDownTimerPausable registers itself here
 * from its constructor, and changeAppColor pushes a color to every Colorable, stores it, then
 * repaints MainActivity.
 */
package com.ixrinex.cookmaster.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.ixrinex.cookmaster.activities.MainActivity;

import java.util.ArrayList;

public class AppColorHelper
{
    private static ArrayList<Colorable> colorables = new ArrayList<>();
    private static CountDownTimerPausable instance;

    public static void setInstance(CountDownTimerPausable countDownTimerPausable) {
        instance = countDownTimerPausable;
    }

    public static void setInstanceToNull() {
        instance = null;
        // Clearing the timer also resets the stored color to the default, so a later timer does
        // not reuse the old one.
        setColor(Color.parseColor("#ffe9b0"));
    }

    public static boolean iconsShouldBeLight() {
        // Becomes false once the timer's remaining time is 0, which cancel sets, even though the
        // instance stays registered.
        return instance != null && instance.getMillisRemaining() != 0;
    }

    private static int color;

    private static void setColor(int color) {
        AppColorHelper.color = color;
    }

    public static int getColor() {
        // The default is returned whenever no timer is counting; the stored color is used only
        // while one is.
        if (iconsShouldBeLight()) {
            return color;
        } else {
            return Color.parseColor("#ffe9b0");
        }
    }

    public static void addColorable(Colorable object)
    {
        if (colorables != null)
            colorables.add(object);
    }

    public static void changeAppColor(MainActivity mainActivity, int color)
    {
        if (colorables != null)
        {
            for (Colorable colorable:  colorables)
            {
                // Null entries are skipped; the list keeps every object added and has no removal
                // here.
                if (colorable != null)
                    colorable.changeColor(color);
            }
        }
        AppColorHelper.setColor(color);
        changeMainActivityColor(mainActivity, color);
    }

    private static void changeMainActivityColor(MainActivity mainActivity, int color)
    {
        if (mainActivity != null)
        {
            mainActivity.getTabs().setBackgroundColor(color);
            mainActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Light icons are used only when a timer is running and the color differs from the
            // default; either condition failing gives dark icons.
            if (AppColorHelper.iconsShouldBeLight() && color != Color.parseColor("#ffe9b0"))
                mainActivity.setLightTabIcons();
            else
                mainActivity.setDarkTabIcons();
            mainActivity.changeFragmentsColor(color);
        }
    }

    public interface Colorable
    {
        void changeColor(int color);
    }
}
