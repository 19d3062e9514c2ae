/*
 * Holds a recipe as both a Gson-parsed network record and an ORMLite row in table recipe, with its
 * ingredient quantities and cooking steps as nested row types that point back to it. The static
 * fetchers ask the server first through Ion and fall back to the local database when the request
 * fails or yields nothing. Successful results are written to the database, children first and then
 * the recipe, before the Callback hears of them. Recipe.save merges the locally kept values from
 * any stored row before writing, so a refresh from the server keeps them. All three types also
 * travel in Android Parcels, written and read in one fixed field order.
 */
package com.ixrinex.cookmaster.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.ixrinex.cookmaster.utils.ApiManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "recipe")
public class Recipe implements Parcelable {
    /**
     * Has no SerializedName, so Gson fills it from the JSON key _id by field name; it is the
     * table's primary key, and every update and lookup below filters on it.
     */
    @DatabaseField(id = true)
    private String _id;
    /**
     * Kept only locally: save copies it from the stored row, so a fresh server copy never resets
     * it.
     */
    @DatabaseField
    private boolean isFavorite;
    @DatabaseField(columnName = "title")
    @SerializedName("Name")
    private String title;
    @DatabaseField
    @SerializedName("Image")
    private String image;
    @DatabaseField
    @SerializedName("Duration")
    private int minutesToCook;
    @DatabaseField
    @SerializedName("Ratio")
    private float rating;
    @DatabaseField
    @SerializedName("Paid")
    private boolean withAdditionalCharge = false;
    /**
     * Set through setUnlockedById or copied by save from the stored row; Gson fills it only if the
     * JSON has a key with this field name.
     */
    @DatabaseField
    private boolean unlocked = false;
    /**
     * Filled by getRecipesForSubcategory, not by the server response; save replaces it with any
     * non-empty stored value.
     */
    @DatabaseField
    private String subcategoryId = "";
    @DatabaseField
    @SerializedName("Consumers")
    private int consumers = 1;
    @DatabaseField
    private String firstSimilar = "";
    @DatabaseField
    private String secondSimilar = "";
    /**
     * Loaded eagerly whenever a recipe row is queried. The initializer leaves an empty list for
     * Gson-built recipes whose JSON lacks this key, which is what the save loops iterate over.
     */
    @ForeignCollectionField(maxEagerLevel = 3, eager = true)
    private Collection<RecipeIngredient> recipeIngredients = new ArrayList<>();
    @ForeignCollectionField(maxEagerLevel = 2, eager = true)
    private Collection<CookingProcessStep> cookingSteps = new ArrayList<>();
    /**
     * Stored as note_id; foreignAutoRefresh loads the whole note when the recipe is read. It is
     * not carried through Parcels.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private Note note;

    /**
     * Reads what writeToParcel writes, in the same order. The note is not carried, since a note's
     * own Parcel carries its recipe.
     */
    protected Recipe(Parcel in) {
        _id = in.readString();
        image = in.readString();
        rating = in.readFloat();
        firstSimilar = in.readString();
        secondSimilar = in.readString();
        isFavorite = in.readByte() != 0;
        title = in.readString();
        minutesToCook = in.readInt();
        consumers = in.readInt();
        withAdditionalCharge = in.readByte() != 0;
        unlocked = in.readByte() != 0;
        subcategoryId = in.readString();
        recipeIngredients = in.createTypedArrayList(RecipeIngredient.CREATOR);
        cookingSteps = in.createTypedArrayList(CookingProcessStep.CREATOR);
    }

    /**
     * Needed by ORMLite and Gson to build instances; field initializers still run, so both
     * collections start as empty lists.
     */
    public Recipe() {
        // empty
    }

