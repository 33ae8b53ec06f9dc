/*
 * SQLiteOpenHelper for the statistics database; the file name and version come from the caller.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row holds an event key and its JSON text under an autoincrement id, so the ids
        // follow insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS dn_statistics(id INTEGER PRIMARY KEY AUTOINCREMENT, event_key TEXT, event_values TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
