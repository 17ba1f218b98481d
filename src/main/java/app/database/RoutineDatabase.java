/*
 * Stores routines in one SQLite table and reads or removes them for the rest of the app.
 * getRoutines and deleteRoutine each call openDatabase first, which puts a writable connection
 * into the shared database field. getRoutines turns every row matching a type and week into a
 * RoutineData, ordered by START_TIME_VAL. deleteRoutine removes a row by ID and then closes the
 * connection, so the next call has to open it again. Version 1 of the schema comes from onCreate,
 * and onUpgrade rebuilds it by dropping the table.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.simpleroutine.app.model.RoutineData;

import java.util.ArrayList;
import java.util.List;

public final class RoutineDatabase extends SQLiteOpenHelper {

    /**
     * Column names here must match the names getRoutines reads. In SQLite, ID INTEGER PRIMARY KEY
     * aliases the rowid, and START_TIME_VAL is the integer that getRoutines sorts on.
     */
    public final String createSql =
            "CREATE TABLE ROUTINE_TABLE(" +
                    "ID INTEGER PRIMARY KEY," +
                    "TYPE TEXT," +
                    "TITLE TEXT," +
                    "WEEK TEXT," +
                    "START_HOUR INTEGER," +
                    "START_MIN INTEGER," +
                    "END_HOUR INTEGER," +
                    "END_MIN INTEGER," +
                    "START_TIME TEXT," +
                    "END_TIME TEXT," +
                    "START_TIME_VAL INTEGER," +
                    "DATE TEXT," +
                    "ICON INTEGER," +
                    "DESCRIPTION TEXT," +
                    "REMINDER TEXT)";

    /**
     * Stays null until openDatabase runs, and is shared by every method below.
     */
    public SQLiteDatabase database;

    @SuppressLint("Recycle")
    public final List<RoutineData> getRoutines(String routineType, String weekVal) {
        List<RoutineData> routines = new ArrayList<>();
        // Must come before rawQuery, since the query runs on the field this sets.
        openDatabase();

        String read = "SELECT * FROM ROUTINE_TABLE WHERE " +
                "TYPE = ? AND " +
                "WEEK = ? ORDER BY START_TIME_VAL ASC";

        // Values are bound, not concatenated. String.valueOf turns a null argument into the text
        // "null", so such a call matches only rows storing that text, never SQL NULL.
        Cursor cursor = database.rawQuery(read,
                new String[]{String.valueOf(routineType), String.valueOf(weekVal)});

        // Columns are looked up by name on every row. No match leaves the loop at once and returns
        // an empty list.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            String type = cursor.getString(cursor.getColumnIndex("TYPE"));
            String title = cursor.getString(cursor.getColumnIndex("TITLE"));
            String week = cursor.getString(cursor.getColumnIndex("WEEK"));
            int start_hour = cursor.getInt(cursor.getColumnIndex("START_HOUR"));
            int start_min = cursor.getInt(cursor.getColumnIndex("START_MIN"));
            int end_hour = cursor.getInt(cursor.getColumnIndex("END_HOUR"));
            int end_min = cursor.getInt(cursor.getColumnIndex("END_MIN"));
            String start_time = cursor.getString(cursor.getColumnIndex("START_TIME"));
            String end_time = cursor.getString(cursor.getColumnIndex("END_TIME"));
            int start_time_val = cursor.getInt(cursor.getColumnIndex("START_TIME_VAL"));
            String date = cursor.getString(cursor.getColumnIndex("DATE"));
            int icon = cursor.getInt(cursor.getColumnIndex("ICON"));
            String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
            String reminder = cursor.getString(cursor.getColumnIndex("REMINDER"));

            RoutineData thisRoutine = new RoutineData(
                    id, type, title, week, start_hour, start_min, end_hour, end_min, start_time,
                    end_time, start_time_val, date, icon, description, reminder);

            routines.add(thisRoutine);
        }
        // The cursor is closed here, but the database connection stays open.
        cursor.close();

        return routines;
    }

    @SuppressLint("Recycle")
    public final void deleteRoutine(int parID) {
        openDatabase();
        if (database != null) {
            // Deletes nothing when no row has this ID.
            database.delete("ROUTINE_TABLE", "ID LIKE ?", new String[]{String.valueOf(parID)});
        }
        // Closes the shared connection. A later getRoutines or deleteRoutine reopens it through
        // openDatabase.
        closeDatabase();
    }

    public RoutineDatabase(Context context){
        // No cursor factory and version 1. Raising that number makes SQLite call onUpgrade on
        // existing installs.
        super(context, "Routine Database", null, 1);
    }

    public final void openDatabase(){
        // On the first call this creates the file and runs onCreate.
        database = getWritableDatabase();
    }

    public final void closeDatabase() {
        // Requires a prior openDatabase, because the field is null until then.
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null){
            db.execSQL(createSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null){
            // Every stored routine is lost here before onCreate rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS ROUTINE_TABLE");
        }
        onCreate(db);
    }
}
