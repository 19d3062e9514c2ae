package com.ixrinex.cookmaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrinex.cookmaster.models.Subcategory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens subcategories.db, which holds only the Subcategory table, apart from the files of the
 * other helpers.
 */
public class SubcategoryDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "subcategories.db";
    /**
     * Raising this drops and recreates the Subcategory table, which loses all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<Subcategory, Integer> subcategoryDao = null;
    private RuntimeExceptionDao<Subcategory, Integer> runtimeSubcategoryDao = null;

    /**
     * Shared helper instance.
     */
    private static SubcategoryDbHelper helper = null;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private SubcategoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, creating it on first use, and counts each request.
     */
    public static synchronized SubcategoryDbHelper getHelper(Context context) {
        // The check runs under the class lock, so concurrent first calls make one instance. Later
        // calls ignore the context.
        if (helper == null) {
            helper = new SubcategoryDbHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Subcategory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(SubcategoryDbHelper.class.getName(), "onUpgrade");
            // Passing true makes errors such as a missing table non-fatal, so the table is still
            // recreated.
            TableUtils.dropTable(connectionSource, Subcategory.class, true);

            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(SubcategoryDbHelper.class.getName(), "Can't drop databases", e);
            // onUpgrade cannot declare SQLException, so the exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Subcategory class. It will
     * create it or just give the cached value.
     */
    public Dao<Subcategory, Integer> getSubcategoryDao() throws SQLException {
        if (subcategoryDao == null) {
            subcategoryDao = getDao(Subcategory.class);
        }
        return subcategoryDao;
    }

    public RuntimeExceptionDao<Subcategory, Integer> getRuntimeSubcategoryDao() {
        if (runtimeSubcategoryDao == null) {
            runtimeSubcategoryDao = getRuntimeExceptionDao(Subcategory.class);
        }
        return runtimeSubcategoryDao;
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
        runtimeSubcategoryDao = null;
        subcategoryDao = null;
        // The next getHelper call after close builds a new helper.
        helper = null;
    }
}
