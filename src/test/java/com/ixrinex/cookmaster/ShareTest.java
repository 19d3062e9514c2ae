/*
 * Checks the share dialog of RecipeActivity, and the ShareActivity that a paid recipe sends the
 * user to. shareDialog waits for the recipe to display before pressing the footer's share button,
 * because the footer is filled only then. Online, each network button must start an activity;
 * offline it must only show a toast. For the paid recipe r4 the test follows the round trip.
 * RecipeActivity finishes and starts ShareActivity, and failed or unfinished shares leave the
 * stored recipe locked. Success unlocks it, finishes ShareActivity and reopens the recipe.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.activities.ShareActivity;
import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.ixrinex.cookmaster.models.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a recipe, and a paid recipe that a share unlocks. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
        context = RuntimeEnvironment.getApplication();
    }

    private static View shareDialog(RecipeActivity activity) throws Exception {
        // Called for its wait: the footer and its share button are usable only once the recipe is
        // displayed.
        RecipeActivityTest.header(activity);
        RecipeActivityTest.footer(activity).findViewById(R.id.share).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void eachButtonStartsItsNetworksShare() throws Exception {
        RecipeActivity activity = RecipeActivityTest.open("r1");
        View dialog = shareDialog(activity);

        dialog.findViewById(R.id.shareOkButton).performClick();
        Intent ok = shadowOf(activity).getNextStartedActivity();
        // The first two networks share through a web page opened with ACTION_VIEW, and the recipe
        // name travels in the title query parameter.
        assertEquals(Intent.ACTION_VIEW, ok.getAction());
        assertEquals("connect.ok.ru", ok.getData().getHost());
        assertTrue(ok.getData().getQueryParameter("title").contains("Борщ"));

        dialog.findViewById(R.id.shareVkButton).performClick();
        Intent vk = shadowOf(activity).getNextStartedActivity();
        assertEquals("vk.com", vk.getData().getHost());

        // Facebook asks for its sign-in first
        dialog.findViewById(R.id.shareFbButton).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void offlineEachButtonReportsTheMissingConnection() throws Exception {
        RecipeActivity activity = RecipeActivityTest.open("r1");
        View dialog = shareDialog(activity);
        // The connection is cut after the dialog is open, so the check happens when a button is
        // pressed, not when the dialog is built.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        for (int button : new int[]{R.id.shareOkButton, R.id.shareFbButton, R.id.shareVkButton}) {
            // Reset so each assertion sees this button's toast and not one left by the previous
            // button.
            ShadowToast.reset();
            dialog.findViewById(button).performClick();
            assertEquals(context.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        }
        // None of the three buttons started anything while offline.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static boolean unlocked(Context context, String recipeId) {
        // Reads the unlock flag from the stored recipe row, the same row that success() updates.
        Recipe recipe = RecipeDbHelper.getHelper(context).getRuntimeRecipeDao().queryForEq("_id", recipeId).get(0);
        return recipe.isUnlocked();
    }

    @Test
    public void aPaidRecipeOpensOnlyAfterASuccessfulShare() throws Exception {
        RecipeActivity locked = RecipeActivityTest.open("r4");
        // A locked recipe closes itself once its data arrives and hands over to ShareActivity,
        // passing the id and name.
        Robo.waitFor("the recipe", locked::isFinishing);
        Intent shareIntent = shadowOf(locked).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals("r4", shareIntent.getStringExtra("recipeId"));
        assertEquals("Окрошка на кефире", shareIntent.getStringExtra("recipeName"));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        // the web shares and the Facebook sign-in never report success by themselves
        share.findViewById(R.id.shareOkButton).performClick();
        share.findViewById(R.id.shareVkButton).performClick();
        share.findViewById(R.id.shareFbButton).performClick();
        assertFalse(share.isFinishing());
        assertFalse(unlocked(context, "r4"));
        // Drains the started-activity queue so that the intent read after success() is the recipe
        // screen, not one of the earlier shares.
        while (shadowOf(share).getNextStartedActivity() != null) {
            // the three shares started
        }
        // fail and success are the results a share reports back; they are called directly here.
        share.fail("r4");
        assertEquals("Не удалось поделиться рецептом", ShadowToast.getTextOfLatestToast());
        assertFalse(unlocked(context, "r4"));

        // Success stores the unlock, finishes ShareActivity and starts RecipeActivity for the same
        // id.
        share.success("r4");
        assertTrue(unlocked(context, "r4"));
        assertTrue(share.isFinishing());
        Intent recipeIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), recipeIntent.getComponent().getClassName());
        assertEquals("r4", recipeIntent.getStringExtra("recipeId"));
        RecipeActivity unlockedRecipe = Robolectric.buildActivity(RecipeActivity.class, recipeIntent).setup().get();
        assertEquals("Окрошка на кефире", ((TextView) RecipeActivityTest.header(unlockedRecipe)
                .findViewById(R.id.recipe_title)).getText().toString());
        // Once unlocked, r4 displays normally instead of closing itself.
        assertFalse(unlockedRecipe.isFinishing());
    }
}
