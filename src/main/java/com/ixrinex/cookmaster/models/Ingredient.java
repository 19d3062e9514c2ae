/*
 * One ingredient, handled in three forms: parsed from the server's JSON, stored through ORMLite in
 * the recipe database, and passed between screens as a Parcelable. getIngredients asks the server
 * for the whole list, hands it to the callback first and then writes each row on a background
 * thread. When the request fails, it reads every stored row on a background thread and delivers
 * those instead.
 */
package com.ixrinex.cookmaster.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.ixrinex.cookmaster.utils.ApiManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * An ingredient as the server names it, stored in the recipe database. Keyed by the server's _id,
 * so saving it again overwrites its row.
 */
public class Ingredient implements Parcelable {
    @DatabaseField(id = true)
    private String _id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;

    public interface IngredientCallback {
        void onIngredientsReceived(List<Ingredient> ingredients);
    }

    /**
     * ORMLite needs a no-argument constructor to build rows when querying.
     */
    public Ingredient() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void save(Context context) {
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<Ingredient, Integer> dao = helper.getRuntimeIngredientsDao();
        dao.createOrUpdate(this);
    }

    /**
     * Expects an _id string, a Name object with a ru-RU string and an Image string. Gson's get
     * returns null for a missing key, so an absent field throws a NullPointerException. For
     * example, {"_id":"x","Name":{"ru-RU":"n"},"Image":"u"} yields an ingredient with id x and
     * name n.
     */
    static Ingredient parseIngredient(JsonObject jsonIngredient) {
        Ingredient ingredient = new Ingredient();
        ingredient.set_id(jsonIngredient.get("_id").getAsString());
        ingredient.setName(jsonIngredient.get("Name").getAsJsonObject().get("ru-RU").getAsString());
        ingredient.setImage(jsonIngredient.get("Image").getAsString());
        return ingredient;
    }

    /**
     * Fetches every ingredient from the server and caches it. A request error falls back to the
     * stored rows.
     */
    public static void getIngredients(final Context context, final IngredientCallback callback) {
        Ion.with(context).load(ApiManager.INGREDIENTS)
                .addHeader("Accept", "application/json")
                .setBodyParameter("Language", "ru-RU").asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e != null) {
                            e.printStackTrace();
                            // Only request errors take this path, and on a first run the stored
                            // rows may be empty.
                            getIngredientsFromDb(context, callback);
                        } else {
                            final List<Ingredient> ingredients = new ArrayList<>();
                            JsonArray array = jsonObject.getAsJsonArray("Items");
                            // A reply without Items gives an empty list rather than the stored
                            // rows.
                            if (array != null) {
                                for (JsonElement element : array) {
                                    ingredients.add(parseIngredient(element.getAsJsonObject()));
                                }
                            }
                            // The callback gets its list before any saving, so the screen does not
                            // wait for database writes. The background task then iterates this
                            // same list object.
                            callback.onIngredientsReceived(ingredients);
                            // Runs one createOrUpdate per ingredient off the main thread.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    for (Ingredient ingredient : ingredients) {
                                        ingredient.save(context);
                                    }
                                    return null;
                                }
                            }.execute();
                        }
                    }
                });
    }

    private static void getIngredientsFromDb(final Context context, final IngredientCallback callback) {
        new AsyncTask<Void, Void, List<Ingredient>>() {
            @Override
            protected List<Ingredient> doInBackground(Void... params) {
                // Returns every stored row, unsorted.
                return RecipeDbHelper.getHelper(context).getRuntimeIngredientsDao().queryForAll();
            }

            @Override
            protected void onPostExecute(List<Ingredient> ingredients) {
                callback.onIngredientsReceived(ingredients);
            }
        }.execute();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order _id, name, image must match the reads in the Parcel constructor.
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(image);
    }

    protected Ingredient(Parcel in) {
        _id = in.readString();
        name = in.readString();
        image = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the ingredients that RecipesAfterSearchActivity reads with
     * getParcelableArrayExtra.
     */
    public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
        public Ingredient createFromParcel(Parcel source) {
            return new Ingredient(source);
        }

        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };
}
