/*
 * Keeps a logged-in flag in a local SQLite database with one table. onCreate creates the table,
 * and onUpgrade drops and recreates it, which loses any stored flag. getLoggedInUser reads the
 * flag from the first row the query returns.
 */
package com.example.shopping02;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    static final int DB_VERSION = 1;
    static final String DB_NAME = "SHOPPING02.DB";
    public static final String TABLE_NAME = "USER_LOGGED_IN";
    public static final String _ID = "_id";
    public static final String IS_LOGGED_IN = "is_logged_in";
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            IS_LOGGED_IN + " INTEGER);";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        Log.d("DatabaseHelper", "Table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true only when a first row exists and its flag equals 1. An empty table, a missing
     * column, any other value or any exception gives false. Both the cursor and the database are
     * closed in the finally block, so each call opens the database again.
     */
    public boolean getLoggedInUser() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        boolean isLoggedIn = false;

        try {
            cursor = db.query(TABLE_NAME, new String[]{IS_LOGGED_IN}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(IS_LOGGED_IN);
                if (columnIndex != -1) {

                    isLoggedIn = (cursor.getInt(columnIndex) == 1);
                } else {
                    Log.e("DatabaseHelper", "Column 'is_logged_in' not found in cursor");
                }
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error reading database: ", e);
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return isLoggedIn;
    }

}
