/*
 * ORMLite open helper for categories.db. onCreate makes the Category table on first open and
 * onUpgrade drops and rebuilds it. The two getters each create their DAO on first call and cache
 * it until close. Callers choose between the checked-exception Dao and the RuntimeExceptionDao,
 * both over the same table.
 */
package com.ixrinex.cookmaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrinex.cookmaster.models.Category;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens categories.db, which holds only the Category table. Category builds a helper for each
 * read and write, so the constructor is public.
 */
public class CategoryDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "categories.db";
    /**
     * Raising this drops and recreates the Category table, which loses all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<Category, Integer> categoryDao = null;
    private RuntimeExceptionDao<Category, Integer> runtimeCategoryDao = null;

    public CategoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure is only printed, so the database still opens without the table.
            TableUtils.createTable(connectionSource, Category.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(CategoryDbHelper.class.getName(), "onUpgrade");
            // ignoreErrors is true, so a missing table does not abort the upgrade.
            TableUtils.dropTable(connectionSource, Category.class, true);

            // Rebuilding through onCreate keeps one table definition for both first creation and
            // upgrade.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(CategoryDbHelper.class.getName(), "Can't drop databases", e);
            // Unlike onCreate, a failure here is rethrown, so the database open fails instead of
            // going on half-upgraded.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Category class. It will
     * create it or just give the cached value.
     */
    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            // The cache lives only as long as this helper instance, so each new helper creates its
            // own DAO.
            categoryDao = getDao(Category.class);
        }
        return categoryDao;
    }

    public RuntimeExceptionDao<Category, Integer> getRuntimeCategoryDao() {
        if (runtimeCategoryDao == null) {
            runtimeCategoryDao = getRuntimeExceptionDao(Category.class);
        }
        return runtimeCategoryDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        // The DAOs are cleared after super.close, so a later getter call builds a new DAO instead
        // of returning one bound to the closed connection.
        runtimeCategoryDao = null;
        categoryDao = null;
    }
}
