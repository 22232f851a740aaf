/*
 * Stores which subtitle file goes with each video URL, plus an on/off flag, in a small SQLite
 * table. findSubtitle looks up that pair for a video. saveSubtitle first calls findSubtitle to
 * choose between updating the existing row and inserting a new one. Both methods get a database
 * handle from the private helper on each call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.renrator.cast.xcast.MyApplication;

public class SubtitleStore
{
    private SubtitleDbHelper dbHelper;
    
    public SubtitleStore()
    {
        // Name and version are passed in here: version 1, with an empty onUpgrade.
        dbHelper = new SubtitleDbHelper(MyApplication.getAppContext(), "subtitle_db.db", null, 1);
    }

    public Pair<String, Integer> findSubtitle(String videoUrl)
    {
        if (videoUrl == null)
        {
            return null;
        }
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen())
        {
            // Fetches only subtitle_path and the _on flag, by exact video_path match; the first
            // matching row is used.
            Cursor cursor = db.query("subtitle_info", new String[] {"subtitle_path", "_on"}, "video_path=?", new String[] {videoUrl}, null, null, null);
            String path;
            int on;
            if(cursor != null && cursor.moveToFirst())
            {
                path = cursor.getString(cursor.getColumnIndex("subtitle_path"));
                on = cursor.getInt(cursor.getColumnIndex("_on"));
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
                // A row whose subtitle path is null counts as no match, so the method returns
                // null.
                if (path != null)
                {
                    // For example, a row with a subtitle path and _on 1 gives the pair (that path,
                    // 1).
                    return Pair.create(path, on);
                }
            }
            try
            {
                db.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public void saveSubtitle(Pair<String, String> videoMrl, int open)
    {
        // videoMrl.first is the video URL key and videoMrl.second the subtitle path. A non-null
        // result means a row exists, so the save updates it in place instead of inserting another.
        Pair<String, Integer> old = findSubtitle(videoMrl.first);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen())
        {
            ContentValues values = new ContentValues();
            values.put("video_path", videoMrl.first);
            values.put("subtitle_path", videoMrl.second);
            // Stored as the flag that findSubtitle returns as the pair's second value.
            values.put("_on", open);
            if (old != null)
            {
                db.update("subtitle_info", values, "video_path=?", new String[]{videoMrl.first});
            }
            else
            {
                db.insert("subtitle_info", null, values);
            }
            
            try
            {
                db.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private static class SubtitleDbHelper extends SQLiteOpenHelper
    {

        public SubtitleDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table if not exists subtitle_info(_id integer primary key autoincrement,"
                + "video_path varchar(255),subtitle_path varchar(255),_on integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }
    }
}
