/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher 4.x):
 *   SQLiteStatement, delegating to android.database.sqlite.SQLiteStatement.
 * It does NOT encrypt. SQLCipher's native library is built for Android's bionic libc and cannot be
 * loaded on this JVM, so the database is a plain SQLite file handled by android.database.sqlite
 * (which runs under Robolectric). Passwords are accepted and ignored. Only the members this
 * project calls are present.
 */
package net.sqlcipher.database;

/**
 * A compiled statement that can be bound and executed repeatedly. Bind indexes are 1-based.
 */
public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement mStatement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        mStatement = statement;
    }

    public void bindNull(int index) {
        mStatement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        mStatement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        mStatement.bindBlob(index, value);
    }

    /** @return the row id of the inserted row, or -1 on failure */
    public long executeInsert() {
        return mStatement.executeInsert();
    }

    /** @return the number of rows changed */
    public int executeUpdateDelete() {
        return mStatement.executeUpdateDelete();
    }
}
