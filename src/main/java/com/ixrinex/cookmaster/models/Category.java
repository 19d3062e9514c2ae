/*
 * Provides category data to the app through one asynchronous entry point, reading either a JSON
 * web request or a local ORMLite table. getCategories picks the source: the local table when
 * fromBaseOnly is set or the device is offline, otherwise an Ion request whose "Items" array Gson
 * turns into Category objects. A successful network result goes to the caller first and is then
 * written to the table in the background, so later offline calls can read it back. Local reads run
 * on an AsyncTask and reach the caller in onPostExecute.
 */
package com.ixrinex.cookmaster.models;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrinex.cookmaster.db.CategoryDbHelper;
import com.ixrinex.cookmaster.utils.ApiManager;
import com.ixrinex.cookmaster.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Category {

    /**
     * Primary key supplied by the data source rather than generated, so createOrUpdate replaces an
     * existing row with the same id. Gson fills it from a JSON key named "_id", and it stays ""
     * when that key is absent.
     */
    @DatabaseField(id = true)
    private String _id = "";

    @SerializedName("Name")
    @DatabaseField
    private String title = "";

    @SerializedName("Image")
    @DatabaseField
    private String imageUrl = "";

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        // Adds the image base to the stored path on each read, e.g. stored "a.jpg" becomes
        // ApiManager.IMAGES + "a.jpg". Passing this result back to setImageUrl would add the
        // prefix twice.
        return ApiManager.IMAGES + imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Upserts every category on a background task and reports nothing back. Rows the server no
     * longer returns stay in the table.
     */
    private static void saveCategories(Context context, final List<Category> categories) {
        final CategoryDbHelper helper = new CategoryDbHelper(context);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                RuntimeExceptionDao<Category, Integer> dao = helper.getRuntimeCategoryDao();
                for (Category category : categories) {
                    dao.createOrUpdate(category);
                }

                return null;
            }
        };
        task.execute();
    }

    public interface Callback {

        void onCategoriesReceived(Exception e, List<Category> categories);

    }

    public static void getCategories(final Context context, boolean fromBaseOnly,
                                     final Callback callback) {
        if (fromBaseOnly) {
            getCategoriesFromDb(context, callback);
        } else {
            // The context is cast to Activity here, so callers asking for network data must pass
            // an Activity.
            if (Utils.isOnline((Activity) context)) {
                Ion.with(context)
                        .load(ApiManager.CATEGORIES)
                        .addHeader("Accept", "application/json")
                        .setBodyParameter("Language", "ru-RU")
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject jsonObject) {
                                // A failed request is not reported: the caller gets the cached
                                // rows instead, and the network error is dropped.
                                if (e != null) {
                                    getCategoriesFromDb(context, callback);
                                } else {
                                    Log.e("Json", jsonObject.toString());
                                    final List<Category> categories = new ArrayList<>();
                                    Gson gson = new Gson();
                                    // A response without an "Items" array yields an empty list
                                    // rather than an error.
                                    JsonArray array = jsonObject.getAsJsonArray("Items");
                                    if (array != null) {
                                        for (JsonElement elem : array) {
                                            Category category = gson.fromJson(elem, Category.class);
                                            categories.add(category);
                                        }
                                    }

                                    // The callback runs before the save starts, and the save is
                                    // asynchronous, so an immediate local read may not yet see
                                    // these rows.
                                    callback.onCategoriesReceived(null, categories);
                                    saveCategories(context, categories);
                                }
                            }
                        });
            } else {
                getCategoriesFromDb(context, callback);
            }
        }

    }

    /**
     * Reads all stored rows on a background thread. If the query throws, categories stays null and
     * the exception is passed along with it, so callers must handle a null list.
     */
    private static void getCategoriesFromDb(final Context context, final Callback callback) {
        final CategoryDbHelper helper = new CategoryDbHelper(context);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            private List<Category> categories;
            private Exception exception;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    categories = helper.getCategoryDao().queryForAll();
                } catch (SQLException e) {
                    exception = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onCategoriesReceived(exception, categories);
            }
        };
        task.execute();
    }

    @Override
    public String toString() {
        return "Category{" +
                "_id=" + _id +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

}
