/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher 4.x):
 *   SQLiteOpenHelper, which opens the named file under the context's databases directory.
 * It does NOT encrypt. SQLCipher's native library is built for Android's bionic libc and cannot be
 * loaded on this JVM, so the database is a plain SQLite file handled by android.database.sqlite
 * (which runs under Robolectric). Passwords are accepted and ignored. Only the members this
 * project calls are present.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

/**
 * Opens Context.getDatabasePath(name) on demand, keeps the handle until it is closed, and on
 * open brings the schema to the requested version through onCreate (new file) or onUpgrade,
 * inside one transaction.
 */
public abstract class SQLiteOpenHelper {
    private final Context mContext;
    private final String mName;
    private final int mNewVersion;
    private final SQLiteDatabaseHook mHook;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            SQLiteDatabaseHook hook) {
        mContext = context;
        mName = name;
        // A version below 1 is stored as given, whereas SQLCipher's helper rejects it with
        // IllegalArgumentException.
        mNewVersion = version;
        mHook = hook;
    }

    /**
     * @param password the database password (not used: the stand-in does not encrypt)
     * @return the open handle, opened now if there is none or it was closed
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        File file = mContext.getDatabasePath(mName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, null, mHook);
        int version = db.getVersion();
        if (version != mNewVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mNewVersion);
                }
                db.setVersion(mNewVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        mDatabase = db;
        return db;
    }

    /**
     * SQLCipher tries a writable handle first and falls back to read-only only when that fails;
     * the stand-in always gets a writable one.
     */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
