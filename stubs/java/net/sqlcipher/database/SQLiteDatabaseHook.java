/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher 4.x):
 *   SQLiteDatabaseHook, the callbacks run around keying a database as it opens.
 * It does NOT encrypt. SQLCipher's native library is built for Android's bionic libc and cannot be
 * loaded on this JVM, so the database is a plain SQLite file handled by android.database.sqlite
 * (which runs under Robolectric). Passwords are accepted and ignored. Only the members this
 * project calls are present.
 */
package net.sqlcipher.database;

/**
 * Called by SQLiteDatabase while it opens a file: preKey before the key would be applied,
 * postKey right after it (typically to run cipher PRAGMAs).
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
