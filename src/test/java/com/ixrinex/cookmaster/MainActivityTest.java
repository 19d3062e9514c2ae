package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.RecipeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
    }

    @Test
    public void startShowsTitleTabsAndCategories() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("Cook Master", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.main_screen_grid);
        Robo.waitFor("categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        Robo.waitFor("push token", () -> server.tokens().size() == 1);
    }
}
