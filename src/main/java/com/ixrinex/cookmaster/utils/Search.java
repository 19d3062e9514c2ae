/*
 * Every search starts from search(), which sets the JSON Accept header and the ru-RU Language
 * parameter. Each public method then adds its own body parameters and attaches recipesCallback,
 * which turns the reply into recipes through Recipe.parseRecipes.
 */
package com.ixrinex.cookmaster.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixrinex.cookmaster.models.Ingredient;
import com.ixrinex.cookmaster.models.Recipe;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.List;

/**
 * Searches recipes on the server. A failed request delivers null to onRecipesReceived.
 */
public class Search {

    public static void searchRecipesByName(Context context, String name, Recipe.Callback callback) {
        search(context, ApiManager.SEARCH_BY_NAME).setBodyParameter("Name", name)
                .asJsonObject().setCallback(recipesCallback(context, callback));
    }

    public static void searchRecipesByTime(Context context, int minutes, Recipe.Callback callback) {
        // Minutes are sent as a decimal string, so 45 goes as "45".
        search(context, ApiManager.SEARCH_BY_TIME).setBodyParameter("Duration", String.valueOf(minutes))
                .asJsonObject().setCallback(recipesCallback(context, callback));
    }

    /**
     * Each ingredient id goes as its own "Ingredients" parameter.
     */
    public static void searchRecipesByIngredients(Context context, List<Ingredient> ingredients, Recipe.Callback callback) {
        Builders.Any.U request = search(context, ApiManager.SEARCH_BY_INGREDIENTS);
        // An empty list sends only the Language parameter.
        for (Ingredient ingredient : ingredients) {
            request.setBodyParameter("Ingredients", ingredient.get_id());
        }
        request.asJsonObject().setCallback(recipesCallback(context, callback));
    }

    private static Builders.Any.U search(Context context, String url) {
        return Ion.with(context).load(url)
                .addHeader("Accept", "application/json")
                .setBodyParameter("Language", "ru-RU");
    }

    private static FutureCallback<JsonObject> recipesCallback(final Context context, final Recipe.Callback callback) {
        return new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e != null) {
                    e.printStackTrace();
                    // Callers get null, which they must tell apart from an empty result list.
                    callback.onRecipesReceived(null);
                } else {
                    callback.onRecipesReceived(Recipe.parseRecipes(context, jsonObject));
                }
            }
        };
    }
}