    /**
     * Writes true into the unlocked column of the row whose _id matches, without loading the
     * recipe. If no row matches, nothing changes; SQL errors are only printed.
     */
    public static void setUnlockedById(final Context context, String recipeId) {
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();

        UpdateBuilder<Recipe, Integer> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.where().eq("_id", recipeId);
            updateBuilder.updateColumnValue("unlocked", true);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the results of the fetchers: list queries answer through onRecipesReceived and
     * single-recipe queries through onRecipeReceived. Either may be given null when the database
     * read fails or, for a single recipe, finds no row.
     */
    public interface Callback {
        void onRecipesReceived(List<Recipe> recipeList);

        void onRecipeReceived(Recipe recipe);
    }

    /**
     * Posts the ru-RU language tag and the subcategory id to the recipes endpoint. On a network
     * error or an empty Items list it answers from the database instead, sorted by rating.
     */
    public static void getRecipesForSubcategory(final Context context, final String subcategoryId, final Callback callback) {
        Ion.with(context).load(ApiManager.RECIPES_IN_SUBCATEGORY)
                .addHeader("Accept", "application/json")
                .setBodyParameter("Language", "ru-RU")
                .setBodyParameter("Category", subcategoryId).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e != null) {
                            e.printStackTrace();
                            getRecipesBySubcategoryFromDb(context, subcategoryId, callback);
                        } else {
                            final List<Recipe> recipes = parseRecipes(context, jsonObject);
                            if (recipes.size() == 0) {
                                getRecipesBySubcategoryFromDb(context, subcategoryId, callback);
                            } else {
                                for (Recipe recipe : recipes) {
                                    // The list response carries no subcategory, so each recipe is
                                    // tagged with the requested one before saving; this is the
                                    // value the database fallback later filters on.
                                    recipe.setSubcategoryId(subcategoryId);
                                    // Children get their back-reference set before saving, so
                                    // their recipe_id column points at this recipe. The recipe
                                    // itself is saved last, and its save merges the stored
                                    // favorite, unlocked and note values into the object the
                                    // callback receives.
                                    for (RecipeIngredient recipeIngredient : recipe.getRecipeIngredients()) {
                                        recipeIngredient.setRecipe(recipe);
                                        recipeIngredient.save(context);
                                    }
                                    for (CookingProcessStep step : recipe.getCookingSteps()) {
                                        step.setRecipe(recipe);
                                        step.save(context);
                                    }
                                    recipe.save(context);
                                }

                                callback.onRecipesReceived(recipes);
                            }
                        }
                    }
                });
    }

    /**
     * Turns each element of the Items array into a Recipe with Gson, so only fields mapped by name
     * or SerializedName are filled. Returns an empty list when Items is missing and null when the
     * response object itself is null.
     */
    public static List<Recipe> parseRecipes(Context context, JsonObject jsonObject) {
        if (jsonObject == null) return null;

        List<Recipe> recipes = new ArrayList<>();

        Gson gson = new Gson();
        JsonArray array = jsonObject.getAsJsonArray("Items");
        if (array != null) {
            Iterator<JsonElement> iterator = array.iterator();
            while (iterator.hasNext()) {
                JsonElement element = iterator.next();

                Recipe recipe = gson.fromJson(element, Recipe.class);

                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * Reads one recipe from the Item object: Gson fills the scalar fields, then ingredients and
     * steps are parsed separately and replace both collections. Returns null for a null response
     * or when Item is absent.
     */
    private static Recipe parseRecipe(Context context, JsonObject jsonObject) {
        if (jsonObject == null || jsonObject.isJsonNull()) return null;

        Recipe recipe = null;

        Gson gson = new Gson();
        JsonElement element = jsonObject.getAsJsonObject("Item");

        if (element != null) {
            recipe = gson.fromJson(element, Recipe.class);
            recipe.setRecipeIngredients(parseIngredients(context, gson, element));
            recipe.setCookingSteps(parseSteps(gson, element));
        }

        return recipe;
    }

    /**
     * Maps each element of Steps with Gson through the SerializedName keys of CookingProcessStep.
     * An element that raises JsonSyntaxException is skipped and the rest are kept; a missing Steps
     * array yields an empty list.
     */
    private static ArrayList<CookingProcessStep> parseSteps(Gson gson, JsonElement element) {
        ArrayList<CookingProcessStep> steps = new ArrayList<>();
        JsonArray stepsArray = element.getAsJsonObject().getAsJsonArray("Steps");
        if (stepsArray != null) {
            for (JsonElement recipeStepElement : stepsArray) {
                try {
                    CookingProcessStep step = gson.fromJson(recipeStepElement.getAsJsonObject(), CookingProcessStep.class);
                    steps.add(step);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return steps;
    }

    /**
     * Each element is expected to hold an Ingredient object, a Quantity object whose Abbreviation
     * has a ru-RU string, and a Value. Elements that raise JsonSyntaxException or
     * UnsupportedOperationException are skipped; a missing Ingredients array yields an empty list.
     */
    private static ArrayList<RecipeIngredient> parseIngredients(Context context, Gson gson, JsonElement element) {
        ArrayList<RecipeIngredient> recipeIngredientArrayList = new ArrayList<>();
        JsonArray ingredientsArray = element.getAsJsonObject().getAsJsonArray("Ingredients");
        if (ingredientsArray != null) {
            for (JsonElement recipeIngredientElement : ingredientsArray) {
                try {
                    JsonObject jsonIngredient = recipeIngredientElement.getAsJsonObject().getAsJsonObject("Ingredient");
                    Ingredient ingredient = Ingredient.parseIngredient(jsonIngredient);
                    // The ingredient is stored before the quantity is read, so it stays stored
                    // even if this element is then skipped; storing it first also gives the
                    // RecipeIngredient's foreign reference a row to point at.
                    ingredient.save(context);

                    JsonObject quantityObject = recipeIngredientElement.getAsJsonObject().getAsJsonObject("Quantity");
                    RecipeIngredient recipeIngredient = new RecipeIngredient();
                    recipeIngredient.setQuantityType(quantityObject.getAsJsonObject().get("Abbreviation").getAsJsonObject().get("ru-RU").getAsString());
                    // The quantity is kept as the Value string, not a number; a Value of 1.5 is
                    // stored as the text 1.5.
                    recipeIngredient.setQuantity(recipeIngredientElement.getAsJsonObject().get("Value").getAsString());
                    recipeIngredient.setIngredient(ingredient);

                    recipeIngredientArrayList.add(recipeIngredient);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        }
        return recipeIngredientArrayList;
    }

    /**
     * Fetches one recipe by appending id to the recipe endpoint. Parsing and saving run in an
     * AsyncTask; if the request fails or no Item comes back, the recipe is read from the database
     * instead.
     */
    public static void getRecipeById(final Context context, final String id, final Callback callback) {
        Ion.with(context).load(ApiManager.RECIPE + id)
                .addHeader("Accept", "application/json")
                .setBodyParameter("Language", "ru-RU").asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject jsonObject) {
                        if (e != null) {
                            e.printStackTrace();
                            getRecipeByIdFromDb(context, id, callback);
                        } else {
                            new AsyncTask<Void, Void, Recipe>() {
                                @Override
                                protected Recipe doInBackground(Void... params) {
                                    Recipe recipe = parseRecipe(context, jsonObject);
                                    if (recipe == null) {
                                        return null;
                                    } else {
                                        // Parsed children carry no stored ids, so saving them
                                        // would add rows beside the old ones. The recipe's
                                        // existing steps and ingredient quantities are therefore
                                        // deleted first, leaving the table with only the fresh
                                        // set.
                                        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
                                        try {
                                            Dao<CookingProcessStep, Integer> stepsDao = helper.getStepDao();
                                            List<CookingProcessStep> list = stepsDao.queryForEq("recipe_id", recipe.get_id());
                                            for (CookingProcessStep step : list) {
                                                stepsDao.delete(step);
                                            }
                                            Dao<RecipeIngredient, Integer> recipeIngredentsDao = helper.getRecipeIngredientsDao();
                                            List<RecipeIngredient> recipeIngredients = recipeIngredentsDao.queryForEq("recipe_id", recipe.get_id());
                                            for (RecipeIngredient recipeIngredient : recipeIngredients) {
                                                recipeIngredentsDao.delete(recipeIngredient);
                                            }
                                        } catch (SQLException sqlException) {
                                            sqlException.printStackTrace();
                                        }


                                        if (recipe.getRecipeIngredients() != null) {
                                            for (RecipeIngredient in : recipe.getRecipeIngredients()) {
                                                in.setRecipe(recipe);
                                                in.save(context);
                                                // Also records an IngredientRecipe link for each
                                                // ingredient, pairing this recipe with that
                                                // ingredient.
                                                IngredientRecipe ingr = new IngredientRecipe(recipe, in.getIngredient());
                                                ingr.save(context);
                                            }
                                        }

                                        if (recipe.getCookingSteps() != null) {
                                            for (CookingProcessStep step : recipe.getCookingSteps()) {
                                                step.setRecipe(recipe);
                                                step.save(context);
                                            }
                                        }

                                        // save returns this same object after merging in the
                                        // stored favorite, unlocked, subcategory and note, and
                                        // that object is what onPostExecute hands on.
                                        return recipe.save(context);
                                    }
                                }

                                @Override
                                protected void onPostExecute(Recipe recipe) {
                                    // A null result means parsing found no Item, so the database
                                    // copy is tried. onPostExecute runs on the main thread, so
                                    // that fallback query runs there too.
                                    if (recipe == null) {
                                        getRecipeByIdFromDb(context, id, callback);
                                    } else {
                                        callback.onRecipeReceived(recipe);
                                    }
                                }
                            }.execute();
                        }
                    }
                });
    }

    /**
     * Runs on the caller's thread. Ingredient quantities are queried by recipe_id and replace the
     * eager collection. When no row matches, queryForFirst gives null, the setter call throws
     * NullPointerException, and the callback receives null.
     */
    private static void getRecipeByIdFromDb(Context context, String id, Callback callback) {
        RecipeDbHelper helper = new RecipeDbHelper(context);
        RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();
        RuntimeExceptionDao<RecipeIngredient, Integer> recipeIngredientsDao = helper.getRuntimeRecipeIngredientsDao();
        QueryBuilder<Recipe, Integer> queryBuilder = dao.queryBuilder();

        try {
            Recipe recipe = queryBuilder.where().eq("_id", id).queryForFirst();
            List<RecipeIngredient> recipeIngredients = recipeIngredientsDao.queryForEq("recipe_id", id);
            recipe.setRecipeIngredients(recipeIngredients);
            callback.onRecipeReceived(recipe);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onRecipeReceived(null);
        } catch (NullPointerException e) {
            callback.onRecipeReceived(null);
        }
    }

    /**
     * Queries the recipes of one subcategory in descending rating order (for example 4.8, then
     * 4.2, then 3.9) on a background thread. On SQLException the callback receives null rather
     * than an empty list.
     */
    private static void getRecipesBySubcategoryFromDb(Context context, final String subcategoryId, final Callback callback) {
        RecipeDbHelper helper = new RecipeDbHelper(context);
        RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();

        final QueryBuilder<Recipe, Integer> queryBuilder = dao.queryBuilder();

        new AsyncTask<Void, Void, List<Recipe>>() {
            @Override
            protected List<Recipe> doInBackground(Void... params) {
                List<Recipe> recipes = null;
                try {
                    recipes = queryBuilder.orderBy("rating", false).where().eq("subcategoryId", subcategoryId).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return recipes;
            }

            @Override
            protected void onPostExecute(List<Recipe> recipes) {
                callback.onRecipesReceived(recipes);
            }
        }.execute();
    }

    /**
     * Works like getRecipesForSubcategory but sends no Category parameter and runs its saves in a
     * background AsyncTask. Recipes are not tagged with a subcategory here, so save keeps any
     * non-empty subcategory already stored for them.
     */
    public static void getAllRecipes(final Context context, final Callback callback) {
        Ion.with(context).load(ApiManager.RECIPES_IN_SUBCATEGORY)
                .addHeader("Accept", "application/json")
                .setBodyParameter("Language", "ru-RU").asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e != null) {
                            e.printStackTrace();
                            getAllRecipesFromDb(context, callback);
                        } else {
                            final List<Recipe> recipes = parseRecipes(context, jsonObject);

                            if (recipes.size() == 0) {
                                getAllRecipesFromDb(context, callback);
                            } else {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        for (Recipe recipe : recipes) {
                                            for (RecipeIngredient recipeIngredient : recipe.getRecipeIngredients()) {
                                                recipeIngredient.setRecipe(recipe);
                                                recipeIngredient.save(context);
                                            }
                                            for (CookingProcessStep step : recipe.getCookingSteps()) {
                                                step.setRecipe(recipe);
                                                step.save(context);
                                            }
                                            recipe.save(context);
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        callback.onRecipesReceived(recipes);
                                    }
                                }.execute();
                            }
                        }
                    }
                });
    }

    /**
     * Reads every stored recipe sorted by title in ascending order in a background AsyncTask, then
     * delivers the list on the main thread; the list is null on SQLException.
     */
    public static void getAllRecipesFromDb(Context context, final Callback callback) {
        RecipeDbHelper helper = new RecipeDbHelper(context);
        RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();

        final QueryBuilder<Recipe, Integer> queryBuilder = dao.queryBuilder();

        AsyncTask<Void, Void, List<Recipe>> task = new AsyncTask<Void, Void, List<Recipe>>() {
            @Override
            protected List<Recipe> doInBackground(Void... params) {
                List<Recipe> recipes = null;
                try {
                    recipes = queryBuilder.orderBy("title", true).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return recipes;
            }

            @Override
            protected void onPostExecute(List<Recipe> recipes) {
                callback.onRecipesReceived(recipes);
            }
        };

        task.execute();
    }

    /**
     * Picks up to two random recipes from the same subcategory, excluding recipeId. For example, a
     * subcategory holding only the current recipe and one other yields a single result. A null
     * context answers null at once, before any database work.
     */
    public static void getSimilarRecipesFromDb(Context context, final String subcategoryId,
                                               final String recipeId, final Callback callback) {
        if (context == null) {
            callback.onRecipesReceived(null);
            return;
        }

        RecipeDbHelper helper = new RecipeDbHelper(context);
        RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();

        final QueryBuilder<Recipe, Integer> queryBuilder = dao.queryBuilder();

        new AsyncTask<Void, Void, List<Recipe>>() {
            @Override
            protected List<Recipe> doInBackground(Void... params) {
                List<Recipe> recipes = null;
                try {
                    recipes = queryBuilder.orderByRaw("RANDOM()").limit(2L).where()
                            .eq("subcategoryId", subcategoryId).and().not().eq("_id", recipeId).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return recipes;
            }

            @Override
            protected void onPostExecute(List<Recipe> recipes) {
                callback.onRecipesReceived(recipes);
            }
        }.execute();
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored file name with ApiManager.IMAGES in front, so setImage(getImage()) would
     * add the prefix twice.
     */
    public String getImage() {
        return ApiManager.IMAGES + image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getMinutesToCook() {
        return minutesToCook;
    }

    public void setMinutesToCook(int minutesToCook) {
        this.minutesToCook = minutesToCook;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Formats with two decimals in the default locale: 4.5f gives 4.50, or 4,50 where the locale
     * uses a decimal comma.
     */
    public String getFormattedRating() {
        return String.format("%.2f", rating);
    }

    public boolean isWithAdditionalCharge() {
        return withAdditionalCharge;
    }

    public void setWithAdditionalCharge(boolean withAdditionalCharge) {
        this.withAdditionalCharge = withAdditionalCharge;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * For a recipe read from the database this is the eager foreign collection, not an ArrayList;
     * writeToParcel copies it into an ArrayList before writing.
     */
    public Collection<RecipeIngredient> getRecipeIngredients() {
        return recipeIngredients;
    }

    void setRecipeIngredients(Collection<RecipeIngredient> recipeIngredients) {
        this.recipeIngredients = recipeIngredients;
    }

    public Collection<CookingProcessStep> getCookingSteps() {
        return cookingSteps;
    }

    void setCookingSteps(Collection<CookingProcessStep> cookingSteps) {
        this.cookingSteps = cookingSteps;
    }

    public int getConsumers() {
        return consumers;
    }

    public void setConsumers(int consumers) {
        this.consumers = consumers;
    }

    public String getFirstSimilar() {
        return firstSimilar;
    }

    public void setFirstSimilar(String firstSimilar) {
        this.firstSimilar = firstSimilar;
    }

    public String getSecondSimilar() {
        return secondSimilar;
    }

    public void setSecondSimilar(String secondSimilar) {
        this.secondSimilar = secondSimilar;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Note getNote() {
        return note;
    }

    /**
     * Sets the field and immediately writes the note into the note_id column of the row with this
     * _id; if that row does not exist yet, only the field changes. save calls this to carry a
     * stored note over.
     */
    public void setNote(Context context, Note note) {
        this.note = note;
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<Recipe, Integer> dao = helper.getRuntimeRecipeDao();

        UpdateBuilder<Recipe, Integer> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.where().eq("_id", this.get_id());
            updateBuilder.updateColumnValue("note_id", note);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies favorite, unlocked, a non-empty subcategory and the note from any stored row with the
     * same _id onto this object, then inserts or updates the row. For example, if the stored row
     * has favorite true and subcategory 12, an incoming copy with favorite false and an empty
     * subcategory is saved with favorite true and subcategory 12. A failed lookup is printed, and
     * the write still happens.
     */
    public Recipe save(Context context) {
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<Recipe, Integer> recipeDao = helper.getRuntimeRecipeDao();
        QueryBuilder<Recipe, Integer> queryBuilder = recipeDao.queryBuilder();
        try {
            Recipe recipe = queryBuilder.where().eq("_id", this.get_id()).queryForFirst();
            if (recipe != null) {
                this.setFavorite(recipe.isFavorite());
                this.setUnlocked(recipe.isUnlocked());
                if (!TextUtils.isEmpty(recipe.getSubcategoryId())) {
                    this.setSubcategoryId(recipe.getSubcategoryId());
                }
                if (recipe.getNote() != null) {
                    this.setNote(context, recipe.getNote());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        recipeDao.createOrUpdate(this);
        return this;
    }

    /**
     * Represents one ingredient line of a recipe: a quantity string and unit abbreviation plus the
     * Ingredient, linked to its recipe by the recipe foreign column. The Parcel form leaves out
     * the recipe back-reference, so it is null after unparcelling.
     */
    public static class RecipeIngredient implements Parcelable {
        @DatabaseField(foreign = true, foreignAutoRefresh = true)
        private Recipe recipe;
        /**
         * Generated by the database; parsed lines keep the default 0 until saved.
         */
        @DatabaseField(generatedId = true)
        private int _id;
        @DatabaseField
        private String quantityType;
        @DatabaseField
        private String quantity;
        @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
        private Ingredient ingredient;

        public RecipeIngredient() {
            // empty
        }

        /**
         * Reads in the same order as writeToParcel below; the ingredient is rebuilt with
         * Ingredient's class loader.
         */
        protected RecipeIngredient(Parcel in) {
            _id = in.readInt();
            ingredient = in.readParcelable(Ingredient.class.getClassLoader());
            quantityType = in.readString();
            quantity = in.readString();
        }

        public static final Creator<RecipeIngredient> CREATOR = new Creator<RecipeIngredient>() {
            @Override
            public RecipeIngredient createFromParcel(Parcel in) {
                return new RecipeIngredient(in);
            }

            @Override
            public RecipeIngredient[] newArray(int size) {
                return new RecipeIngredient[size];
            }
        };

        /**
         * Inserts or updates keyed on the generated _id; the recipe field must be set beforehand
         * for the row to belong to a recipe.
         */
        public void save(Context context) {
            RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
            RuntimeExceptionDao<RecipeIngredient, Integer> recipeIngredientsDao = helper.getRuntimeRecipeIngredientsDao();
            recipeIngredientsDao.createOrUpdate(this);
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getQuantityType() {
            return quantityType;
        }

        public void setQuantityType(String quantityType) {
            this.quantityType = quantityType;
        }

        public Ingredient getIngredient() {
            return ingredient;
        }

        public void setIngredient(Ingredient ingredient) {
            this.ingredient = ingredient;
        }

        public Recipe getRecipe() {
            return recipe;
        }

        public void setRecipe(Recipe recipe) {
            this.recipe = recipe;
        }

        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(_id);
            dest.writeParcelable(ingredient, flags);
            dest.writeString(quantityType);
            dest.writeString(quantity);
        }
    }

    /**
     * Represents one cooking step, filled by Gson from Name, Image, Description and Duration and
     * tied to its recipe through the recipe foreign column. As with RecipeIngredient, the Parcel
     * form omits the recipe reference.
     */
    public static class CookingProcessStep implements Parcelable {
        @DatabaseField(generatedId = true)
        private int _id;
        @DatabaseField(foreign = true, foreignAutoRefresh = true)
        private Recipe recipe;
        @DatabaseField
        @SerializedName("Name")
        private String title;
        @DatabaseField
        @SerializedName("Image")
        private String imageUrl;
        @DatabaseField
        @SerializedName("Description")
        private String text;
        @DatabaseField
        @SerializedName("Duration")
        private int minutesToCook;

        public CookingProcessStep() {
            // empty
        }

        protected CookingProcessStep(Parcel in) {
            _id = in.readInt();
            title = in.readString();
            imageUrl = in.readString();
            text = in.readString();
            minutesToCook = in.readInt();
        }

        public static final Creator<CookingProcessStep> CREATOR = new Creator<CookingProcessStep>() {
            @Override
            public CookingProcessStep createFromParcel(Parcel in) {
                return new CookingProcessStep(in);
            }

            @Override
            public CookingProcessStep[] newArray(int size) {
                return new CookingProcessStep[size];
            }
        };

        /**
         * Inserts or updates keyed on _id. Callers set the recipe first, and getRecipeById deletes
         * the old steps so fresh ones do not pile up beside them.
         */
        public void save(Context context) {
            RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
            RuntimeExceptionDao<CookingProcessStep, Integer> stepsDao = helper.getRuntimeStepsDao();
            stepsDao.createOrUpdate(this);
        }

        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public Recipe getRecipe() {
            return recipe;
        }

        public void setRecipe(Recipe recipe) {
            this.recipe = recipe;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Adds the ApiManager.IMAGES prefix on read, like Recipe.getImage.
         */
        public String getImageUrl() {
            return ApiManager.IMAGES + imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getMinutesToCook() {
            return minutesToCook;
        }

        public void setMinutesToCook(int minutesToCook) {
            this.minutesToCook = minutesToCook;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(_id);
            dest.writeString(title);
            dest.writeString(imageUrl);
            dest.writeString(text);
            dest.writeInt(minutesToCook);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans travel as single bytes, 1 for true and 0 for false. The collections are copied into
     * ArrayLists because writeTypedList takes a List, and the note is not written. Any change to
     * this order must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(image);
        dest.writeFloat(rating);
        dest.writeString(firstSimilar);
        dest.writeString(secondSimilar);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(title);
        dest.writeInt(minutesToCook);
        dest.writeInt(consumers);
        dest.writeByte((byte) (withAdditionalCharge ? 1 : 0));
        dest.writeByte((byte) (unlocked ? 1 : 0));
        dest.writeString(subcategoryId);
        dest.writeTypedList(new ArrayList<>(recipeIngredients));
        dest.writeTypedList(new ArrayList<>(cookingSteps));
    }

    /**
     * Rebuilds recipes through the Parcel constructor, which reads the fields back in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {

        public Recipe createFromParcel(Parcel pc) {
            return new Recipe(pc);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
}
