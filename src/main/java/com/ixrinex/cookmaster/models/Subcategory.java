/*
 * Models a recipe subcategory that Gson reads from the server's JSON and ORMLite stores in a local
 * table, and loads the subcategories of one category. getSubcategories posts the category id to
 * the subcategory list endpoint when the device is online. It parses the "Items" array, tags and
 * caches each row, and hands back the list. When offline, or when the request fails, it reads the
 * cached rows for that category on a background task instead. In both paths the callback gets a
 * null exception, so callers cannot tell fresh data from cached data.
 */
package com.ixrinex.cookmaster.models;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixrinex.cookmaster.db.SubcategoryDbHelper;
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

import java.util.ArrayList;
import java.util.List;

public class Subcategory
{
    /**
     * Primary key, filled by Gson from the "_id" key, so createOrUpdate overwrites the cached row
     * of a subcategory already seen instead of adding a duplicate.
     */
    @DatabaseField(id = true) private String _id;
    @SerializedName("Name") @DatabaseField private String title = "";
    /**
     * Holds the path as the server sends it; getImageUrl adds the images prefix on each read.
     */
    @SerializedName("Image") @DatabaseField private String imageUrl = "";
    /**
     * Not set from the response body but from the requested category id, and it is the value the
     * offline query filters on.
     */
    @DatabaseField private String categoryId = "";

    public interface Callback
    {
        void onSubcategoriesReceived(Exception e, List<Subcategory> subcategories);
    }

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getImageUrl()
    {
        // For a stored "a.jpg" this returns the IMAGES prefix followed by "a.jpg"; with the empty
        // default it returns the bare prefix.
        return ApiManager.IMAGES + imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public static void getSubcategories(final Context context, final String categoryId, final Callback callback)
    {
        // The cast means context must be an Activity, or this throws ClassCastException before any
        // request is made.
        if (Utils.isOnline((Activity) context))
        {
            Ion.with(context)
                    .load(ApiManager.SUBCATEGORIES)
                    .addHeader("Accept", "application/json")
                    .setBodyParameter("Language", "ru-RU")
                    .setBodyParameter("Kind", categoryId)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>()
                    {
                        @Override
                        public void onCompleted(Exception e, JsonObject result)
                        {
                            if (e != null)
                            {
                                // Ошибка при получении списка подкатегорий
                                getSubcategoriesFromDb(context, categoryId, callback);
                            } else
                            {
                                SubcategoryDbHelper databaseHelper = SubcategoryDbHelper.getHelper(context);
                                RuntimeExceptionDao<Subcategory, Integer> subcategoryDao = databaseHelper.getRuntimeSubcategoryDao();
                                List<Subcategory> subcategories = new ArrayList<>();

                                Gson gson = new Gson();
                                // Gson returns null here when the response has no "Items" key, and
                                // the callback then gets an empty list.
                                JsonArray items = result.getAsJsonArray("Items");

                                if (items != null)
                                {
                                    for (JsonElement item : items)
                                    {
                                        Subcategory sub = gson.fromJson(item, Subcategory.class);
                                        // Must come before createOrUpdate so the cached row
                                        // carries the category that the offline lookup queries by.
                                        sub.setCategoryId(categoryId);
                                        subcategoryDao.createOrUpdate(sub); // Кеширование полученных данных
                                        subcategories.add(sub);
                                    }
                                }

                                // Список подкатегорий успешно получен
                                callback.onSubcategoriesReceived(null, subcategories);
                            }
                        }
                    });
        }
        else
        {
            getSubcategoriesFromDb(context, categoryId, callback);
        }
    }

    // Загружает подкатегории из локальной базы данных
    private static void getSubcategoriesFromDb(final Context context, final String categoryId, final Callback callback)
    {
        // The query runs in doInBackground, off the main thread, and onPostExecute delivers the
        // result on the main thread; with nothing cached for the category the list is empty.
        AsyncTask<Void, Void, List<Subcategory>> task = new AsyncTask<Void, Void, List<Subcategory>>()
        {
            @Override
            protected List<Subcategory> doInBackground(Void... voids)
            {
                SubcategoryDbHelper databaseHelper = SubcategoryDbHelper.getHelper(context);
                RuntimeExceptionDao<Subcategory, Integer> subcategoryDao = databaseHelper.getRuntimeSubcategoryDao();
                // SQLite matches column names case-insensitively, so this lowercase name finds the
                // column ORMLite made for categoryId.
                return subcategoryDao.queryForEq("categoryid", categoryId);
            }

            @Override
            protected void onPostExecute(List<Subcategory> subcategories)
            {
                callback.onSubcategoriesReceived(null, subcategories);
            }
        };
        task.execute();
    }

    @Override
    public String toString()
    {
        return "Subcategory{" +
                "_id='" + _id + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", categoryId='" + categoryId + '\'' +
                '}';
    }
}
