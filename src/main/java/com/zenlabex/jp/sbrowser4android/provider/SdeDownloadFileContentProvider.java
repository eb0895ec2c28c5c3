/*
 * Serves read-only file descriptors for files in the app's internal files directory, chosen by the
 * last segment of the requested URI. The query, insert, update, delete and type operations are
 * stubs that return 0, null or true.
 */
package com.zenlabex.jp.sbrowser4android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

/** This class is the ContentProvider to open the file download */
public class SdeDownloadFileContentProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File baseDir = getContext().getFilesDir();
        File file = new File(baseDir, uri.getLastPathSegment());
        String basePath;
        String filePath;
        try {
            // The separator is appended so the prefix test rejects sibling folders whose names
            // only begin with the same text: base "/data/files/" does not match "/data/files2/x".
            // It also rejects the files directory itself.
            basePath = baseDir.getCanonicalPath() + File.separator;
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // Canonical paths resolve ".." and symbolic links, so a segment that lands outside the
        // files directory fails here with FileNotFoundException instead of being opened.
        if (!filePath.startsWith(basePath)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(
                file,
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
