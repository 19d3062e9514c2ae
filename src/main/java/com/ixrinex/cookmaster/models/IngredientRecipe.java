/*
 * One row of the link table between Recipe and Ingredient, saved through the recipe database's
 * IngredientRecipe DAO.
 */
package com.ixrinex.cookmaster.models;

import android.content.Context;

import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;

/**
 * Joins a recipe to one of its ingredients.
 */
public class IngredientRecipe {
    /**
     * A new instance has _id 0, so createOrUpdate inserts it and then sets the generated id.
     * Saving the same pair through a second instance adds another row.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * Foreign columns store only the referenced object's id, so the recipe and ingredient are
     * saved on their own.
     */
    @DatabaseField(foreign = true)
    private Recipe recipe;
    @DatabaseField(foreign = true)
    private Ingredient ingredient;

    public IngredientRecipe() {
    }

    public IngredientRecipe(Recipe recipe, Ingredient ingredient) {
        this.recipe = recipe;
        this.ingredient = ingredient;
    }

    public void save(Context context) {
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<IngredientRecipe, Integer> dao = helper.getRuntimeIngredientRecipesDao();
        dao.createOrUpdate(this);
    }
}
