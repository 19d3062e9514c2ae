/*
 * Walks through notes. Simple notes are added, edited and deleted from the main activity's notes
 * tab. A note added from a recipe's header must show on the second notes page with the recipe's
 * title and reopen from that recipe. Activities started by clicks are recorded rather than
 * launched, so follow checks each intent's target and builds the next activity from it, and
 * notesPage reloads and waits after every change.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.AddANoteActivity;
import com.ixrinex.cookmaster.activities.EditANoteActivity;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.fragments.GenericNotesFragment;
import com.ixrinex.cookmaster.models.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Simple notes and notes for recipes. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
    }

    /**
     * Reloads the notes as the notes tab does on resume, and waits until page 0 (simple notes) or
     * 1 (notes for recipes) shows these texts.
     */
    private static ListAdapter notesPage(ActivityController<MainActivity> main, int page, String... texts) {
        // Pausing and resuming the activity reloads the notes without rebuilding it.
        main.pause().resume();
        // Page fragments are found by the tag a FragmentPagerAdapter gives them:
        // "android:switcher:" plus the pager id and the page index.
        GenericNotesFragment fragment = (GenericNotesFragment) main.get().notesFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.notesViewPager + ":" + page);
        Robo.waitFor(List.of(texts).toString(), () -> texts(fragment.getListAdapter()).equals(List.of(texts)));
        return fragment.getListAdapter();
    }

    private static List<String> texts(ListAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(rowText(adapter, i, R.id.generic_note_text));
        }
        // Returning null for a missing adapter keeps a wait for no notes from passing before the
        // first load, since null never equals an empty list.
        return adapter == null ? null : texts;
    }

    private static String rowText(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static <T extends android.app.Activity> T follow(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void addEditAndDeleteASimpleNote() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_notes).performClick();
        // The first page must be empty before any note exists.
        notesPage(main, 0);

        shadowOf(main.get()).clickMenuItem(R.id.add_a_note);
        AddANoteActivity add = follow(shadowOf(main.get()).getNextStartedActivity(), AddANoteActivity.class);
        // Pressing done with an empty text must keep the screen open.
        shadowOf(add).clickMenuItem(R.id.done);
        assertFalse("an empty note is not saved", add.isFinishing());
        ((EditText) add.findViewById(R.id.add_a_note_fragment)).setText("Купить соль");
        shadowOf(add).clickMenuItem(R.id.done);
        assertTrue(add.isFinishing());

        notesPage(main, 0, "Купить соль");
        // A simple note must not appear among the notes for recipes.
        notesPage(main, 1);

        // The same fragment instance serves the later taps, since pause and resume keep the
        // fragments.
        GenericNotesFragment page = (GenericNotesFragment) main.get().notesFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.notesViewPager + ":0");
        page.getListView().performItemClick(null, 0, 0);
        EditANoteActivity edit = follow(shadowOf(main.get()).getNextStartedActivity(), EditANoteActivity.class);
        EditText text = (EditText) edit.findViewById(R.id.edit_a_note_et);
        assertEquals("Купить соль", text.getText().toString());
        text.setText("Купить соль и перец");
        shadowOf(edit).clickMenuItem(R.id.ok);
        assertTrue(edit.isFinishing());
        notesPage(main, 0, "Купить соль и перец");

        page.getListView().performItemClick(null, 0, 0);
        EditANoteActivity delete = follow(shadowOf(main.get()).getNextStartedActivity(), EditANoteActivity.class);
        // Deleting from the edit screen must leave page 0 empty after the reload.
        shadowOf(delete).clickMenuItem(R.id.delete);
        notesPage(main, 0);
    }

    @Test
    public void aRecipesNoteListsWithTheRecipeAndOpensFromIt() throws Exception {
        RecipeActivity recipe = RecipeActivityTest.open("r1");
        View addANote = RecipeActivityTest.header(recipe).findViewById(R.id.add_a_note_btn);
        addANote.performClick();
        // The intent goes through Robo.parcelled. The recipe read back must keep its title,
        // minutes to cook, consumers, ingredients and steps.
        Intent intent = Robo.parcelled(shadowOf(recipe).getNextStartedActivity());
        Recipe passed = intent.getParcelableExtra("recipe");
        assertEquals("Борщ 90 2", passed.getTitle() + " " + passed.getMinutesToCook() + " " + passed.getConsumers());
        List<String> parts = new ArrayList<>();
        for (Recipe.RecipeIngredient part : passed.getRecipeIngredients()) {
            parts.add(part.getIngredient().getName() + " " + part.getQuantity());
        }
        for (Recipe.CookingProcessStep step : passed.getCookingSteps()) {
            parts.add(step.getTitle());
        }
        assertEquals(List.of("Свёкла 300", "Капуста 200", "Картофель 2", "Говядина 0.5", "Бульон", "Овощи"), parts);
        AddANoteActivity add = follow(intent, AddANoteActivity.class);
        ((EditText) add.findViewById(R.id.add_a_note_fragment)).setText("Меньше соли");
        shadowOf(add).clickMenuItem(R.id.done);
        assertTrue(add.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Page 0 must stay empty, since the recipe's note belongs only on page 1.
        notesPage(main, 0);
        ListAdapter notes = notesPage(main, 1, "Меньше соли");
        // The row also shows the title of the recipe the note belongs to.
        assertEquals("Борщ", rowText(notes, 0, R.id.recipe_note_title));

        RecipeActivity again = RecipeActivityTest.open("r1");
        // With a note already stored for r1, the same button must open the edit screen with that
        // note's text instead of the add screen.
        RecipeActivityTest.header(again).findViewById(R.id.add_a_note_btn).performClick();
        EditANoteActivity edit = follow(shadowOf(again).getNextStartedActivity(), EditANoteActivity.class);
        assertEquals("Меньше соли", ((EditText) edit.findViewById(R.id.edit_a_note_et)).getText().toString());
    }
}
