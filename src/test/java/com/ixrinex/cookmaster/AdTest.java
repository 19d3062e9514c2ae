/*
 * Exercises the full-screen house ad from a host activity. Showing the ad starts an ad screen
 * whose image, store link and close button report to a recorded callback. With the stub server
 * stopped, fetching the ad reports failure, and AdHelper paces ads over successive calls. Each
 * test starts from the state Robo.freshApp prepares, and the recorded event names make the
 * callback order checkable.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixrinex.cookmaster.ads.Ad;
import com.ixrinex.cookmaster.ads.AdActivity;
import com.ixrinex.cookmaster.ads.AdHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.RecipeServer;

/** The house ad. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Holds event names in the order the ad's callback fires them; showAd fills it and the
     * assertions read it.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The callback is set before show, so no event can be missed.
     */
    private Ad showAd() {
        Ad ad = new Ad(host, Ad.AdType.FULLSCREEN);
        ad.setAdCallback(new Ad.AdCallback() {
            @Override
            public void onShow() {
                calls.add("show");
            }

            @Override
            public void onDismiss() {
                calls.add("dismiss");
            }

            @Override
            public void onClick() {
                calls.add("click");
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });
        ad.show();
        return ad;
    }

    @Test
    public void theAdShowsItsImageOpensTheStoreAndCloses() {
        showAd();
        Intent[] started = new Intent[1];
        // The started intent is kept in a one-element array because the lambda can only capture
        // effectively final locals. waitFor polls until the ad asks to start its screen.
        Robo.waitFor("the ad", () -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("com.example.gardenplanner", started[0].getStringExtra("apppackage"));

        // Robolectric records a started activity without launching it, so the ad screen is built
        // here from the intent returned by Robo.parcelled.
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, Robo.parcelled(started[0])).setup().get();
        ImageView image = (ImageView) adActivity.findViewById(R.id.ad_image);
        // "show" is expected only once the image is loaded, so the test waits for it before
        // reading the bitmap.
        Robo.waitFor("the ad image", () -> calls.contains("show"));
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        image.performClick();
        Intent store = shadowOf(adActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.gardenplanner", store.getDataString());
        // Tapping the image must report a click, and no dismiss, while the store opens.
        assertEquals(List.of("show", "click"), calls);

        adActivity.findViewById(R.id.button_close).performClick();
        assertTrue(adActivity.isFinishing());
        assertEquals(List.of("show", "click", "dismiss"), calls);
    }

    @Test
    public void anAdThatCannotBeFetchedReportsFailure() {
        // With the stub server stopped the ad cannot be fetched, so failure is expected and no ad
        // screen may start.
        RecipeServer.stop();
        showAd();
        Robo.waitFor("the failure", () -> calls.contains("failure"));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void everySecondRecipeShowsAnAd() {
        // Starting from the fresh app state, the answers alternate false, true, so every second
        // call shows an ad.
        assertFalse(AdHelper.showAdd(host));
        assertTrue(AdHelper.showAdd(host));
        assertFalse(AdHelper.showAdd(host));
        assertTrue(AdHelper.showAdd(host));
    }
}
