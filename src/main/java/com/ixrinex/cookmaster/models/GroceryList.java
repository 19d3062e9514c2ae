/*
 * Models grocery lists and their ingredients as two ORMLite tables, where each Ingredient row
 * holds a foreign key to its list. There are two kinds of list: one flagged isMyList that collects
 * single ingredients, and lists tied to a recipe by recipeId that are rebuilt whenever that
 * recipe's ingredients are added again. Static operations run their database work on an AsyncTask
 * and notify a callback in onPostExecute, while instance save/delete and
 * Ingredient.setBought/delete write on the calling thread. Each list keeps its ingredients both in
 * the persisted collection and in a cached copy sorted with unbought items first for display.
 */
package com.ixrinex.cookmaster.models;

import android.content.Context;
import android.os.AsyncTask;

import com.ixrinex.cookmaster.db.GroceryListDbHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroceryList {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String name = "";

    /**
     * Empty for the isMyList list. For recipe lists it is the key used to find and replace the
     * previous list of the same recipe.
     */
    @DatabaseField
    private String recipeId = "";

    @DatabaseField
    private String recipeName = "";

    /**
     * Eager, so a list read from the database already holds its ingredient rows.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 3)
    private Collection<Ingredient> ingredients = new ArrayList<>();

    /**
     * Not a database column, so it is null after loading and rebuilt on first use. It is sorted
     * only when built, and entries appended later are not re-sorted.
     */
    private ArrayList<Ingredient> ingredientList;

    @DatabaseField
    private boolean isMyList = false;

    public GroceryList() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public Collection<Ingredient> getIngredients() {
        return ingredients;
    }

    /**
     * The sorted copy is made from the argument, while the collection itself is stored in its
     * given order.
     */
    public void setIngredients(Collection<Ingredient> ingredients) {
        ingredientList = new ArrayList<>(ingredients);
        sortIngredients(ingredientList);
        this.ingredients = ingredients;
    }

    public void addIngredient(Ingredient ingredient) {

        if (ingredients == null) {
            ingredients = new ArrayList<>();
        }

        // The copy is built before the add, so that the ingredient is added to it once.
        if (ingredientList == null) {
            ingredientList = new ArrayList<>(ingredients);
        }

        ingredients.add(ingredient);
        // Appended at the end of the cached copy whatever its bought state, so the ordering holds
        // only until the next rebuild.
        ingredientList.add(ingredient);
    }

    public boolean isMyList() {
        return isMyList;
    }

    public List<Ingredient> getIngredientList() {
        if(ingredientList == null) {
            ingredientList = new ArrayList<>(ingredients);
            sortIngredients(ingredientList);
        }
        return ingredientList;
    }

    public void setMyList(boolean myList) {
        isMyList = myList;
    }

    /**
     * Finds the first list flagged ismylist, or creates one, then adds the ingredient unless one
     * with the same _id is already in it, and saves both rows.
     */
    public static void addIngredientToMyGroceryList(Context context, final Ingredient ingredient, final IngredientsAddedCallback callback) {

        GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
        final RuntimeExceptionDao<Ingredient, Integer> ingredientsDao = helper.getRuntimeGroceryIngredientsDao();
        final RuntimeExceptionDao<GroceryList, Integer> groceryListDao = helper.getRuntimeGroceryListDao();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                QueryBuilder<GroceryList, Integer> queryBuilder = groceryListDao.queryBuilder();

                GroceryList groceryList = null;

                try {
                    // If the query fails the error is only logged and groceryList stays null, so a
                    // new list is created below.
                    groceryList = queryBuilder.where().eq("ismylist", true).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (groceryList == null) {
                    groceryList = new GroceryList();
                    groceryList.setMyList(true);
                    // The fixed label is only for display. The list is found by its ismylist flag,
                    // not by name.
                    groceryList.setRecipeName("МОЙ СПИСОК");
                }

                boolean addNew = true;

                if (groceryList.getIngredients() != null) {
                    for (Ingredient ing : groceryList.getIngredients()) {
                        if (ing.get_id() == ingredient.get_id()) {
                            addNew = false;
                            break;
                        }
                    }
                }

                if (addNew) groceryList.addIngredient(ingredient);

                // The list is saved before the ingredient so that a new list already has its
                // generated _id when the ingredient's foreign key is written.
                groceryListDao.createOrUpdate(groceryList);

                ingredient.setGroceryList(groceryList);
                ingredientsDao.createOrUpdate(ingredient);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onIngredientsAdded();
            }
        };
        task.execute();
    }

    /**
     * Replaces any list for this recipe: rows whose recipeid equals the recipe's _id are deleted,
     * then a new list holding the given ingredients is inserted, and each ingredient is linked to
     * it and upserted.
     */
    public static void addIngredientsFromRecipe(Context context, final Recipe recipe,
                                                final List<Ingredient> ingredients,
                                                final IngredientsAddedCallback callback) {

        GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
        final RuntimeExceptionDao<Ingredient, Integer> ingredientsDao = helper.getRuntimeGroceryIngredientsDao();
        final RuntimeExceptionDao<GroceryList, Integer> groceryListDao = helper.getRuntimeGroceryListDao();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                DeleteBuilder<GroceryList, Integer> builder = groceryListDao.deleteBuilder();

                try {
                    builder.where().eq("recipeid", recipe.get_id());
                    builder.delete();
                    groceryListDao.delete(builder.prepare());

                } catch (SQLException e) {
                    // A failed delete is only logged and the new list is still inserted, so the
                    // earlier list would then remain beside it.
                    e.printStackTrace();
                }


                GroceryList groceryList = new GroceryList();
                groceryList.setRecipeName(recipe.getTitle());
                groceryList.setRecipeId(recipe.get_id());
                groceryList.setIngredients(ingredients);

                groceryListDao.createOrUpdate(groceryList);

                // Ingredients are linked only after the list insert, which assigns the id their
                // foreign key points to.
                for (Ingredient ingredient : ingredients) {
                    ingredient.setGroceryList(groceryList);
                    ingredientsDao.createOrUpdate(ingredient);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onIngredientsAdded();
            }
        };
        task.execute();
    }

    /**
     * Deletes each given ingredient row wherever it belongs, then drops every list left with no
     * ingredients, including the isMyList one.
     */
    public static void removeIngredientsFromMyGroceryList(final Context context,
                                                          final List<Ingredient> ingredients,
                                                          final OnIngredientDeleted callback) {
        GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
        final RuntimeExceptionDao<GroceryList, Integer> groceryListDao = helper.getRuntimeGroceryListDao();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Ingredient ingredient : ingredients) {
                    ingredient.delete(context);
                }

                // Lists are re-read after the deletions, so their eager collections already
                // reflect the removed rows.
                List<GroceryList> groceryLists = groceryListDao.queryForAll();

                for (GroceryList groceryList : groceryLists) {
                    if (groceryList.getIngredients().size() == 0) {
                        groceryListDao.delete(groceryList);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                callback.onIngredientDeleted();
            }
        };
        task.execute();
    }

    /**
     * Upserts only the list row on the calling thread. A list with _id 0 is inserted and gets a
     * generated id.
     */
    public void save(Context context) {
        GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
        RuntimeExceptionDao<GroceryList, Integer> dao = helper.getRuntimeGroceryListDao();
        dao.createOrUpdate(this);
    }

    /**
     * Removes only the list row by its id; this call does not delete its ingredient rows.
     */
    public void delete(Context context) {
        GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
        RuntimeExceptionDao<GroceryList, Integer> dao = helper.getRuntimeGroceryListDao();
        dao.delete(this);
    }

    public static void getLists(Context context, final Callback callack) {
        GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
        final RuntimeExceptionDao<GroceryList, Integer> dao = helper.getRuntimeGroceryListDao();
        final QueryBuilder<GroceryList, Integer> builder = dao.queryBuilder();
        AsyncTask<Void, Void, List<GroceryList>> task =
                new AsyncTask<Void, Void, List<GroceryList>>() {
                    @Override
                    protected List<GroceryList> doInBackground(Void... params) {
                        List<GroceryList> lists = null;
                        try {
                            // Descending order on ismylist puts the isMyList list (true) ahead of
                            // recipe lists. A query failure yields an empty list instead of null.
                            lists = builder.orderBy("ismylist", false).query();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            lists = new ArrayList<GroceryList>();
                        }
                        return lists;
                    }

                    @Override
                    protected void onPostExecute(List<GroceryList> groceryLists) {
                        callack.onListsReceived(groceryLists);
                    }
                };
        task.execute();
    }

    /**
     * Orders unbought before bought and treats two items in the same state as equal. Since
     * Collections.sort is stable, each group keeps its prior order, e.g. [bought A, unbought B,
     * bought C] becomes [B, A, C].
     */
    private void sortIngredients(List<Ingredient> ingredients) {
        Collections.sort(ingredients, new Comparator<Ingredient>() {
            @Override
            public int compare(Ingredient lhs, Ingredient rhs) {
                int result = 0;
                if (!lhs.isBought() || !rhs.isBought()) {
                    if (lhs.isBought() && !rhs.isBought()) {
                        result = 1;
                    } else if (!lhs.isBought() && rhs.isBought()) {
                        result = -1;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Only onListsReceived is called in this class.
     */
    public interface Callback {
        public void onRecipeSaved();

        public void onListsReceived(List<GroceryList> lists);
    }

    public interface IngredientsAddedCallback {
        public void onIngredientsAdded();
    }

    public interface OnIngredientDeleted {
        public void onIngredientDeleted();
    }

    /**
     * An ingredient row in the grocery database, owned by one GroceryList through the groceryList
     * foreign key.
     */
    public static class Ingredient {

        @DatabaseField(generatedId = true)
        private int _id;

        @DatabaseField
        private String title = "";

        @DatabaseField
        private String quantity;

        @DatabaseField
        private String quantityType = "";

        @DatabaseField
        private boolean isBought = false;

        /**
         * Auto-refresh loads the owning list whenever an ingredient is read.
         */
        @DatabaseField(foreign = true, foreignAutoRefresh = true)
        private GroceryList groceryList;

        public Ingredient() {
        }

        public Ingredient(String title, String quantity, String quantityType) {
            this.title = title;
            this.quantity = quantity;
            this.quantityType = quantityType;
        }

        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        /**
         * Joins amount and unit with a space, e.g. "200" and "g" give "200 g"; a null quantity
         * prints as "null".
         */
        public String getQuantityText() {
            return getQuantity() + " " + getQuantityType();
        }

        public boolean isBought() {
            return isBought;
        }

        /**
         * Writes the new state at once on the calling thread. The owning list's cached sorted copy
         * is not re-sorted.
         */
        public void setBought(Context context, boolean bought) {
            isBought = bought;
            GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
            RuntimeExceptionDao<Ingredient, Integer> dao = helper.getRuntimeGroceryIngredientsDao();
            dao.createOrUpdate(this);
        }

        public void setGroceryList(GroceryList groceryList) {
            this.groceryList = groceryList;
        }

        public void delete(Context context) {
            GroceryListDbHelper helper = GroceryListDbHelper.getHelper(context);
            RuntimeExceptionDao<Ingredient, Integer> dao = helper.getRuntimeGroceryIngredientsDao();
            dao.delete(this);
        }
    }

}
