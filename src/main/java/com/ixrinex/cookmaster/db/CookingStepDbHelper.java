package com.ixrinex.cookmaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrinex.cookmaster.models.Recipe.CookingProcessStep;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens cookingsteps.db, which holds only the CookingProcessStep table. RecipeDbHelper maps the
 * same class into a separate file, so rows written through one helper are not seen by the other.
 */
public class CookingStepDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "cookingsteps.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards every stored step.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<CookingProcessStep, Integer> stepDao = null;
    private RuntimeExceptionDao<CookingProcessStep, Integer> runtimeStepsDao = null;

    /**
     * Shared helper instance.
     */
    private static CookingStepDbHelper helper = null;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private CookingStepDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Returns the shared helper, creating it on first use, and counts each request.
     */
    public static synchronized CookingStepDbHelper getHelper(Context context) {
        // The check runs under the class lock, so concurrent first calls create a single instance.
        // Until close, the context of later calls is ignored.
        if (helper == null) {
            helper = new CookingStepDbHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CookingProcessStep.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(CookingStepDbHelper.class.getName(), "onUpgrade");
            // Passing true ignores drop errors such as a missing table, so the rebuild still runs.
            TableUtils.dropTable(connectionSource, CookingProcessStep.class, true);

            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(CookingStepDbHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the CookingProcessStep class. It will
     * create it or just give the cached value.
     */
    public Dao<CookingProcessStep, Integer> getStepDao() throws SQLException {
        if (stepDao == null) {
            stepDao = getDao(CookingProcessStep.class);
        }
        return stepDao;
    }

    public RuntimeExceptionDao<CookingProcessStep, Integer> getRuntimeStepsDao() {
        if (runtimeStepsDao == null) {
            runtimeStepsDao = getRuntimeExceptionDao(CookingProcessStep.class);
        }
        return runtimeStepsDao;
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
        runtimeStepsDao = null;
        stepDao = null;
        // Clearing the shared reference makes the next getHelper call open a new helper.
        helper = null;
    }
}
