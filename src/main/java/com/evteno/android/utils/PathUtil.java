/*
 * Turns a content or file Uri into a filesystem path string, or null when none can be found. On
 * API 19 and up, getPath first recognizes document URIs from three providers by their authority.
 * External storage ids become a path directly. Download ids become either a raw path or a
 * downloads content URI. Media ids become a MediaStore collection URI plus an _id selection. Any
 * content URI left is then queried for its "_data" column, and a file URI yields its own path.
 */
package com.evteno.android.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {
        Uri uri1 =uri;
        // DocumentsContract's document checks exist from API 19. Below that, the document branch
        // is skipped and the URI goes straight to the scheme checks.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri1)) {
            if (isExternalStorageDocument(uri1)) {
                final String docId = DocumentsContract.getDocumentId(uri1);
                // External storage document ids have the form "volume:relative/path". For example,
                // "primary:DCIM/a.jpg" becomes "<external storage>/DCIM/a.jpg". Another volume, or
                // a volume root without a path, has no such path and gives null.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (isDownloadsDocument(uri1)) {
                final String id = DocumentsContract.getDocumentId(uri1);
                // A "raw:" id is the file's path itself; any other non-numeric id has no row in
                // public_downloads and gives null.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                try {
                    uri1 = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri1)) {
                final String docId = DocumentsContract.getDocumentId(uri1);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For example, "image:42" queries the external images collection with _id=42.
                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
            }
        }
        // Reached by rewritten download and media URIs, and by any other content URI, for which
        // selection stays null.
        if ("content".equalsIgnoreCase(uri1.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri1, projection, selection, selectionArgs, null);
                // A null cursor, or a provider without a "_data" column, throws here. The catch
                // turns this into a null result.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                // An empty result skips the return and ends with null below.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // any lookup failure falls through to return null
            } finally {
                // Runs on every exit from the try, including the early return, so the cursor is
                // closed after its string has been read.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri1.getScheme())) {
            return uri1.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Matches on the authority string alone; the path of the URI is not checked.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }




}
