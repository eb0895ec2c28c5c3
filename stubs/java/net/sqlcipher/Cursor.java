/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher 4.x):
 *   net.sqlcipher.Cursor, the cursor type returned by SQLiteDatabase.rawQuery.
 * It does NOT encrypt. SQLCipher's native library is built for Android's bionic libc and cannot be
 * loaded on this JVM, so the database is a plain SQLite file handled by android.database.sqlite
 * (which runs under Robolectric). Passwords are accepted and ignored. Only the members this
 * project calls are present.
 */
package net.sqlcipher;

/**
 * A query result; every operation is the platform cursor's.
 */
public interface Cursor extends android.database.Cursor {
}
