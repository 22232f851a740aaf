/*
 * Stores recently played items in a SQLite table, one RecentItem per row, through a private
 * SQLiteOpenHelper. addRecent inserts a row. removeRecent and updateRecent find rows by path.
 * findByPath returns the first row for a path, listRecent returns the newest rows by time, and
 * clearRecent empties the table. Each call gets its own database handle from the helper.
 * RecentItem is the plain value type used for both input and output.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrator.cast.xcast.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class RecentStore
{
    private RecentDbHelper dbHelper;
    
    public RecentStore()
    {
        dbHelper = new RecentDbHelper(MyApplication.getAppContext());
    }
    
    /**
     * 添加最近浏览
     */
    public long addRecent(RecentItem recentItem)
    {
        // Null input returns -1, the same value insert gives on failure, so callers check for a
        // single error value.
        if (recentItem == null)
        {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen())
        {
            ContentValues values = new ContentValues();
            values.put("duration", recentItem.duration);
            values.put("path", recentItem.path);
            values.put("time", recentItem.time);
            values.put("title", recentItem.title);
            values.put("resolution", recentItem.resolution);
            values.put("mime", recentItem.mime);
            long result;
            try
            {
                // Nothing checks for an existing row with the same path, so adding one path twice
                // leaves two rows; on success the new row id is returned.
                result = db.insert("recent_table", null, values);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = -1;
            }
            finally
            {
                // Runs whether the insert succeeded or threw, so the database is closed in both
                // cases.
                db.close();
            }
            return result;
        }
        return -1;
    }
    
    /**
     * 删除历史浏览
     */
    public long removeRecent(RecentItem recentItem)
    {
        if (recentItem == null)
        {
            return -1;
        }
        
        // Stays 0 if the database is not open; otherwise it becomes the number of rows deleted for
        // this path.
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen())
        {
            result = db.delete("recent_table", "path=?", new String[]{recentItem.path});
            db.close();
        }
        return result;
    }
    
    public long updateRecent(RecentItem oldItem, RecentItem newItem)
    {
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen())
        {
            ContentValues values = new ContentValues();
            values.put("duration", newItem.duration);
            values.put("path", newItem.path);
            values.put("time", newItem.time);
            values.put("title", newItem.title);
            values.put("resolution", newItem.resolution);
            values.put("mime", newItem.mime);
            // Rows are matched on the old path, so the stored path itself can change, and every
            // row with that path is rewritten. If no row matches, it returns 0 and inserts
            // nothing.
            result = db.update("recent_table", values, "path=?", new String[]{oldItem.path});
            db.close();
        }
        return result;
    }
    
    public RecentItem findByPath(String path)
    {
        RecentItem tmpRecentItem = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen())
        {
            Cursor cursor = db.query("recent_table", null, "path=?", new String[]{path}, null, null, null);
            // Only the first matching row is read; if addRecent stored the path more than once,
            // the other rows are ignored.
            if (cursor.moveToNext())
            {
                tmpRecentItem = new RecentItem();
                tmpRecentItem.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                tmpRecentItem.time = cursor.getLong(cursor.getColumnIndex("time"));
                tmpRecentItem.path = cursor.getString(cursor.getColumnIndex("path"));
                tmpRecentItem.resolution = cursor.getString(cursor.getColumnIndex("resolution"));
                tmpRecentItem.title = cursor.getString(cursor.getColumnIndex("title"));
                tmpRecentItem.mime = cursor.getString(cursor.getColumnIndex("mime"));
                
                cursor.close();
                return tmpRecentItem;
            }
            else
            {
                cursor.close();
                db.close();
                return null;
            }
        }
        return null;
    }
    
    public List<RecentItem> listRecent(int pageSize)
    {
        // Stays null if the database is not open, so callers have to tell null apart from an empty
        // list.
        List<RecentItem> recentItemList = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen())
        {
            // Newest first by time, at most pageSize rows; pageSize 20 returns up to twenty items.
            Cursor cursor = db.query("recent_table", null, null, null, null, null, "time " + "desc",
                "" + pageSize);
            recentItemList = new ArrayList<RecentItem>();
            while (cursor.moveToNext())
            {
                RecentItem tmpRecentItem = new RecentItem();
                tmpRecentItem.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                tmpRecentItem.time = cursor.getLong(cursor.getColumnIndex("time"));
                tmpRecentItem.path = cursor.getString(cursor.getColumnIndex("path"));
                tmpRecentItem.resolution = cursor.getString(cursor.getColumnIndex("resolution"));
                tmpRecentItem.title = cursor.getString(cursor.getColumnIndex("title"));
                tmpRecentItem.mime = cursor.getString(cursor.getColumnIndex("mime"));
                recentItemList.add(tmpRecentItem);
            }
            cursor.close();
            db.close();
        }
        return recentItemList;
    }
    
    public long clearRecent()
    {
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen())
        {
            // Delete with no where clause removes every row and returns how many were removed.
            result = db.delete("recent_table", null, null);
            db.close();
        }
        return result;
    }
    
    private static class RecentDbHelper extends SQLiteOpenHelper
    {
        
        public RecentDbHelper(Context context)
        {
            // Version 1, and onUpgrade below is empty, so raising the version makes no schema
            // change.
            super(context, "recent_db.db", null, 1);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table if not exists recent_table(_id integer primary key autoincrement,"
                + "path varchar(255),mime varchar(255),title varchar(255),time integer,duration integer,"
                + "resolution varchar(255))");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        
        }
    }
    
    /**
     * Value object with public fields that match the recent_table columns; time and duration are
     * longs stored in integer columns.
     */
    public static class RecentItem
    {
        public String path; // 视频地址
        public String mime; // MIME
        public String title; // 标题
        public String resolution; // 解析度
        public long time; // 最后上次播放时间
        public long duration; // 长度
    }
}
