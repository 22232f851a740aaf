/*
 * Keeps browsing history in a SQLite table through a private SQLiteOpenHelper, with one row per
 * URL. saveHistory updates the row that has the same URL, or inserts one, and stamps the current
 * time. listHistory reads rows newest first up to a limit. deleteByUrl and clearHistory remove
 * rows. Each call gets its own database handle from the helper and closes it once the work is
 * done.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrator.cast.xcast.MyApplication;

import java.util.ArrayList;

public class HistoryStore
{
    private HistoryDbHelper dbHelper;

    public HistoryStore()
    {
        dbHelper = new HistoryDbHelper();
    }

    public void saveHistory(HistoryItem history)
    {
        if (dbHelper == null || history == null)
        {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
        {
            db.close();
            return;
        }

        ContentValues values = new ContentValues();
        values.put("icon", history.getIcon());
        values.put("url", history.getUrl());
        values.put("title", history.getTitle());
        // Wall-clock save time in milliseconds; listHistory sorts by it, so saving a URL again
        // moves that URL to the top.
        values.put("time", System.currentTimeMillis());

        Cursor cursor;
        try
        {
            // Looks for an existing row with this URL to choose between update and insert; if the
            // query throws, the error is logged, the database is closed and nothing is saved.
            cursor = db.query("history_record", null, "url=?", new String[]{history.getUrl()}, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            db.close();
            return;
        }

        if (cursor != null && cursor.moveToFirst())
        {
            // Saving the same page twice rewrites icon, title and time on the first row instead of
            // adding a second one.
            db.update("history_record", values, "url=?", new String[]{history.getUrl()});
        }
        else
        {
            db.insert("history_record", null, values);
        }

        db.close();
    }

    public ArrayList<HistoryItem> listHistory(int count)
    {
        if (dbHelper == null)
        {
            return null;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
        {
            return null;
        }

        ArrayList<HistoryItem> list = new ArrayList<>();
        // The limit goes in as a string, so count 10 returns at most the ten newest rows.
        Cursor cursor = db.query("history_record", null, null, null, null, null, "time desc", "" + count);
        while (cursor != null && cursor.moveToNext())
        {
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            HistoryItem history = new HistoryItem();
            history.setIcon(icon);
            history.setUrl(url);
            history.setTitle(title);
            list.add(history);
        }

        db.close();
        return list;
    }

    public boolean deleteByUrl(String url)
    {
        if (dbHelper == null || url == null)
        {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
        {
            return false;
        }

        int result = db.delete("history_record", "url=?", new String[]{url});
        db.close();
        // delete returns how many rows it removed, so true means at least one row matched the URL.
        return result >= 1;
    }

    public boolean clearHistory()
    {
        if (dbHelper == null)
        {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen())
        {
            return false;
        }

        int result = db.delete("history_record", null, null);
        db.close();
        // Returns false on a table that is already empty, because zero rows are deleted.
        return result >= 1;
    }

    private static class HistoryDbHelper extends SQLiteOpenHelper
    {
        public HistoryDbHelper()
        {
            // Database version 2; an install that still has version 1 goes through onUpgrade when
            // the database is first opened.
            super(MyApplication.getAppContext(), "web_history_db.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table if not exists history_record(_id integer primary key autoincrement,"
                + "time integer,icon varchar(255),url varchar(255),title varchar(255))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Only the step from 1 to 2 is handled: it adds the title column that onCreate already
            // creates on a fresh install.
            if (oldVersion == 1 && newVersion == 2)
            {
                db.execSQL("alter table history_record add column " + "title varchar(255)");
            }
        }
    }
}
