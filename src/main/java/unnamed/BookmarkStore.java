/*
 * Stores bookmarks (title, url, icon, time) in one SQLite table through the nested open helper,
 * which creates the table on first use. Each public method gets a readable or writable database
 * from the helper and does one query, insert, update or delete. The time column acts as the key
 * for update and remove, and reads return rows newest first. Bookmark is a plain holder; the store
 * reads its private fields directly, which Java allows because it is nested in this class.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrator.cast.xcast.MyApplication;

import java.util.ArrayList;

/**
 * store bookmarks: url, title, icon, local time
 * FEATURES:
 * - bookmark site
 * - get all sites
 * - update bookmark
 * - remove bookmark
 */
public class BookmarkStore {

    /**
     * Built once in the constructor from the application context; every public method checks it
     * for null before opening the database.
     */
    private BookmarkDbHelper dbHelper;

    public BookmarkStore() {
        dbHelper = new BookmarkDbHelper(MyApplication.getAppContext());
    }

    public ArrayList<Bookmark> getAll() {
        // A limit of -1 takes the "no limit" branch of getAllLimited, so every row is returned.
        return getAllLimited(-1);
    }

    /**
     * Returns up to limit bookmarks, newest time first, or all of them when limit is zero or
     * negative; returns null rather than an empty list when the helper is null or the database is
     * not open, so callers must handle both.
     */
    public ArrayList<Bookmark> getAllLimited(int limit) {

        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                // The column order fixes the cursor indexes read below: 0 title, 1 url, 2 icon, 3
                // time. A limit of 10 is passed as the string "10"; 0 or -1 passes null, which
                // means no LIMIT clause.
                Cursor cursor = db.query("bookmark_table", new String[]{"title", "url", "icon", "time"},
                        null, null, null, null, "time desc", limit > 0? "" + limit: null);

                ArrayList<Bookmark> bookmarks = new ArrayList<>();

                while (cursor != null && cursor.moveToNext()) {
                    String title = cursor.getString(0);
                    String url = cursor.getString(1);
                    String icon = cursor.getString(2);
                    long time = cursor.getLong(3);

                    Bookmark bookmark = new Bookmark();
                    bookmark.setIcon(icon);
                    bookmark.setUrl(url);
                    bookmark.setTitle(title);
                    bookmark.setTime(time);

                    bookmarks.add(bookmark);
                }

                if (cursor != null) {
                    cursor.close();
                }

                db.close();
                return bookmarks;
            }
        }
        return null;
    }

    /**
     * Matches only when both url and title are equal; a null field is compared as the empty
     * string, so it matches rows stored with '' but not rows stored with SQL NULL.
     */
    public boolean contains(Bookmark bookmark) {
        if (bookmark == null || dbHelper == null)
            return false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("bookmark_table", null, "url=? and title=?",
                new String[]{bookmark.getUrl() == null? "": bookmark.getUrl(), bookmark.getTitle() == null? "": bookmark.getTitle()},
                null, null, null);

        boolean contains = false;
        if (cursor != null && cursor.moveToNext()) {
            contains = true;
        }
        cursor.close();
        return contains;
    }

    /**
     * Inserts a new row whose _id comes from autoincrement; nothing here stops duplicates, so
     * contains can be checked first.
     */
    public void add(Bookmark bookmark) {
        if (bookmark == null || dbHelper == null)
            return;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("time", bookmark.time);
        cv.put("url", bookmark.url);
        cv.put("title", bookmark.title);
        cv.put("icon", bookmark.icon);

        db.insert("bookmark_table", null, cv);
    }

    /**
     * local time will taken as primary key to update record.
     */
    public boolean update(String time, Bookmark bookmark) {
        // Returns false when time or the helper is null or no row has this time; otherwise
        // rewrites the row and returns true.
        if (time == null || dbHelper == null)
            return false;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("bookmark_table", new String[]{"title", "url", "icon"}, "time=?",
                new String[]{time},
                null, null, null);

        if (cursor != null && cursor.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("icon", bookmark.icon);
            // Null title and url are written as empty strings, which is the form contains compares
            // against; icon is stored as given.
            cv.put("title", bookmark.title == null? "": bookmark.title);
            cv.put("url", bookmark.url == null? "": bookmark.url);

            // The row to rewrite is matched on the bookmark's own time field, turned into a
            // string, e.g. 1500 becomes "1500".
            db.update("bookmark_table", cv, "time=?",
                    new String[]{"" + bookmark.time});

            cursor.close();
            db.close();
            return true;
        }

        return false;
    }

    /**
     * local time will taken as primary key to remove record.
     */
    public boolean remove(String time) {
        // Returns true whenever the database is open, even when no row had this time, since the
        // deleted-row count is not checked.
        if (time == null || dbHelper == null)
            return false;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            db.delete("bookmark_table", "time=?", new String[]{time});
            db.close();
            return true;
        }

        return false;
    }

    /**
     * Database version 1 with an empty onUpgrade, so raising the version would leave the existing
     * table as it is.
     */
    private static class BookmarkDbHelper extends SQLiteOpenHelper {

        public BookmarkDbHelper(Context context) {
            super(context, "bookmarks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Time is an integer column; update and remove pass it as text, and SQLite's integer
            // affinity converts that text before comparing.
            db.execSQL("create table if not exists bookmark_table(_id integer primary key autoincrement," +
                    "title varchar(255)," +
                    "url varchar(255)," +
                    "icon varchar(255)," +
                    "time integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Has no icon getter; the icon is read only through direct field access from the enclosing
     * store.
     */
    public static class Bookmark {

        private String icon;
        private String url;
        private String title;
        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

}
