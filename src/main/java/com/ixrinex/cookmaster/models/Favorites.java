/*
 * Treats favorites as Recipe rows in the recipe database whose isfavorite column is true, not as a
 * separate table. Marking and unmarking flip that flag and upsert the row on the calling thread,
 * so unmarked recipes stay stored. Reading queries the flag on a background task and returns the
 * result through Callback.
 */
package com.ixrinex.cookmaster.models;

import android.content.Context;
import android.os.AsyncTask;

import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class Favorites {

    public interface Callback {
        public void onFavoritesReceived(List<Recipe> recipes);
    }

    /**
     * A null recipe is ignored, and the helper is closed after the write.
     */
    public static void saveFavorite(final Context context, Recipe recipe) {
        if (recipe != null) {
            RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
            RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();
            recipe.setFavorite(true);
            dao.createOrUpdate(recipe);
            helper.close();
        }
    }

    public static void deleteFavorite(final Context context, List<Recipe> recipes) {
        if (recipes != null) {
            RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
            RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();
            for (Recipe recipe : recipes) {
                recipe.setFavorite(false);
                dao.createOrUpdate(recipe);
            }
        }

    }

    public static void getAllFavorites(Context context, final Callback callback) {


       final RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
       final RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();
       AsyncTask<Void, Void, List<Recipe>> task = new AsyncTask<Void, Void, List<Recipe>>() {
            @Override
            protected List<Recipe> doInBackground(Void... params) {
                // The column name "isfavorite" must match the one Recipe maps its favorite flag
                // to.
                return dao.queryForEq("isfavorite", true);
            }

            @Override
            protected void onPostExecute(List<Recipe> recipes) {
                super.onPostExecute(recipes);
                callback.onFavoritesReceived(recipes);
            }
        };
        task.execute();

    }

}
