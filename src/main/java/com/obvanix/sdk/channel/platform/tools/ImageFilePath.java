/*
 * Maps a Uri to a local file path by trying three cases in turn. A file Uri already holds the
 * path. A document Uri is resolved by its provider's authority. Any other content Uri is looked up
 * through its _data column.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 文件选择器返回的 Uri 对应的本地文件路径；找不到时为 null。
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        // The scheme check ignores case.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids take the form "type:rest". For example, "primary:DCIM/a.jpg" splits
            // into "primary" and "DCIM/a.jpg", and "image:42" into "image" and "42".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped, giving the external storage directory plus
                // "/DCIM/a.jpg" for the example above. Ids for other volumes give null.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // For downloads, the whole document id is read as a numeric row id under
                // public_downloads.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // Any type other than "image" or "video" is looked up in the audio table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Selects the single row whose _id is the part after the colon, such as 42.
                return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
            }
            // Document Uris from any other provider resolve to null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Asks only for the _data column and reads the first row. It returns null when the resolver
     * gives no cursor, the result has no rows, or anything throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            // The finally block still runs after this return, so the cursor is closed on every
            // path.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
