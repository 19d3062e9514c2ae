/*
 * Stores text notes in the recipe database, each optionally linked to a Recipe; a note whose
 * recipe link is null counts as a simple note. Instance save and delete write on the calling
 * thread. The two static queries split notes by whether the recipe_id column is null, run on an
 * AsyncTask, and hand the result to Callback in onPostExecute. The class is also Parcelable, so a
 * note and its recipe can be passed between Android components.
 */
package com.ixrinex.cookmaster.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class Note implements Parcelable {

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * ORMLite stores this as the recipe_id column that the queries below test for null.
     * Auto-refresh loads the recipe when the note is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true, maxForeignAutoRefreshLevel = 3)
    private Recipe recipe;

    @DatabaseField
    private String text = "";

    /**
     * Creation time in epoch milliseconds. The no-arg constructor used when loading leaves it 0
     * until the stored value is set, while Note(String) stamps the current time.
     */
    @DatabaseField
    private long dateInMillis;

    public Note() {
    }

    public Note(String text) {
        this.text = text;
        this.dateInMillis = System.currentTimeMillis();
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

    /**
     * Formats with the device locale, showing the weekday, a numeric date with the year, and the
     * time.
     */
    public String getDate(Context context) {
        return DateUtils.formatDateTime(context, getDateInMillis(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDateInMillis() {
        return dateInMillis;
    }

    public void setDateInMillis(long time) {
        this.dateInMillis = time;
    }

    public void save(Context context) {
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<Note, Integer> dao = helper.getRuntimeNotesDao();
        // A note with _id 0 is inserted and given a generated id; otherwise the row with that id
        // is updated.
        dao.createOrUpdate(this);
    }

    public void delete(Context context) {
        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        RuntimeExceptionDao<Note, Integer> dao = helper.getRuntimeNotesDao();
        // Deletes by id alone, so only _id needs to be correct.
        dao.deleteById(get_id());
    }

    public static void getSimpleNotes(Context context, final Callback callback) {

        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        final RuntimeExceptionDao<Note, Integer> dao = helper.getRuntimeNotesDao();
        final QueryBuilder<Note, Integer> builder = dao.queryBuilder();

        AsyncTask<Void, Void, List<Note>> task = new AsyncTask<Void, Void, List<Note>>() {
            @Override
            protected List<Note> doInBackground(Void... params) {

                List<Note> notes = null;
                try {
                    // On failure the error is logged and null is passed to the callback, so
                    // receivers must handle a null list; the same holds in getRecipeNotes.
                    notes = builder.where().isNull("recipe_id").query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return notes;
            }

            @Override
            protected void onPostExecute(List<Note> notes) {
                callback.onNotesReceived(notes);
            }
        };
        task.execute();
    }

    public static void getRecipeNotes(Context context, final Callback callback) {

        RecipeDbHelper helper = RecipeDbHelper.getHelper(context);
        final RuntimeExceptionDao<Note, Integer> dao = helper.getRuntimeNotesDao();
        final QueryBuilder<Note, Integer> builder = dao.queryBuilder();

        AsyncTask<Void, Void, List<Note>> task = new AsyncTask<Void, Void, List<Note>>() {
            @Override
            protected List<Note> doInBackground(Void... params) {

                List<Note> notes = null;
                try {
                    notes = builder.where().isNotNull("recipe_id").query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return notes;
            }

            @Override
            protected void onPostExecute(List<Note> notes) {
                callback.onNotesReceived(notes);
            }
        };
        task.execute();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order Note(Parcel) reads them, and changing one order
        // without the other misreads the parcel.
        dest.writeInt(this._id);
        dest.writeParcelable(this.recipe, flags);
        dest.writeString(this.text);
        dest.writeLong(this.dateInMillis);
    }

    protected Note(Parcel in) {
        this._id = in.readInt();
        this.recipe = in.readParcelable(Recipe.class.getClassLoader());
        this.text = in.readString();
        this.dateInMillis = in.readLong();
    }

    /**
     * Android requires this static CREATOR to rebuild notes from a parcel.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public interface Callback {
        public void onNotesReceived(List<Note> notes);
    }
}
