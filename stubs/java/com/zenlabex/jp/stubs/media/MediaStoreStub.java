/*
 * Stand-in for the device's media store provider (authority "media", e.g.
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI), which Robolectric does not have.
 *
 * What it does: keeps one row per indexed file, by its path (the "_data" column), in memory.
 * insert adds the row of the path in "_data" (as the media scanner does for a new picture), query
 * lists the paths, delete with the selection "_data=?" removes the row of that path and returns the
 * number of rows removed. What it does not do: no other columns or selections, no files, no
 * volumes, no notifications.
 *
 * It is registered only by the host side (tests), e.g. Robolectric.setupContentProvider(
 * MediaStoreStub.class, "media"), never by app code.
 */
package com.zenlabex.jp.stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStoreStub extends ContentProvider {
    private static final String DATA = "_data";
    private final Set<String> paths = ConcurrentHashMap.newKeySet();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {DATA});
        for (String path : paths) {
            cursor.addRow(new Object[] {path});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(DATA));
        // Returns the table URI itself, whereas the real provider returns the new row's URI with
        // its id.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return (DATA + "=?").equals(selection) && paths.remove(selectionArgs[0]) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
