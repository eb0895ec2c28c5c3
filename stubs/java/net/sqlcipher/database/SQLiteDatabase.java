/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher 4.x):
 *   SQLiteDatabase, delegating to android.database.sqlite.SQLiteDatabase.
 * It does NOT encrypt. SQLCipher's native library is built for Android's bionic libc and cannot be
 * loaded on this JVM, so the database is a plain SQLite file handled by android.database.sqlite
 * (which runs under Robolectric). Passwords are accepted and ignored. Only the members this
 * project calls are present.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

/**
 * An open database file. Statements, queries and transactions are those of the platform
 * SQLiteDatabase it wraps, so transactions belong to the thread that began them.
 */
public class SQLiteDatabase {

    /** Creates cursors for queries; only passed as null by this project. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * SQLCipher loads its native libraries here. The stand-in uses the platform SQLite, so there
     * is nothing to load.
     */
    public static synchronized void loadLibs(Context context) {
    }

    /**
     * Opens the file, creating it if needed, and runs the hook's preKey and postKey around the
     * point where SQLCipher would apply the password (which the stand-in ignores).
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory,
            SQLiteDatabaseHook databaseHook) {
        // The factory argument is ignored, so every query gets a wrapped platform cursor, whereas
        // SQLCipher builds cursors with a non-null factory.
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                file, (android.database.sqlite.SQLiteDatabase.CursorFactory) null));
        if (databaseHook != null) {
            databaseHook.preKey(database);
            databaseHook.postKey(database);
        }
        return database;
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new QueryCursor(mDatabase.rawQuery(sql, selectionArgs));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(mDatabase.compileStatement(sql));
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public boolean inTransaction() {
        return mDatabase.inTransaction();
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void close() {
        mDatabase.close();
    }

    /** @return the schema version (PRAGMA user_version) */
    public int getVersion() {
        return mDatabase.getVersion();
    }

    public void setVersion(int version) {
        mDatabase.setVersion(version);
    }

    /** A platform cursor seen as an SQLCipher cursor. */
    private static final class QueryCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
