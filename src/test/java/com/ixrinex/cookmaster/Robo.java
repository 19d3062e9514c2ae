/*
 * Shared helpers for the Robolectric tests. freshApp resets static state the app keeps between
 * tests and starts stubs.RecipeServer; the reflection helpers reach private and static fields.
 * waitFor polls the main looper until background work has produced a result. Every test class
 * calls freshApp from its @Before method, before any activity is built.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.Parcel;

import com.ixrinex.cookmaster.db.CookingStepDbHelper;
import com.ixrinex.cookmaster.db.GroceryListDbHelper;
import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.ixrinex.cookmaster.db.SubcategoryDbHelper;
import com.ixrinex.cookmaster.utils.Notifications;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.RecipeServer;

/** Test helpers: the server stand-in, a fresh app state and waiting for async results. */
public final class Robo {
    private Robo() {
    }

    /**
     * Starts the server stand-in afresh and drops what the app keeps in static fields from an
     * earlier test (database helpers, the notification manager of an earlier application).
     */
    public static RecipeServer freshApp() throws Exception {
        // The helpers are closed before the server starts, so nothing from the previous test's
        // application is still open when this test first touches a database.
        closeShared(RecipeDbHelper.class);
        closeShared(GroceryListDbHelper.class);
        closeShared(SubcategoryDbHelper.class);
        closeShared(CookingStepDbHelper.class);
        setStatic(Notifications.class, "manager", null);
        return RecipeServer.start();
    }

    /** Closes the shared helper of a database whatever the count of its users. */
    private static void closeShared(Class<? extends SQLiteOpenHelper> type) throws Exception {
        // Reads the private static "helper" and "usageCounter" fields by name, so renaming them in
        // the helper classes breaks this only at runtime.
        SQLiteOpenHelper helper = (SQLiteOpenHelper) staticField(type, "helper");
        if (helper != null) {
            ((AtomicInteger) staticField(type, "usageCounter")).set(1);
            helper.close();
        }
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible is needed because these fields are private; get(null) works only because
        // they are static.
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The intent as another activity gets it on a device: written to a Parcel and read back. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 before
        // the intent can be read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, Parcelable extras defined by the app could not be
        // unmarshalled from the copy.
        copy.setExtrasClassLoader(Robo.class.getClassLoader());
        return copy;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that first holds on the
        // last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every queued main-thread task, including callbacks posted by background
            // threads since the previous pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives background threads time to finish network or database work
                // before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
