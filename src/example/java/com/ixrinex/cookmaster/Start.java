/*
 * Runs MainActivity under Robolectric after Robo.freshApp and waits until the main grid's adapter
 * reports at least one category. It then prints three things from the live view tree: the action
 * bar title, each bottom tab with the selected one starred, and the title of every category cell.
 */
package com.ixrinex.cookmaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does here: the recipe server stand-in, then MainActivity under
 * Robolectric, and prints what the main screen shows once the categories have arrived.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Robo.freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.main_screen_grid);
        // Both checks are needed: the adapter may still be null before anything is bound, and an
        // empty adapter would print no categories.
        Robo.waitFor("categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        // The cast requires the action bar's custom view to be a TextView.
        System.out.println("Title: " + ((TextView) activity.getSupportActionBar().getCustomView()).getText());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.bottom_tabs_container);
        StringBuilder tabNames = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ImageView tab = (ImageView) tabs.getChildAt(i);
            // A selected tab gets a trailing "*", so two tabs with the first selected print as
            // "Tabs: [a*] [b]".
            tabNames.append(" [").append(tab.getContentDescription()).append(tab.isSelected() ? "*" : "").append("]");
        }
        System.out.println(tabNames);
        System.out.println("Categories:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates a fresh cell for every position, so the
            // printout does not depend on which cells the grid has laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            // Line breaks inside a title become spaces and the ends are trimmed, so "Main\ndishes
            // " prints as "Main dishes" on one line.
            System.out.println("  " + ((TextView) cell.findViewById(R.id.category_title)).getText().toString().replace('\n', ' ').trim());
        }
    }
}
