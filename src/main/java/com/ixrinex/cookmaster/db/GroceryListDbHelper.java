package com.ixrinex.cookmaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrinex.cookmaster.models.GroceryList;
import com.ixrinex.cookmaster.models.GroceryList.Ingredient;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens grocery_list.db, which holds the GroceryList and GroceryList.Ingredient tables. Ingredient
 * here is the nested class, not the models.Ingredient kept by RecipeDbHelper.
 */
public class GroceryListDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "grocery_list.db";
    /**
     * Raising this makes onUpgrade drop both tables and recreate them empty, so all grocery lists
     * are lost.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<GroceryList, Integer> groceryListDao = null;
    private Dao<Ingredient, Integer> groceryIngreditentDao = null;
    private RuntimeExceptionDao<GroceryList, Integer> runtimeGroceryListDao = null;
    private RuntimeExceptionDao<Ingredient, Integer> runtimeGroceryIngredientsDao = null;

    /**
     * Shared helper instance.
     */
    private static GroceryListDbHelper helper = null;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private GroceryListDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, creating it on first use, and counts each request.
     */
    public static synchronized GroceryListDbHelper getHelper(Context context) {
        // The check runs under the class lock, so concurrent first calls create one instance.
        // Later calls ignore the passed context.
        if (helper == null) {
            helper = new GroceryListDbHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, GroceryList.class);
            TableUtils.createTable(connectionSource, GroceryList.Ingredient.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(GroceryListDbHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, GroceryList.class, true);
            TableUtils.dropTable(connectionSource, GroceryList.Ingredient.class, true);

            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(GroceryListDbHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the GroceryList class. It will
     * create it or just give the cached value.
     */
    public Dao<GroceryList, Integer> getGroceryListDao() throws SQLException {
        if (groceryListDao == null) {
            groceryListDao = getDao(GroceryList.class);
        }
        return groceryListDao;
    }

    /**
     * This reaches the same table as getGroceryListDao, but failures arrive as unchecked
     * RuntimeException instead of SQLException.
     */
    public RuntimeExceptionDao<GroceryList, Integer> getRuntimeGroceryListDao() {
        if (runtimeGroceryListDao == null) {
            runtimeGroceryListDao = getRuntimeExceptionDao(GroceryList.class);
        }
        return runtimeGroceryListDao;
    }

    public Dao<Ingredient, Integer> getGroceryIngreditentDao() throws SQLException {
        if (groceryIngreditentDao == null) {
            groceryIngreditentDao = getDao(GroceryList.Ingredient.class);
        }
        return groceryIngreditentDao;
    }

    public RuntimeExceptionDao<Ingredient, Integer> getRuntimeGroceryIngredientsDao() {
        if (runtimeGroceryIngredientsDao == null) {
            runtimeGroceryIngredientsDao = getRuntimeExceptionDao(GroceryList.Ingredient.class);
        }
        return runtimeGroceryIngredientsDao;
    }


    /**
     * Close the database connections and clear any cached DAOs, once each getHelper call has had
     * its close. Until then the other users keep working with their DAOs.
     */
    @Override
    public void close() {
        if (usageCounter.decrementAndGet() > 0) {
            return;
        }
        super.close();
        runtimeGroceryListDao = null;
        groceryListDao = null;
        runtimeGroceryIngredientsDao = null;
        groceryIngreditentDao = null;
        // Clearing the shared reference makes the next getHelper call build a fresh helper instead
        // of returning this closed one.
        helper = null;
    }

    /**
     * Does nothing when no helper exists. Like close, it closes the helper only for its last user,
     * and once closed the reference is cleared, so a later call does not close again.
     */
    public static void closeHelper() {
        if (helper != null) {
            helper.close();
        }
    }

}
