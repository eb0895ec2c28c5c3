/*
 * Runs one validated SQL statement at a time against an SQLCipher-encrypted database and keeps the
 * outcome for the getters: the changed or read row count and the rows of the last query. execute
 * opens its own connection for each call, wraps the statement in a transaction that is committed
 * only on success, and closes the connection again. execute2 works on the long-lived connection
 * that dbOpen creates, with transactionStart and transactionEnd framing the work and dbClose
 * releasing it. Both paths check the text with validateSql, pick a branch with getSqlType, count
 * '?' placeholders, bind typed values from bindParamList entries through bindParams or
 * getRawQueryBindParams, and turn query cursors into ordered maps with readCursor. DROP and DELETE
 * are followed by a VACUUM outside any transaction, at once in execute and deferred to dbClose in
 * execute2, and the static bindParamList method builds the entry list from JSON input.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import android.database.sqlite.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * State outlives single calls: mChanges and mResultSet feed the getters, while db and isNeedVaccum
 * serve the dbOpen/execute2/dbClose path. mChanges is added to by every UPDATE and DELETE and
 * overwritten with the row count by each query. After a SELECT, getChanges returns that query's
 * row count; after UPDATE or DELETE it returns a running total since construction or the last
 * query, and inserted rows are never counted.
 */
public class SdeExecSqlManager {

    /**
     * ログ
     */
    private static final String LOG_TAG = "SdeExecSqlManager";

    /**
     * SQLType
     *
     */
    public static enum SQLType {
        /** CREATE */
        CREATE,
        /** DROP */
        DROP,
        /** SELECT */
        SELECT,
        /** INSERT */
        INSERT,
        /** DELETE */
        DELETE,
        /** UPDATE */
        UPDATE,
        /** OTHER */
        OTHER
    }

    /** エラーメッセージ */
    private String mErrorMessage;

    /** 影響を受けたレコード数 */
    private long mChanges;

    /** SELECT結果セット */
    private Map<Integer, Map<String, Object>> mResultSet;

    /** コンテキスト */
    private Context mContext = null;

    /**
     * データベースパスワード
     */
    private final String mPassword;

    /**
     * SQLiteOpenHelper
     */
    private final SdeExecSqlOpenHelper mOpenHelper;

    /**
     * SQLiteDatabase
     */
    private SQLiteDatabase db = null;

    /**
     * VACUUM発行の必要が有る場合
     */
    private boolean isNeedVaccum = false;

    /**
     * 設定フック
     */
    private SQLiteDatabaseHook mHook = new SQLiteDatabaseHook() {

        // Nothing needs to run before the key is applied; only postKey does work.
        @Override
        public void preKey(SQLiteDatabase database){
        }

        // キー設定後にSQLCipher 3系との互換モードを指定する
        @Override
        public void postKey(SQLiteDatabase database) {

            database.rawQuery("PRAGMA cipher_compatibility = 3;", null).close();

        }
    };

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param databaseName データベース名
     * @param version バージョン
     * @param password データベースパスワード
     */
    public SdeExecSqlManager(Context context, String databaseName, int version, String password) {
        SdeExecSqlLog.d(LOG_TAG, "SdeExecSqlManager#IN");

        mContext = context;
        // The SQLCipher native libraries must be loaded before the helper below opens any
        // database; every later open in this class depends on this call.
        SQLiteDatabase.loadLibs(context);
        mOpenHelper = new SdeExecSqlOpenHelper(context, databaseName, version, mHook);

        mPassword = password;
        mChanges = 0;


        SdeExecSqlLog.d(LOG_TAG, "SdeExecSqlManager#OUT");
    }

    /**
     * SQLiteDatabaseの状態の判定
     * @return true：オープン状態 false：クローズ状態
     */
    public boolean dbIsOpen() {
        if (db != null) {
            // A closed connection left in db, as after dbClose, reports false here.
            return db.isOpen();
        }
        return false;
    }

    /**
     * データベースパスワードの取得
     * @return データベースパスワード
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * サービスエラーメッセージ取得
     * @return サービスエラーメッセージ
     */
    public String getErrorMessage() {
        SdeExecSqlLog.d(LOG_TAG, "getErrorMessage#IN");
        SdeExecSqlLog.d(LOG_TAG, "getErrorMessage#OUT");
        return mErrorMessage;
    }

