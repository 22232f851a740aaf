package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the MediaStore content Uri of a file from its path.
 */
public class FileUriResolver {

    /**
     * Returns the Uri of the MediaStore row whose data column equals the path, or null when the
     * MediaStore holds no such file.
     */
    public static Uri getContentUri(Context context, String path) {
        // Rows are looked up in the "external" volume's files table, so only files the MediaStore
        // has indexed there are found.
        Uri filesUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(filesUri,
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null);
        // query can return null, for example when the provider is unavailable, and that is treated
        // as not found.
        if (cursor == null) {
            return null;
        }
        try {
            // If several rows share the path, only the first row's id is used.
            if (cursor.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri, cursor.getLong(0));
            }
            return null;
        } finally {
            // Closed on every path, including the returns inside try.
            cursor.close();
        }
    }
}
