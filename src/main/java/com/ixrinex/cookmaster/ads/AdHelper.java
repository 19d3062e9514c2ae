/*
 * Decides whether to show an ad by keeping a call counter in private shared preferences, which
 * persist between runs.
 */
package com.ixrinex.cookmaster.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdHelper {

    public static final int THROUGH_HOW_MANY_RECIPES_SHOW_ADS = 2;

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("add_helper", Context.MODE_PRIVATE);
    }

    /**
     * Each call adds one to the stored count. When the count reaches
     * THROUGH_HOW_MANY_RECIPES_SHOW_ADS, it is reset to 0 and true is returned. With 2, successive
     * calls give false, true, false, true.
     */
    public static boolean showAdd(Context context) {

        boolean showAdd = false;

        int adTimes = getSharedPreferences(context).getInt("ad_times", 0);

        getSharedPreferences(context).edit()
                .putInt("ad_times", ++adTimes)
                .commit();

        if (adTimes == THROUGH_HOW_MANY_RECIPES_SHOW_ADS) {

            getSharedPreferences(context).edit()
                    .putInt("ad_times", 0).commit();

            showAdd = true;
        }

        return showAdd;
    }

}