    /**
     * 影響を受けたレコード数
     * @return 影響を受けたレコード数
     */
    public long getChanges() {
        SdeExecSqlLog.d(LOG_TAG, "getChanges#IN");
        SdeExecSqlLog.d(LOG_TAG, "getChanges#OUT");
        return mChanges;
    }

    /**
     * 結果セットの取得
     * @return 結果セット
     */
    public Map<Integer, Map<String, Object>> getResultSet() {
        // Holds the rows of the most recent query; INSERT, UPDATE, DELETE, CREATE and DROP leave
        // it unchanged, and it is null until a query has run.
        SdeExecSqlLog.d(LOG_TAG, "getResultSet#IN");
        SdeExecSqlLog.d(LOG_TAG, "getResultSet#OUT");
        return mResultSet;
    }


    /**
     * SQL文実行
     *
     * @param sql 実行するSQL文
     * @param bindParamList バインドパラメータ
     */
    public void execute(String sql, List<Map<String, Object>> bindParamList) {
        SdeExecSqlLog.d(LOG_TAG, "execute#IN");

        SQLiteDatabase execDb = null;

        //SQLチェック
        validateSql(mContext, sql);

        //SQLタイプ取得
        SQLType type = getSqlType(sql);

        // select実行用
        Cursor cursor = null;

        //SELECTは読み取り用、それ以外は書き込み用として開く
        if(type == SQLType.SELECT){
            // Each call opens its own connection with the stored password, independent of the
            // long-lived db field; the finally block below closes it.
            execDb = mOpenHelper.getReadableDatabase(mPassword);
        }else{
            execDb = mOpenHelper.getWritableDatabase(mPassword);
        }

        // Foreign key enforcement in SQLite is set per connection, so it has to be switched on for
        // every freshly opened connection before any statement runs.
        execDb.execSQL("PRAGMA foreign_keys=ON;");

        // トランザクションを開始する
        execDb.beginTransaction();

        // Any exception thrown below skips setTransactionSuccessful, so the finally block rolls
        // the transaction back.
        try {

            // 1. バインドパラメータ数の取得
            int paramCount = getSqlParamCnt(sql);

            // getSqlType classifies ALTER TABLE as OTHER, so only CREATE and DROP take this path;
            // they run as given, with no binding.
            if (type == SQLType.CREATE || type == SQLType.DROP) {
                // ◆ローカルDB : テーブル作成や削除の場合、そのまま実行する。
                execDb.execSQL(sql);

            } else if (type == SQLType.INSERT || type == SQLType.UPDATE) {
                // ○ローカルDB : insert,updateの場合、実行する（updateは変更件数を加算する）。
                // sql文のコンパイルここだけ
                SQLiteStatement stat = execDb
                        .compileStatement(sql);

                if (bindParamList != null) {
                    for (Map<String, Object> item : bindParamList) {
                        // Each entry of bindParamList is a map whose "bindParam" key holds the
                        // ordered {value, type} maps for one execution. The compiled statement is
                        // rebound and run once per entry, so a list of three entries inserts three
                        // rows inside the one transaction.
                        List<Map<String, Object>> bindParam = (List<Map<String, Object>>) item
                                .get("bindParam");
                        // 2.2 2.1で指定したバインドパラメータ数とbindParamListに指定されたバインドパラメータの数が合っているかチェック
                        bindParams(stat, bindParam, paramCount);

                        // 2.3 SQL実行
                        if (type == SQLType.INSERT) {
                            // Inserted rows are not added to mChanges.
                            stat.executeInsert();
                        } else {
                            mChanges += stat.executeUpdateDelete();
                        }
                    }
                } else {
                    // With no list, a statement that has no "?" is executed once for INSERT or
                    // UPDATE.
                    if (paramCount > 0) {
                        // A statement with placeholders but no list is rejected before it runs;
                        // the transaction then rolls back in finally.
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));
                    }
                    if (type == SQLType.INSERT) {
                        stat.executeInsert();
                    } else {
                        mChanges += stat.executeUpdateDelete();
                    }
                }
            } else if (type == SQLType.DELETE) {
                // ○ローカルDB : deleteの場合、実行して変更件数を加算する。
                // sql文のコンパイルここだけ
                SQLiteStatement stat = execDb
                        .compileStatement(sql);

                // As for INSERT/UPDATE, the statement is rebound and run once per entry.
                if (bindParamList != null) {
                    for (Map<String, Object> item : bindParamList) {
                        List<Map<String, Object>> bindParam = (List<Map<String, Object>>) item
                                .get("bindParam");
                        // 2.2 2.1で指定したバインドパラメータ数とbindParamListに指定されたバインドパラメータの数が合っているかチェック
                        bindParams(stat, bindParam, paramCount);
                        // 2.3 SQL実行
                        mChanges += stat.executeUpdateDelete();
                    }
                } else {
                    if (paramCount > 0) {
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));
                    }
                    mChanges += stat.executeUpdateDelete();
                }
            } else {
                String[] result= null;
                // Values are bound only when both a list and a '?' exist; with a list but no '?',
                // the entries are ignored and result stays null.
                if(bindParamList != null && paramCount > 0){
                    for (Map<String, Object> item : bindParamList) {
                        List<Map<String, Object>> params = (List<Map<String, Object>>) item.get("bindParam");
                        // Every entry is validated, but result is overwritten on each pass, so
                        // rawQuery receives the array from the last entry only.
                        result = getRawQueryBindParams(params, paramCount);
                    }

                }else if(bindParamList == null && paramCount > 0){
                    throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));

                }

                // ALTER TABLE and anything else classified as OTHER also reach this rawQuery call.
                cursor = execDb.rawQuery(sql, result);
                // readCursor also replaces mChanges with the number of rows read.
                mResultSet = readCursor(cursor);
            }

            // トランザクションを成功としてマークし、終了時にコミットされるようにする。
            execDb.setTransactionSuccessful();

        } finally {
            if (execDb != null) {
                // endTransaction commits only if setTransactionSuccessful ran; the nested finally
                // still closes the connection when ending the transaction throws.
                try {
                    // 念のためにトランザクションが終了していない場合は終了する。
                    // 未コミットの場合はロールバックされる。
                    execDb.endTransaction();
                } finally {
                    execDb.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // ⇒DB削除すると、データベースのサイズが縮小されないので、vacuumを実行する必要がある。
        if (type == SQLType.DROP || type == SQLType.DELETE) {
            // VACUUM cannot run inside a transaction, so it runs on a separate connection opened
            // after the statement's transaction has ended. It is reached only when the statement
            // itself succeeded.
            execDb = mOpenHelper.getWritableDatabase(mPassword);

            try {
                execDb.execSQL("vacuum");
            } finally {
                execDb.close();
            }
        }

        SdeExecSqlLog.d(LOG_TAG, "execute#OUT");
    }

    /**
     * SQLiteDatabaseのopen
     */
    public void dbOpen() throws SQLiteException{
        SdeExecSqlLog.d(LOG_TAG, "dbOpen#IN");

        // Clears the deferred-vacuum flag, so a DROP or DELETE from a session that is reopened
        // here without dbClose will not be vacuumed.
        isNeedVaccum = false;

        //一旦Close
        if(db != null){
        
            // 元のトランザクションが途中なら終了させる（ロールバック）
            if(db.inTransaction()){
              // Ending without setTransactionSuccessful rolls the pending work back.
              db.endTransaction();
            }

            // 元のデータベースが未終了なら終了させる
            if(db.isOpen()){
              db.close();
            }
        }

        db = null;

        // The connection stays in db for execute2, transactionStart, transactionEnd and
        // inTransaction until dbClose releases it.
        db = mOpenHelper.getWritableDatabase(mPassword);

        //外部キー制約を有効にする
        db.execSQL("PRAGMA foreign_keys=ON;");

        SdeExecSqlLog.d(LOG_TAG, "dbOpen#OUT");
    }

    /**
     * SQiteDatabaseのopen【トランザクション開始】
     */
    public void transactionStart(){
        SdeExecSqlLog.d(LOG_TAG, "transactionStart#IN");

        // With no connection this does nothing, so dbOpen must come first for a transaction to
        // start.
        if(db != null){

            // 元のトランザクションが途中なら終了させる（ロールバック）
            if(db.inTransaction()){
              // An unfinished transaction is rolled back, not committed, before the new one
              // begins.
              db.endTransaction();
            }

            db.beginTransaction();
        }

        SdeExecSqlLog.d(LOG_TAG, "transactionStart#OUT");
    }

    /**
     * SQL文実行
     *
     * @param sql 実行するSQL文
     * @param bindParamList バインドパラメータ
     */
    public void execute2(String sql, List<Map<String, Object>> bindParamList) {
        // Uses db directly, so dbOpen must have been called first. It neither opens, commits nor
        // closes anything; grouping statements into one transaction is left to transactionStart
        // and transactionEnd.
        SdeExecSqlLog.d(LOG_TAG, "execute#IN");

        //SQLチェック
        validateSql(mContext, sql);

        //SQLタイプ取得
        SQLType type = getSqlType(sql);

        // select実行用
        Cursor cursor = null;

        try {

            // 1. バインドパラメータ数の取得
            int paramCount = getSqlParamCnt(sql);

            // Only the flag is set here; dbClose runs the VACUUM once the shared connection and
            // its transaction are closed.
            if(type == SQLType.DROP || type == SQLType.DELETE){
                //◆ローカルDB : drop, deleteは、クローズ時にvacuumが必要。
                // ⇒DB削除すると、データベースのサイズが縮小されないので、vacuumを実行する必要がある。
                isNeedVaccum = true;
            }

            if (type == SQLType.CREATE || type == SQLType.DROP) {
                // ◆ローカルDB : テーブル作成や削除の場合、そのまま実行する。
                db.execSQL(sql);

            } else if (type == SQLType.INSERT || type == SQLType.UPDATE) {
                // ○ローカルDB : insert,updateの場合、実行する（updateは変更件数を加算する）。
                // sql文のコンパイルここだけ
                SQLiteStatement stat = db
                        .compileStatement(sql);

                if (bindParamList != null) {
                    for (Map<String, Object> item : bindParamList) {
                        List<Map<String, Object>> bindParam = (List<Map<String, Object>>) item
                                .get("bindParam");
                        // 2.2 2.1で指定したバインドパラメータ数とbindParamListに指定されたバインドパラメータの数が合っているかチェック
                        bindParams(stat, bindParam, paramCount);
                        // 2.3 SQL実行
                        if (type == SQLType.INSERT) {
                            stat.executeInsert();
                        } else {
                            mChanges += stat.executeUpdateDelete();
                        }
                    }
                } else {
                    if (paramCount > 0) {
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));
                    }
                    if (type == SQLType.INSERT) {
                        stat.executeInsert();
                    } else {
                        mChanges += stat.executeUpdateDelete();
                    }
                }
            } else if (type == SQLType.DELETE) {
                // ○ローカルDB : deleteの場合、実行して変更件数を加算する。
                // sql文のコンパイルここだけ
                SQLiteStatement stat = db
                        .compileStatement(sql);

                if (bindParamList != null) {
                    for (Map<String, Object> item : bindParamList) {
                        List<Map<String, Object>> bindParam = (List<Map<String, Object>>) item
                                .get("bindParam");
                        // 2.2 2.1で指定したバインドパラメータ数とbindParamListに指定されたバインドパラメータの数が合っているかチェック
                        bindParams(stat, bindParam, paramCount);
                        // 2.3 SQL実行
                        mChanges += stat.executeUpdateDelete();
                    }
                } else {
                    if (paramCount > 0) {
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));
                    }
                    mChanges += stat.executeUpdateDelete();
                }
            } else {
                String[] result= null;
                if(bindParamList != null && paramCount > 0){
                    for (Map<String, Object> item : bindParamList) {
                        List<Map<String, Object>> params = (List<Map<String, Object>>) item.get("bindParam");
                        result = getRawQueryBindParams(params, paramCount);
                    }

                }else if(bindParamList == null && paramCount > 0){
                    throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));

                }

                // Same binding rules as in execute: only the last entry's values reach the query.
                cursor = db.rawQuery(sql, result);
                mResultSet = readCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        SdeExecSqlLog.d(LOG_TAG, "execute#OUT");
    }

    /**
     * トランザクション終了
     */
    public void transactionEnd(boolean isSuccess){
        SdeExecSqlLog.d(LOG_TAG, "transactionEnd#IN");

        if(db != null){
            if(isSuccess){
                // Marking success makes the following endTransaction commit; with isSuccess false,
                // the same call rolls back.
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }

        SdeExecSqlLog.d(LOG_TAG, "transactionEnd#OUT");
    }

    /**
     * トランザクション確認
     */
    public boolean inTransaction(){
        if(db != null && db.inTransaction()){
            return true;
        }

        return false;
    }

    /**
     * SQiteDatabaseのclose
     */
    public void dbClose(){
        SdeExecSqlLog.d(LOG_TAG, "dbClose#IN");

        //Close
        if(db != null){

            // An open transaction is ended without being marked successful, so closing discards
            // its uncommitted work.
            if(db.inTransaction()){
                //トランザクション終了
                db.endTransaction();
            }

            db.close();
        }

        db = null;

        //VACUUM発行
        if(isNeedVaccum){
            // The vacuum runs on a fresh connection assigned back to db; after the finally closes
            // it, db holds a closed connection and dbIsOpen returns false.
            db = mOpenHelper.getWritableDatabase(mPassword);

            try {
                db.execSQL("vacuum");
            } finally {
                // The flag is cleared even when VACUUM throws, so a failed vacuum is not repeated
                // on the next close.
                isNeedVaccum = false;
                db.close();
            }
        }

        SdeExecSqlLog.d(LOG_TAG, "dbClose#OUT");
    }

    /**
     * SQL文チェック
     * @param context コンテキスト
     * @param sql チェック対象SQL文
     */
    public static void validateSql(Context context, String sql) {
        SdeExecSqlLog.d(LOG_TAG, "validateSql#IN");
        // 「;」の後に文字があれば、チェックエラー
        int idx = sql.indexOf(";");
        // Checks the text after the first ';'. A single trailing semicolon passes, so "select *
        // from t;" is accepted. "select 1; drop table t" is rejected, and so is "select 1; " with
        // a trailing space, because something follows the semicolon.
        if (idx > 0) {
            String temp = sql.substring(idx + 1);
            if (temp != null && temp.length() != 0) {
                throw new IllegalArgumentException(context.getResources().getString(R.string.msg_not_allowed_sql_statement));
            }
        }
        // Lower-casing uses the root locale, so keyword matching does not depend on the device
        // locale.
        String checkSql = sql.trim().toLowerCase(Locale.ROOT);
        // 「CREATE TABLE」「DROP TABLE」「ALTER TABLE」
        // 「INSERT INTO」「DELETE FROM」
        // 「UPDATE」「SELECT」以外の場合は、チェックエラー
        if (!(checkSql.startsWith("create table") || checkSql.startsWith("drop table") || checkSql
                .startsWith("alter table"))) {
            // Matching is by prefix on the trimmed, lower-cased text, so leading spaces are
            // ignored, but "insert  into" with two spaces fails the check.
            if (!(checkSql.startsWith("insert into")) && !(checkSql.startsWith("delete from")) && !(checkSql.startsWith("update")) && !(checkSql.startsWith("select"))) {
                throw new IllegalArgumentException(context.getResources().getString(R.string.msg_not_allowed_sql_statement));
            }
        }
        SdeExecSqlLog.d(LOG_TAG, "validateSql#OUT");
    }

    /**
     * SQLタイプの取得
     * @param sql SQL文
     * @return SQLType
     */
    public static SQLType getSqlType(String sql) {
        SdeExecSqlLog.d(LOG_TAG, "getSqlType#IN");

        // Only the first keyword is looked at; ALTER TABLE and any other prefix map to OTHER.
        String checkSql = sql.trim().toLowerCase(Locale.ROOT);
        if (checkSql.startsWith("create")) {
            return SQLType.CREATE;
        } else if (checkSql.startsWith("drop")) {
            return SQLType.DROP;
        } else if (checkSql.startsWith("select")) {
            return SQLType.SELECT;
        } else if (checkSql.startsWith("insert")) {
            return SQLType.INSERT;
        } else if (checkSql.startsWith("update")) {
            return SQLType.UPDATE;
        } else if (checkSql.startsWith("delete")) {
            return SQLType.DELETE;
        }

        SdeExecSqlLog.d(LOG_TAG, "getSqlType#OUT");
        return SQLType.OTHER;
    }

    /**
     * SQL文に含まれるバインドパラメータ数を取得する。
     * @param sql SQL文
     * @return 0以上の整数値
     */
    public static int getSqlParamCnt(String sql) {
        SdeExecSqlLog.d(LOG_TAG, "getSqlParamCnt#IN");
        int paramCnt = 0;
        // Counts every '?' character in the text without regard to quoting; for "update t set a=?
        // where b=?" the count is 2.
        for (int loop = 0; loop < sql.length(); loop++) {
            if (sql.charAt(loop) == '?') {
                paramCnt++;
            }
        }
        SdeExecSqlLog.d(LOG_TAG, "getSqlParamCnt#OUT");
        return paramCnt;
    }

    /**
     * バインドパラメータを作成する。
     * @param stat SQLiteStatement
     * @param bindParam バインドパラメータ
     * @param paramCount SQL文に含まれるバインドパラメータ数
     */
    @SuppressWarnings("unchecked")
    private void bindParams(SQLiteStatement stat,
            List<Map<String, Object>> bindParam, int paramCount) {
        SdeExecSqlLog.d(LOG_TAG, "bindParams#IN");
        // SQLite bind indexes start at 1, so cnt holds the next index to bind.
        int cnt = 1;
        for (Map<String, Object> param : bindParam) {
            // ・"value"キーの値"hogehoge"=>hogehoge
            Object value = SdeExecSql.fromJsValue(param.get("value"));
            if (value == null) {
                // A null value is bound as SQL NULL without looking at its type.
                stat.bindNull(cnt);
            } else {
                // Object型の"hogehoge"形で設定された場合
                String type = (String) SdeExecSql.fromJsValue(param.get("type"));
                if ("INTEGER".equals(type)) {
                    boolean errFlg = false;
                    try {
                        // type指定が（integer型）。かつvalueがInteger型に
                        // 変換可能な文字列かどうかのチェックをする。
                        double value_double = Double.parseDouble(value.toString());
                        // Rejects a fractional value. For "1.5" the double and its long cast
                        // differ, so Integer.parseInt("1.5") runs and throws, which leads to the
                        // error below. For "3.0" they match and 3 is bound; a non-number such as
                        // "abc" already fails in parseDouble.
                        if (value_double != (long) value_double) {
                            Integer.parseInt(value.toString());
                        }
                    } catch (NumberFormatException e) {

                        SdeCmnLogTrace.e(LOG_TAG, "bindParams# NumberFormatException", e);

                        errFlg = true;
                    }
                    if (errFlg) {
                        SdeExecSqlLog.e(LOG_TAG, "Paser int format exception");
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_integer_type_value_key_is_invalid));
                    }

                    // The value passes through Double, so an integer beyond double precision loses
                    // low digits: "9007199254740993" is bound as 9007199254740992.
                    stat.bindLong(cnt, Double.valueOf(
                            value.toString()).longValue());
                } else if ("TEXT".equals(type)) {
                    // TEXT takes the value's string form without any check.
                    stat.bindString(cnt, value.toString());
                } else if ("REAL".equals(type)) {
                    boolean errFlg = false;
                    try {
                        // doubleに変換可能な文字列かどうかのチェックをする。
                        Double.parseDouble(value.toString());
                    } catch (NumberFormatException e) {

                        SdeCmnLogTrace.e(LOG_TAG, "bindParams# NumberFormatException", e);

                        errFlg = true;
                    }
                    if (errFlg) {
                        SdeExecSqlLog.e(LOG_TAG, "Paser double format exception");
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_real_type_value_key_is_invalid));
                    }

                    stat.bindDouble(cnt,
                            Double.valueOf(value.toString()));
                } else if ("BLOB".equals(type)) {
                    boolean errFlg = false;
                    // Base64.decode throws IllegalArgumentException for input it cannot decode;
                    // that is caught and rethrown with the localized message.
                    try {
                        // Base64としてデコードできない場合はエラーとする。
                        stat.bindBlob(cnt, Base64.decode(value.toString(), Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {

                        SdeCmnLogTrace.e(LOG_TAG, "bindParams# IllegalArgumentException", e);

                        errFlg = true;
                    }
                    if (errFlg) {
                        SdeExecSqlLog.e(LOG_TAG, "Paser blob format exception");
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_blob_type_value_key_is_invalid));
                    }
                } else {
                    // Any type other than the four names is rejected, including a missing type;
                    // the comparison is case-sensitive, so "integer" fails.
                    throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_type_key_is_invalid));
                }
            }
            cnt++;
        }
        // SQLに含まれるバインドパラメータと引数数のチェック
        cnt--;
        // After the decrement, cnt is the number of parameters bound. Only a shortfall against the
        // '?' count is reported here, for example two parameters for three placeholders.
        if (paramCount > cnt) {
            throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));
        }
        SdeExecSqlLog.d(LOG_TAG, "bindParams#OUT");
    }

    /**
     * バインドパラメータを作成する。
     * @param bindParam バインドパラメータ
     * @param paramCount SQL文に含まれるバインドパラメータ数
     */
    private String[] getRawQueryBindParams(List<Map<String, Object>> bindParam, int paramCount){
        SdeExecSqlLog.d(LOG_TAG, "getRawQueryBindParams#IN");

        // Sized to the number of parameters, not to paramCount.
        String[] bindParamsWord = new String[bindParam.size()];
        int cnt = 0;
        for (Map<String, Object> param : bindParam) {
            // ・"value"キーの値"hogehoge"=>hogehoge
            Object value = SdeExecSql.fromJsValue(param.get("value"));
            // A null value aborts the conversion: the array becomes null and cnt stops at the
            // number of parameters handled so far. The count check below then fails, unless those
            // parameters already cover every placeholder, in which case rawQuery gets null
            // arguments.
            if (value == null) {
                bindParamsWord = null;
                break;

            } else {
                //validataionチェックだけ
                String type = (String) SdeExecSql.fromJsValue(param.get("type"));
                // These checks mirror bindParams but only validate; every accepted value is passed
                // to rawQuery as its string form.
                if ("INTEGER".equals(type)) {
                    boolean errFlg = false;
                    try {
                        double value_double = Double.parseDouble(value.toString());
                        if (value_double != (long) value_double) {
                            Integer.parseInt(value.toString());
                        }
                    } catch (NumberFormatException e) {

                        SdeCmnLogTrace.e(LOG_TAG, "getRawQueryBindParams# NumberFormatException", e);

                        errFlg = true;
                    }
                    if (errFlg) {
                        SdeExecSqlLog.e(LOG_TAG, "Paser int format exception");
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_integer_type_value_key_is_invalid));
                    }
                }
                else if ("REAL".equals(type)) {
                    boolean errFlg = false;
                    try {
                        Double.parseDouble(value.toString());
                    } catch (NumberFormatException e) {

                        SdeCmnLogTrace.e(LOG_TAG, "getRawQueryBindParams# NumberFormatException", e);

                        errFlg = true;
                    }
                    if (errFlg) {
                        SdeExecSqlLog.e(LOG_TAG, "Paser double format exception");
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_real_type_value_key_is_invalid));
                    }
                }
                else if ("BLOB".equals(type)) {
                    boolean errFlg = false;
                    try {
                        Base64.decode(value.toString(), Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {

                        SdeCmnLogTrace.e(LOG_TAG, "getRawQueryBindParams# IllegalArgumentException", e);

                        errFlg = true;
                    }
                    if (errFlg) {
                        SdeExecSqlLog.e(LOG_TAG, "Paser blob format exception");
                        throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_blob_type_value_key_is_invalid));
                    }
                }

                // TEXT is accepted without checks. Any other type name makes the array null and
                // stops, with the same outcome as a null value.
                if("INTEGER".equals(type) || "TEXT".equals(type) || "REAL".equals(type) || "BLOB".equals(type)) {
                    bindParamsWord[cnt] = value.toString();
                }else{
                    bindParamsWord = null;
                    break;
                }
                cnt++;
            }

        }
        // SQLに含まれるバインドパラメータと引数数のチェック
        if (paramCount > cnt) {
            throw new IllegalArgumentException(mContext.getResources().getString(R.string.msg_bind_param_key_is_not_specified));
        }
        SdeExecSqlLog.d(LOG_TAG, "getRawQueryBindParams#OUT");
        return bindParamsWord;
    }

    /**
     * SQL実行結果を取得する。
     *
     * @param cursor SQL実行結果
     * @return SQL実行結果
     */
    private Map<Integer, Map<String, Object>> readCursor(Cursor cursor) {
        SdeExecSqlLog.d(LOG_TAG, "readCursor#IN");

        // Column indexes are looked up once by name before reading and are reused for every row.
        String[] columns = cursor.getColumnNames();
        int[] columnsIdx = new int[cursor.getColumnCount()];
        for (int loop = 0; loop < cursor.getColumnCount(); loop++) {
            columnsIdx[loop] = cursor.getColumnIndex(columns[loop]);
        }
        // Rows are keyed from 1 in cursor order, and LinkedHashMap keeps that order. Columns
        // within a row keep cursor order too, and a later column with the same name replaces an
        // earlier one.
        Map<Integer, Map<String, Object>> rows = new LinkedHashMap<Integer, Map<String, Object>>();
        int rowNum = 1;
        while (cursor.moveToNext()) {
            Map<String, Object> columnMap = new LinkedHashMap<String, Object>();
            // カラム値を退避してゆく
            for (int colNum = 0; colNum < cursor.getColumnCount(); colNum++) {
                // Each cell is stored by its runtime SQLite type, so one column can hold a Long in
                // one row and a String in another.
                int fldType = cursor.getType(columnsIdx[colNum]);
                if (fldType == Cursor.FIELD_TYPE_INTEGER) {
                    columnMap.put(columns[colNum],
                            cursor.getLong(columnsIdx[colNum]));
                } else if (fldType == Cursor.FIELD_TYPE_STRING) {
                    columnMap.put(columns[colNum],
                            cursor.getString(columnsIdx[colNum]));
                } else if (fldType == Cursor.FIELD_TYPE_FLOAT) {
                    columnMap.put(columns[colNum],
                            cursor.getDouble(columnsIdx[colNum]));
                } else if (fldType == Cursor.FIELD_TYPE_BLOB) {
                    // BLOBs are returned as Base64 without line breaks, an encoding that
                    // Base64.decode in bindParams accepts for BLOB input.
                    columnMap.put(
                        columns[colNum],
                        Base64.encodeToString(
                            cursor.getBlob(columnsIdx[colNum]),
                            Base64.NO_WRAP
                        )
                    );
                } else if (fldType == Cursor.FIELD_TYPE_NULL) {
                    //NULLの場合は空文字を設定する
                    columnMap.put(columns[colNum], "");
                }
            }

            rows.put(rowNum, columnMap);
            rowNum++;
        }
        // rowNum ends one past the last row, so an empty result sets mChanges to 0 and three rows
        // set it to 3.
        mChanges = rowNum - 1;

        SdeExecSqlLog.d(LOG_TAG, "readCursor#OUT");
        return rows;
    }

    /**
     * JSON文字列からbindParamListを取得する。
     * @param json JSON文字列
     * @param type SQLType
     * @return bindParamList
     */
    public static List<Map<String, Object>> bindParamList(final String json, SQLType type){
        Gson gson = new Gson();
        List<Map<String, Object>> bindParamList = null;

        // Null or blank JSON gives a null list, which execute and execute2 treat as no bindings.
        if (json != null  && !json.trim().isEmpty()) {
            Map<String, List<Map<String, Object>>> listMap = gson
                    .fromJson(
                            json,
                            new HashMap<String, List<Map<String, Object>>>()
                                    .getClass());

            // The JSON object must hold the entries under "bindParamList"; a missing key also
            // yields null.
            bindParamList = listMap.get("bindParamList");

            // 2.4. bindParamキーが複数指定されているかのチェック
            if (type == SQLType.DELETE || type == SQLType.SELECT
                    || type == SQLType.UPDATE) {

                // Only DELETE, SELECT and UPDATE reach this check; an INSERT list may repeat an
                // entry, and then that row is inserted once per copy.
                if(bindParamList != null){
                    boolean testFLG = true;
                    // Compares each pair of entries once; testFLG leaves both loops at the first
                    // equal pair, so for entries A, B, A the pair at positions 0 and 2 triggers
                    // the error.
                    for (int count1 = 0; count1 < bindParamList.size(); count1++) {
                        Map<String, Object> map1 = bindParamList.get(count1);

                        if(testFLG){
                            int count2 = count1+1;
                            for (; count2 < bindParamList.size(); count2++) {
                                Map<String, Object> map2 = bindParamList
                                        .get(count2);

                                // Rejects the list when any two entries are equal maps. For SELECT
                                // only one entry takes effect, and DELETE and UPDATE would apply
                                // the same values twice.
                                if (map1.equals(map2)) {
                                    testFLG = false;
                                    break;
                                }
                            }
                        }else{
                            break;
                        }
                    }

                    if (!testFLG) {
                        throw new IllegalArgumentException(
                                "bindParamキーの指定が複数あります");
                    }
                }

            }
        }

        return bindParamList;
    }

}
