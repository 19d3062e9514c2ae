/*
 * Runs the recipe SQLite database through ORMLite: it creates six entity tables, rebuilds them
 * when the schema version changes, and hands out one cached DAO per entity in both a checked and
 * an unchecked form. Callers normally get a shared instance from getHelper, which adds one to
 * usageCounter, and each caller must call close once. The connections close only when that count
 * falls back to zero, and helper is then cleared so the next getHelper builds a fresh instance.
 * Instances made with the public constructor skip the counter and close on their first close call.
 */
package com.ixrinex.cookmaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrinex.cookmaster.models.Ingredient;
import com.ixrinex.cookmaster.models.IngredientRecipe;
import com.ixrinex.cookmaster.models.Note;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.models.Recipe.CookingProcessStep;
import com.ixrinex.cookmaster.models.Recipe.RecipeIngredient;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database helper class used to manage the creation and upgrading of the recipe database. This class also provides
 * the DAOs for its tables.
 */
public class RecipeDbHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    public static final String DATABASE_NAME = "recipe";
    // database schema version
    private static final int DATABASE_VERSION = 1;

    // cached DAO objects for the tables of this database
    private Dao<Recipe, Integer> recipeDao = null;
    /**
     * Each Dao field is filled by its getter on first request and cleared by close. Each
     * RuntimeExceptionDao field below pairs with one of these and turns SQLException into an
     * unchecked exception.
     */
    private Dao<CookingProcessStep, Integer> stepDao = null;
    private Dao<RecipeIngredient, Integer> recipeIngredientsDao = null;
    private Dao<Ingredient, Integer> ingredientsDao = null;
    private Dao<IngredientRecipe, Integer> ingredientRecipesDao = null;
    private Dao<Note, Integer> notesDao = null;
    private RuntimeExceptionDao<Recipe, Integer> runtimeRecipeDao = null;
    private RuntimeExceptionDao<CookingProcessStep, Integer> runtimeStepsDao = null;
    private RuntimeExceptionDao<RecipeIngredient, Integer> runtimeRecipeIngredientsDao = null;
    private RuntimeExceptionDao<Ingredient, Integer> runtimeIngredientsDao = null;
    private RuntimeExceptionDao<IngredientRecipe, Integer> runtimeIngredientRecipesDao = null;
    private RuntimeExceptionDao<Note, Integer> runtimeNotesDao = null;

    /**
     * Shared helper instance.
     */
    private static RecipeDbHelper helper = null;
    /**
     * Static, so it spans all instances, but close only decrements it for the shared instance; it
     * counts getHelper calls not yet matched by a close.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Public, so code can bypass getHelper; such an instance is not counted, and its close shuts
     * it down at once.
     */
    public RecipeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, creating it on first use, and counts each request.
     */
    public static synchronized RecipeDbHelper getHelper(Context context) {
        // Class-level synchronization means two threads calling at the same moment still end up
        // with a single shared instance.
        if (helper == null) {
            helper = new RecipeDbHelper(context);
        }
        // Every call counts, the first one included; for example, three getHelper calls leave the
        // counter at 3, so three close calls are needed before the database shuts.
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Tables are created in this order; if one fails, the rest are skipped and the error
            // is only printed, so onCreate returns normally with some tables missing.
            TableUtils.createTable(connectionSource, Recipe.class);
            TableUtils.createTable(connectionSource, CookingProcessStep.class);
            TableUtils.createTable(connectionSource, RecipeIngredient.class);
            TableUtils.createTable(connectionSource, Ingredient.class);
            TableUtils.createTable(connectionSource, IngredientRecipe.class);
            TableUtils.createTable(connectionSource, Note.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(RecipeDbHelper.class.getName(), "onUpgrade");
            // Every table is dropped with ignoreErrors true, so a missing table does not stop the
            // rebuild; all stored rows are lost whatever oldVersion and newVersion are.
            TableUtils.dropTable(connectionSource, Recipe.class, true);
            TableUtils.dropTable(connectionSource, CookingProcessStep.class, true);
            TableUtils.dropTable(connectionSource, RecipeIngredient.class, true);
            TableUtils.dropTable(connectionSource, Ingredient.class, true);
            TableUtils.dropTable(connectionSource, IngredientRecipe.class, true);
            TableUtils.dropTable(connectionSource, Note.class, true);

            // Recreates the empty tables; failures here are printed by onCreate rather than
            // reaching the catch below.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(RecipeDbHelper.class.getName(), "Can't drop databases", e);
            // onUpgrade cannot throw the checked SQLException, so it is rethrown as unchecked
            // after logging.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Recipe class. It will
     * create it or just give the cached value.
     */
    public Dao<Recipe, Integer> getRecipeDao() throws SQLException {
        if (recipeDao == null) {
            // getDao builds the DAO or returns one ORMLite already holds; keeping it in the field
            // lets later calls skip the lookup until close clears it.
            recipeDao = getDao(Recipe.class);
        }
        return recipeDao;
    }

    public RuntimeExceptionDao<Recipe, Integer> getRuntimeRecipeDao() {
        if (runtimeRecipeDao == null) {
            // Cached apart from recipeDao, so the checked and unchecked forms each do their own
            // first lookup.
            runtimeRecipeDao = getRuntimeExceptionDao(Recipe.class);
        }
        return runtimeRecipeDao;
    }

    public Dao<CookingProcessStep, Integer> getStepDao() throws SQLException {
        if (stepDao == null) {
            stepDao = getDao(CookingProcessStep.class);
        }
        return stepDao;
    }

    public RuntimeExceptionDao<CookingProcessStep, Integer> getRuntimeStepsDao() {
        if (runtimeStepsDao == null) {
            runtimeStepsDao = getRuntimeExceptionDao(CookingProcessStep.class);
        }
        return runtimeStepsDao;
    }

    public Dao<RecipeIngredient, Integer> getRecipeIngredientsDao() throws SQLException {
        if (recipeIngredientsDao == null) {
            recipeIngredientsDao = getDao(RecipeIngredient.class);
        }
        return recipeIngredientsDao;
    }

    public RuntimeExceptionDao<RecipeIngredient, Integer> getRuntimeRecipeIngredientsDao() {
        if (runtimeRecipeIngredientsDao == null) {
            runtimeRecipeIngredientsDao = getRuntimeExceptionDao(RecipeIngredient.class);
        }
        return runtimeRecipeIngredientsDao;
    }

    public Dao<Note, Integer> getNotesDao() throws SQLException {
        if (notesDao == null) {
            notesDao = getDao(Note.class);
        }
        return notesDao;
    }

    public RuntimeExceptionDao<Note, Integer> getRuntimeNotesDao() {
        if (runtimeNotesDao == null) {
            runtimeNotesDao = getRuntimeExceptionDao(Note.class);
        }
        return runtimeNotesDao;
    }

    public Dao<Ingredient, Integer> getIngredientsDao() throws SQLException {
        if (ingredientsDao == null) {
            ingredientsDao = getDao(Ingredient.class);
        }
        return ingredientsDao;
    }

    public RuntimeExceptionDao<Ingredient, Integer> getRuntimeIngredientsDao() {
        if (runtimeIngredientsDao == null) {
            runtimeIngredientsDao = getRuntimeExceptionDao(Ingredient.class);
        }
        return runtimeIngredientsDao;
    }

    public Dao<IngredientRecipe, Integer> getIngredientRecipesDao() throws SQLException {
        if (ingredientRecipesDao == null) {
            ingredientRecipesDao = getDao(IngredientRecipe.class);
        }
        return ingredientRecipesDao;
    }

    public RuntimeExceptionDao<IngredientRecipe, Integer> getRuntimeIngredientRecipesDao() {
        if (runtimeIngredientRecipesDao == null) {
            runtimeIngredientRecipesDao = getRuntimeExceptionDao(IngredientRecipe.class);
        }
        return runtimeIngredientRecipesDao;
    }

    /**
     * Close the database connections and clear any cached DAOs. The shared helper closes once each
     * getHelper call has had its close; until then the other users keep working with their DAOs.
     */
    @Override
    public void close() {
        // For the shared instance, the counter is decremented and the method returns while users
        // remain; for example, a counter of 2 drops to 1 and nothing closes, while the next close
        // takes it to 0 and goes on. The && short-circuit leaves the counter untouched for
        // constructor-built instances.
        if (this == helper && usageCounter.decrementAndGet() > 0) {
            return;
        }
        // The connections close before the fields are cleared. Clearing helper makes the next
        // getHelper call create a new instance; an instance built with the constructor leaves the
        // shared one alone.
        super.close();
        runtimeRecipeDao = null;
        recipeDao = null;
        runtimeStepsDao = null;
        stepDao = null;
        runtimeRecipeIngredientsDao = null;
        recipeIngredientsDao = null;
        runtimeIngredientsDao = null;
        ingredientsDao = null;
        runtimeIngredientRecipesDao = null;
        ingredientRecipesDao = null;
        runtimeNotesDao = null;
        notesDao = null;
        // Only the shared instance clears helper, so closing a separately constructed instance
        // cannot drop the reference other callers rely on.
        if (this == helper) {
            helper = null;
        }
    }
}
