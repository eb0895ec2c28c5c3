package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper whose create and upgrade callbacks do nothing; all tables come from SQL passed
 * through SdeExecSqlManager.
 */
public class SdeExecSqlOpenHelper extends SQLiteOpenHelper {

    /** ログ */
    private static final String LOG_TAG = "SdeExecSqlOpenHelper";

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param databaseName データベース名
     * @param version バージョン
     */
    public SdeExecSqlOpenHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);

        SdeExecSqlLog.d(LOG_TAG, "SdeExecSqlOpenHelper#IN");
        SdeExecSqlLog.d(LOG_TAG, "SdeExecSqlOpenHelper#OUT");
    }

    /**
     * コンストラクタ（フック指定）
     * @param context コンテキスト
     * @param databaseName データベース名
     * @param version バージョン
     * @param hook 設定フック
     */
    public SdeExecSqlOpenHelper(Context context, String databaseName, int version,
            SQLiteDatabaseHook hook) {
        super(context, databaseName, null, version, hook);
    }

    /* (非 Javadoc)
     * @see net.sqlcipher.database.SQLiteOpenHelper#onCreate(net.sqlcipher.database.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Leaving this empty means a new database file starts with no tables.
        SdeExecSqlLog.d(LOG_TAG, "onCreate#IN");
        // onCreate 内でのDB生成処理は何も行わない。
        SdeExecSqlLog.d(LOG_TAG, "onCreate#OUT");
    }

    /* (非 Javadoc)
     * @see net.sqlcipher.database.SQLiteOpenHelper#onUpgrade(net.sqlcipher.database.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change only records the new version number; no schema is migrated.
        SdeExecSqlLog.d(LOG_TAG, "onUpgrade#IN");
        // onUpgrade 内でのDB更新処理は何も行わない。
        SdeExecSqlLog.d(LOG_TAG, "onUpgrade#OUT");
    }
}
