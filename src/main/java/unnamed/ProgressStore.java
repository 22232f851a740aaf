/*
 * Saves a playback position for each file path in a local SQLite table, keeping one row per path.
 * Each read or write opens the database through the helper and closes it afterwards, so no
 * connection is held between calls. getProgress returns 0 for a null path, or when the database is
 * closed or no row is found.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrator.cast.xcast.MyApplication;

/**
 * Store the player progress
 */
public class ProgressStore {
    private ProgressDbHelper dbHelper;

    public ProgressStore() {
        // Uses the application context, and schema version 1 of this file; onCreate makes the
        // table on first open.
        dbHelper = new ProgressDbHelper(MyApplication.getAppContext(), "progress_info_db.db",
                null, 1);
    }

    public long getProgress(String filepath) {
        if (filepath == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("progress_info", new String[]{"progress"}, "file_path=?", new String[]{filepath}, null, null, null);
            // moveToFirst is false when no row matches, which leads to the 0 return.
            if (cursor != null && cursor.moveToFirst()) {
                // If several rows shared a path, the first one the cursor returns would win.
                Long progress = cursor.getLong(cursor.getColumnIndex("progress"));
                cursor.close();
                return progress;
            }
        }
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveProgress(String filepath, long progress) {
        if (filepath == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("file_path", filepath);
            values.put("progress", progress);
            // Delete then insert keeps at most one row per path, since the schema puts no unique
            // constraint on file_path.
            db.delete("progress_info", "file_path=?", new String[]{filepath});
            db.insert("progress_info", null, values);
        }
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ProgressDbHelper extends SQLiteOpenHelper {
        public ProgressDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists progress_info(_id integer primary key autoincrement,file_path varchar(255),progress integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
