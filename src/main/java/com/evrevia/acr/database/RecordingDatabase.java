/*
 * Stores each recording's extras map as a JSON string in a one-table SQLite database keyed by file
 * base name. Both static methods reach the database through a lazily created singleton helper.
 * Reading decodes the JSON with CommonPreferences.readMap, and saving replaces the whole row.
 */
package com.evrevia.acr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

/** Recording details by file base name, with the extras kept as a JSON object. */
public class RecordingDatabase extends SQLiteOpenHelper {
    private static RecordingDatabase instance;

    private RecordingDatabase(Context context) {
        // Schema version 1. onCreate builds the table only when the database file does not exist
        // yet.
        super(context.getApplicationContext(), "recordings.db", null, 1);
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (instance == null)
            instance = new RecordingDatabase(context);
        // getWritableDatabase opens the file on first use, running onCreate if needed, and the
        // same helper serves every later call.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recordings (base_name TEXT PRIMARY KEY, extras TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored info, or an empty one for a recording not yet saved. */
    public static RecordingInfo getRecordingInfo(Context context, String baseName) {
        RecordingInfo info = new RecordingInfo();
        try (Cursor c = db(context).query("recordings", new String[]{"extras"}, "base_name = ?", new String[]{baseName}, null, null, null)) {
            // base_name is the primary key, so there is at most one row. Malformed JSON leaves the
            // extras empty.
            if (c.moveToFirst())
                CommonPreferences.readMap(c.getString(0), info.getExtras());
        }
        return info;
    }

    public static void saveRecordingInfo(Context context, String baseName, RecordingInfo info) {
        ContentValues values = new ContentValues();
        values.put("base_name", baseName);
        values.put("extras", new JSONObject(info.getExtras()).toString());
        // CONFLICT_REPLACE overwrites an existing row for the base name, so saving replaces the
        // stored extras with the whole map rather than merging into it.
        db(context).insertWithOnConflict("recordings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
