/*
 * JavaScript-facing entry points for an encrypted SQLite database. Each public method adds a step
 * to one static task queue and returns true at once. Most steps first run biometric authentication
 * on the top activity to get the encrypted SharedPreferences that hold the database password.
 * State is shared through static fields: manager, built lazily from the stored password, and
 * encryptedSharedPreference, replaced after each successful authentication and read by
 * getDBPasswordNotGenerate and SdeDataBaseControlTask. The database work is handed to
 * SdeTransactionTask, SdeExecSqlTask or SdeDataBaseControlTask, which answer a named JavaScript
 * callback; failures found here are answered directly through returnResult. A plain preferences
 * file records the chosen password type and duration.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * <b>SQL実行</b>
 * <p>
 *  クライアント(JS)側のデータベースを取得する。<br>
 */
public class SdeExecSql extends SdeCmnIFBase {
    /* Key Value */
    static final String KEY_TYPE = "type"; /* Type Key */
    public static final String KEY_TYPEVALUE = "exectypevalue"; /* Type Value Key */
    public static final String KEY_SQL = "execsql"; /* sql Key */
    public static final String KEY_STATUS = "status"; /* Status Key */
    public static final String KEY_ERRORMSG = "errormsg"; /* ERROR MESSAGE Key */
    static final String KEY_VALUE = "value"; /* Value Key */
    static final String KEY_BINDPARAM = "bindParam"; /* BIND Param Key */
    static final String KEY_BINDPARAMLIST = "bindParamList"; /* BIND Param List Key */
    static final String KEY_INFORMATION_DATABASE_STATE = "databaseState"; /* Database State Key */
    public static final String KEY_TRANSACTION_TYPE = "type"; /* Transaction Type key */
    public static final String KEY_INITIALIZE_PASSWORDTYPE = "passwordtype"; /* database type */
    public static final String KEY_INITIALIZE_DURATION = "duration"; /* validity period */

    /* EXEC TYPE */
    public static final String	EXEC_TYPE_TRANSACTION_START	= "transactionstart";  /* TRANSACTION START Type Value */
    public static final String	EXEC_TYPE_SQL = "execsql";                 /* Insert or Select Type Value */
    public static final String	EXEC_TYPE_TRANSACTION_END = "transactionend";   /* TRANSACTION END Type Value */
    public static final String	EXEC_TYPE_DB_OPEN = "dbopen";                 /* DB Open Value */
    public static final String	EXEC_TYPE_DB_CLOSE = "dbclose";                /* DB Close Value */
    public static final String  EXEC_TYPE_INFORMATION = "information";         /* Database Information condition check Value */
    public static final String  EXEC_TYPE_INITIALIZE = "initialize";           /* database initialize type */

    /* TransactionType */
    public static final String TYPE_TRANSACTION_COMMIT = "COMMIT";             /* TRANSACTION END Type Value COMMIT */
    public static final String TYPE_TRANSACTION_ROLLBACK = "ROLLBACK";         /* TRANSACTION END Type Value ROLLBACK */

    /* API Return Value */
    public static final String RESULT_SUCCESS = "status.OK";       /* API Return Value Status OK */
    public static final String RESULT_FAILED = "status.NG";    /* API Return Value Status NG */

    /* BIND PRAM TYPE */
    static final String TYPE_LONG = "INTEGER";/* Bind parameter Type LONG */
    static final String TYPE_REAL = "REAL";   /* Bind parameter Type REAL */
    static final String TYPE_STRING = "TEXT"; /* Bind parameter Type STRING */
    static final String TYPE_BLOB = "BLOB";   /* Bind parameter Type BLOB */

    /* SQLITE DATABASE NAME INFO */
    public static final String DATABASE_NAME = "sdesqlcipher.db";
    /**
     * Passed with DATABASE_NAME and the password each time a SdeExecSqlManager is built.
     */
    public static final int DATABASE_VERSION = 1;

    /* DATABASE STATE */
    static final String INFORMATION_DATABASE_STATE_AVAILABLE = "available";
    static final String INFORMATION_DATABASE_STATE_UNAVAILABLE = "unavailable";
    static final String INFORMATION_DATABASE_STATE_NO_DATABASE = "no_database";

    /* DATABASE PASSWORD KEY */
    public static final String DATABASE_PASSWORD_KEY = "SdeExecSql.password";

    /* DATABASE PASSWORD TYPE */
    public static final String INFORMATION_DATABASE_TYPE_DEFAULT = "default";
    /**
     * initialize accepts only the biometric and secure types; dbopen and execsql record default
     * when a database file exists but no type was ever saved.
     */
    public static final String INFORMATION_DATABASE_TYPE_BIOMETRIC = "biometric";
    public static final String INFORMATION_DATABASE_TYPE_SECURE = "secure";

    /* DATABASE DURATION DEFAULT */
    public static final int INFORMATION_DATABASE_DURATION_DEFAULT = 2;

    /* SHARED PREFERENCE KEY */
    public static final String DATABASE_INFORMATION_PREF_NAME = "databaseInformation";
    /**
     * Second preferences file; resetDBPasswordAndKeyStore(true) clears it and deletes its backing
     * XML.
     */
    public static final String DATABASE_PASSWORD_FILE_NAME = "sqlitePassword";

    /* DATABASE PASSWORD */
    public static final String DATABASE_PASSWORD = "password";

    /* KEY STORE ALIAS */
    public static final String ANDROID_KEYSTORE_ALIAS = "sqlcipheralias";

    private static final String LOG_TAG = "SdeExecSql";

    // SqlExec
    public static SdeExecSqlManager manager = null;

    // 暗号化shared preference
    public static SharedPreferences encryptedSharedPreference;

    // 排他処理用オブジェクト
    private static final SdeExecSqlTaskQueue execSqlTaskQueue = new SdeExecSqlTaskQueue();

    /**
     * Maps the JavaScript strings "null" and "undefined" (any case) to Java null and returns any
     * other value unchanged; for example "Undefined" becomes null while "0" is kept.
     */
    static <T> T fromJsValue(T value) {
        SdeExecSqlLog.d(LOG_TAG, "fromJsValue#IN");
        if (value != null) {
            final String valueString = value.toString();
            if ("null".equalsIgnoreCase(valueString) || "undefined".equalsIgnoreCase(valueString)) {
                return null;
            }
        }
        // Skipped when the value was mapped to null, because that path returns early.
        SdeExecSqlLog.d(LOG_TAG, "fromJsValue#OUT");
        return value;
    }


    /**
     * Serializes the response map with Gson, wraps it as callback(json), and calls
     * sdeCallBackJavaScript directly instead of posting it.
     */
    private void returnResult(String callback, Map<String, Object> responce) {

        Gson gson = new Gson();
        String jsonResponce = gson.toJson(responce);
        StringBuilder retValBuffer = new StringBuilder();
        retValBuffer.append(callback).append("(").append(jsonResponce);
        retValBuffer.append(")");

        // Callback JavaScript
        sdeCallBackJavaScript(retValBuffer.toString());
    }
    /**
     * <b>データベース information public method</b>
     * <p>
     *  データベースの状態を取得する。<br>
     *
     */
    public boolean information(SdeCmnIFParam param) {
        // Authentication runs first; the state task only runs once encrypted preferences have been
        // obtained and a manager exists.
        execSqlTaskQueue.add(source -> {
            // Call Back JavaScript
            final SdeCntlTopActivity activity = (SdeCntlTopActivity) sdeGetContext();
            activity.biometricAuth(sharedPreferences -> {
                String callback = fromJsValue(param.getStringParam("callback"));

                // A null result from biometricAuth is treated as cancelled or failed
                // authentication, and no task is started.
                if (sharedPreferences == null) {
                    Map<String, Object> responce = new HashMap<>();
                    responce.put(KEY_STATUS, RESULT_FAILED);
                    responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_bio_cancel));

                    returnResult(callback, responce);

                    source.setResult(null);
                    return;
                }

                // Later steps and SdeDataBaseControlTask read the password through this static
                // field, so it must be assigned before any manager is built.
                encryptedSharedPreference = sharedPreferences;

                // The manager is built only once and reused until SdeDataBaseControlTask clears it
                // on initialize.
                if (manager == null) {
                    String password = getDBPasswordNotGenerate();
                    if ((password == null) || (password.isEmpty())) {
                        // With no stored password, or an empty one, the fixed DATABASE_PASSWORD
                        // constant is used instead.
                        password = DATABASE_PASSWORD;
                    }
                    manager = new SdeExecSqlManager(sdeGetContext(), DATABASE_NAME, DATABASE_VERSION, password);
                }

                // 状態取得タスク実行
                SdeTransactionTask trantask = (new SdeTransactionTask(
                        SdeExecSql.EXEC_TYPE_INFORMATION, param, callback, getWebview()));
                trantask.execute();

                // Every exit path of each queued step, here and in the other methods, ends with
                // source.setResult(null).
                source.setResult(null);
            });
        });

        return true;
    }

    /**
     * Writes the password type and duration to the plain DATABASE_INFORMATION_PREF_NAME file;
     * dbopen and execsql read the type back to tell whether setup has already happened.
     */
    private void saveInitializeValue(String passwordtype, int duration) {
        SharedPreferences databaseInformationPref = sdeGetContext().getSharedPreferences(DATABASE_INFORMATION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = databaseInformationPref.edit();
        editor.putString(KEY_INITIALIZE_PASSWORDTYPE, passwordtype).putInt(KEY_INITIALIZE_DURATION, duration);
        editor.apply();
    }

    private void resetDBPasswordAndKeyStore(boolean resetPassword) {
        // SharedPreference クリア
        SharedPreferences databaseInformationPref = sdeGetContext().getSharedPreferences(DATABASE_INFORMATION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = databaseInformationPref.edit();
        // Clearing through the editor empties the in-memory preferences; the XML file is then
        // deleted as well.
        editor.clear().apply();

        // ファイル削除
        String dbInfoFilePath = sdeGetContext().getFilesDir().getParent()
                + "/shared_prefs/" + DATABASE_INFORMATION_PREF_NAME + ".xml";
        // Builds the path under the app data directory's shared_prefs folder; a delete that fails,
        // for example because the file is already gone, is only logged.
        File dbInfoFile = new File(dbInfoFilePath);
        if(!dbInfoFile.delete()) {
            SdeCmnLogTrace.i(LOG_TAG, "failed to delete DB information file");
        }

        // With false, only the type and duration record is removed, and the password file and
        // keystore entry are kept.
        if(resetPassword) {
            // SharedPreference クリア
            SharedPreferences sqliteSharedPreference = sdeGetContext().getSharedPreferences(DATABASE_PASSWORD_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor sqlEditor = sqliteSharedPreference.edit();
            sqlEditor.clear().apply();

            // ファイル削除
            String sqliteFilePath = sdeGetContext().getFilesDir().getParent()
                    + "/shared_prefs/" + DATABASE_PASSWORD_FILE_NAME + ".xml";
            File sqliteFile = new File(sqliteFilePath);
            if(!sqliteFile.delete()) {
                SdeCmnLogTrace.i(LOG_TAG, "failed to delete DB PW file");
            }

            try {
                // キーストア削除
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android keystore needs load(null) before it can be queried; any failure here
                // is logged and not rethrown.
                keyStore.load(null);
                if(keyStore.containsAlias(ANDROID_KEYSTORE_ALIAS)) {
                    keyStore.deleteEntry(ANDROID_KEYSTORE_ALIAS);
                }
            } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
                SdeCmnLogTrace.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * <b>データベース initialize public method</b>
     * <p>
     *  データベースの状態を初期化する。<br>
     *
     */
    public boolean initialize(SdeCmnIFParam param) {
        // Validates input, wipes the old password and keystore entry, saves the new settings, and
        // only then asks for authentication before handing off to SdeDataBaseControlTask.
        execSqlTaskQueue.add(source -> {

            // Call Back JavaScript
            Map<String, Object> responce = new HashMap<>();

            String callback = fromJsValue(param.getStringParam("callback"));
            String passwordtype = fromJsValue(param.getStringParam(KEY_INITIALIZE_PASSWORDTYPE));
            String durationStr = null;
            // A missing type, or one sent as "null" or "undefined", is rejected with the
            // invalid-input message.
            if (passwordtype == null) {
                responce.put(KEY_STATUS, RESULT_FAILED);
                responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_invalid_input));

                returnResult(callback, responce);

                source.setResult(null);
                return;
            }

            // Duration is read only for the biometric type; for secure it stays at the default of
            // 2.
            if (passwordtype.equals(SdeExecSql.INFORMATION_DATABASE_TYPE_BIOMETRIC)) {
                durationStr = fromJsValue(param.getStringParam(KEY_INITIALIZE_DURATION));
            }

            // Any type other than biometric or secure, including default, is rejected here.
            if (!(passwordtype.equals(SdeExecSql.INFORMATION_DATABASE_TYPE_BIOMETRIC)) &&
                    !(passwordtype.equals(SdeExecSql.INFORMATION_DATABASE_TYPE_SECURE))) {
                responce.put(KEY_STATUS, RESULT_FAILED);
                responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_invalid_type));

                returnResult(callback, responce);

                source.setResult(null);
                return;
            }

            // INFORMATION_DATABASE_DURATION_DEFAULT is both the default and the smallest duration
            // accepted by the check below.
            int duration = INFORMATION_DATABASE_DURATION_DEFAULT;
            if (durationStr != null) {
                String patternStr = "^[0-9]*$";
                // Only digit strings pass, so "-3" or "2.5" are rejected with the invalid-duration
                // message.
                boolean result = Pattern.matches(patternStr, durationStr);
                if (!result) {
                    responce.put(KEY_STATUS, RESULT_FAILED);
                    responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_invalid_duration));

                    returnResult(callback, responce);

                    source.setResult(null);
                    return;
                }
                try {
                    duration = Integer.parseInt(durationStr);
                } catch (NumberFormatException e) {
                    // Digit strings too large for an int, such as "99999999999", become -1 and are
                    // then rejected by the minimum check.
                    duration = -1;
                }
                // Example: "1" fails because 1 < 2, while "5" passes and is saved as 5.
                if (duration < INFORMATION_DATABASE_DURATION_DEFAULT) {
                    responce.put(KEY_STATUS, RESULT_FAILED);
                    responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_invalid_duration));

                    returnResult(callback, responce);

                    source.setResult(null);
                    return;
                }
            }

            // キーストア削除
            resetDBPasswordAndKeyStore(true);

            // 設定値保存
            saveInitializeValue(passwordtype, duration);

            // By this point the old password and keystore entry are already gone, so a cancelled
            // prompt cannot fall back to the previous database.
            final SdeCntlTopActivity activity = (SdeCntlTopActivity) sdeGetContext();
            activity.biometricAuth(sharedPreferences -> {

                if (sharedPreferences == null) {
                    // キーストア削除
                    resetDBPasswordAndKeyStore(true);

                    // DBファイルが存在する場合削除
                    File database = sdeGetContext().getDatabasePath(DATABASE_NAME);
                    if(database.exists()) {
                        if(!database.delete()){
                            SdeCmnLogTrace.i(LOG_TAG, "Failed to delete DB file");
                        }
                    }

                    responce.put(KEY_STATUS, RESULT_FAILED);
                    responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_bio_cancel_initialize));

                    returnResult(callback, responce);
                    source.setResult(null);
                    return;
                }

                // SdeDataBaseControlTask writes the new password into these preferences, so they
                // must be stored before it runs.
                encryptedSharedPreference = sharedPreferences;

                // 初期化タスク実行
                SdeDataBaseControlTask trantask = (new SdeDataBaseControlTask(
                        SdeExecSql.EXEC_TYPE_INITIALIZE, param, callback, getWebview()));
                // The response to JavaScript comes from the task, not from this method.
                trantask.execute();
                source.setResult(null);

                SdeExecSqlLog.d(LOG_TAG, "begintransaction#OUT");
            });
        });
        return true;
    }

    /**
     * <b>データベース Open public method</b>
     * <p>
     *  JavaScript側から呼び出したコールバックでデータベースを開く<br>
     *
     */
    public boolean dbopen(SdeCmnIFParam param) {
        // Opens the database after authentication, first creating the type record and password
        // when none exists.
        SdeExecSqlLog.d(LOG_TAG, "dbopen#IN");

        // タスク処理
        execSqlTaskQueue.add(source -> {
            SdeCmnLogTrace.d(LOG_TAG, "open start");

            // Call Back JavaScript
            final SdeCntlTopActivity activity = (SdeCntlTopActivity) sdeGetContext();
            activity.biometricAuth(sharedPreferences -> {
                String callback = fromJsValue(param.getStringParam("callback"));

                if (sharedPreferences == null) {
                    Map<String, Object> responce = new HashMap<>();
                    responce.put(KEY_STATUS, RESULT_FAILED);
                    responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_bio_cancel));

                    returnResult(callback, responce);
                    source.setResult(null);
                    return;
                }

                encryptedSharedPreference = sharedPreferences;
                SharedPreferences databaseInformationPref = sdeGetContext().getSharedPreferences(DATABASE_INFORMATION_PREF_NAME, Context.MODE_PRIVATE);
                String type = databaseInformationPref.getString(KEY_INITIALIZE_PASSWORDTYPE, null);

                // No saved type means initialize has never run on this install.
                if(type == null) {
                    File database = sdeGetContext().getDatabasePath(DATABASE_NAME);
                    if (database.exists()) {
                        // キーストア作成
                        resetDBPasswordAndKeyStore(false);
                        // An existing file from before any initialize is marked default, and its
                        // password is left alone.
                        saveInitializeValue(SdeExecSql.INFORMATION_DATABASE_TYPE_DEFAULT, 0);
                    } else {
                        // キーストア作成
                        resetDBPasswordAndKeyStore(false);
                        // Without a file, the database is marked secure and gets a random UUID
                        // password, unless one is already stored.
                        saveInitializeValue(SdeExecSql.INFORMATION_DATABASE_TYPE_SECURE, 0);
                        String passwordRet = encryptedSharedPreference.getString(SdeExecSql.DATABASE_PASSWORD_KEY, null);
                        if(passwordRet == null) {
                            String passwordBuf = UUID.randomUUID().toString();
                            SharedPreferences.Editor preferencesEditor = encryptedSharedPreference.edit();
                            preferencesEditor.putString(SdeExecSql.DATABASE_PASSWORD_KEY, passwordBuf);
                            preferencesEditor.apply();
                        }
                    }
                }

                // The manager is built only after the password above exists; otherwise it falls
                // back to DATABASE_PASSWORD, as in information.
                if (manager == null) {
                    if (encryptedSharedPreference != null) {
                        String password = getDBPasswordNotGenerate();
                        if ((password == null) || (password.isEmpty())) {
                            password = DATABASE_PASSWORD;
                        }
                        manager = new SdeExecSqlManager(sdeGetContext(), DATABASE_NAME, DATABASE_VERSION, password);
                    }
                }

                // DBオープンタスク実行
                SdeTransactionTask trantask = (new SdeTransactionTask(SdeExecSql.EXEC_TYPE_DB_OPEN, param, callback, getWebview()));
                trantask.execute();

                source.setResult(null);

                SdeExecSqlLog.d(LOG_TAG, "dbopen#OUT");
            });
        });
        return true;
    }

    /**
     * <b>トランザクション開始 public method</b>
     * <p>
     *  JavaScript側から呼び出したコールバックでトランザクション開始する。<br>
     *
     */
    public boolean transactionstart(SdeCmnIFParam param) {
        // No authentication is done here; the transaction task works with whatever manager an
        // earlier dbopen or information call left in place.
        SdeExecSqlLog.d(LOG_TAG, "begintransaction#IN");

        // タスク処理
        execSqlTaskQueue.add(source -> {
            // Call Back JavaScript
            String callback = fromJsValue(param.getStringParam("callback"));

            // transaction 開始
            SdeTransactionTask trantask = (new SdeTransactionTask(
                    SdeExecSql.EXEC_TYPE_TRANSACTION_START, param, callback, getWebview()));
            trantask.execute();

            source.setResult(null);

            SdeExecSqlLog.d(LOG_TAG, "begintransaction#OUT");
        });

        return true;
    }

    /**
     * <b>SQLExec public method</b>
     * <p>
     *  JavaScript側から受取ったパラメータでSQLを実行する。<br>
     *  独自でのキーを設定する場合は、JavaScript側でパラメータセットする事。
     *  (KEY_BINDPARAM : BindParamters)<br>
     *
     */
    public boolean execsql(SdeCmnIFParam param) {
        SdeExecSqlLog.d(LOG_TAG, "execsql#IN");

        // タスク処理
        execSqlTaskQueue.add(source -> {
            // Call Back JavaScript
            String callback = fromJsValue(param.getStringParam("callback"));

            // ManagerがnullまたはDBが開いていない場合
            if ((manager == null) || (manager.dbIsOpen() == false)) {
                // Taken when no manager exists or its database is closed; authentication then
                // supplies the password preferences before the statement runs.
                final SdeCntlTopActivity activity = (SdeCntlTopActivity) sdeGetContext();
                activity.biometricAuth(sharedPreferences -> {
                    if (sharedPreferences == null) {
                        Map<String, Object> responce = new HashMap<>();
                        responce.put(KEY_STATUS, RESULT_FAILED);
                        responce.put(KEY_ERRORMSG, sdeGetContext().getResources().getString(R.string.secure_db_error_message_bio_cancel));

                        returnResult(callback, responce);
                        source.setResult(null);
                        return;
                    }

                    encryptedSharedPreference = sharedPreferences;
                    SharedPreferences databaseInformationPref = sdeGetContext().getSharedPreferences(DATABASE_INFORMATION_PREF_NAME, Context.MODE_PRIVATE);
                    String type = databaseInformationPref.getString(KEY_INITIALIZE_PASSWORDTYPE, null);

                    // Same first-use setup as in dbopen, so execsql also works when it is the
                    // first call.
                    if(type == null) {
                        File database = sdeGetContext().getDatabasePath(DATABASE_NAME);
                        if (database.exists()) {
                            // キーストア作成
                            resetDBPasswordAndKeyStore(false);
                            saveInitializeValue(SdeExecSql.INFORMATION_DATABASE_TYPE_DEFAULT, 0);
                        } else {
                            // キーストア作成
                            resetDBPasswordAndKeyStore(false);
                            saveInitializeValue(SdeExecSql.INFORMATION_DATABASE_TYPE_SECURE, 0);

                            String passwordRet = encryptedSharedPreference.getString(SdeExecSql.DATABASE_PASSWORD_KEY, null);
                            if(passwordRet == null) {
                                String passwordBuf = UUID.randomUUID().toString();
                                SharedPreferences.Editor preferencesEditor = encryptedSharedPreference.edit();
                                preferencesEditor.putString(SdeExecSql.DATABASE_PASSWORD_KEY, passwordBuf);
                                preferencesEditor.apply();
                            }
                        }
                    }

                    // SQL実行タスク実行
                    SdeExecSqlTask trantask = new SdeExecSqlTask(param, callback, getWebview());
                    // This path runs SdeExecSqlTask and does not build a manager itself, unlike
                    // the open path.
                    trantask.execute();
                    source.setResult(null);

                    SdeExecSqlLog.d(LOG_TAG, "execsql#OUT");
                });
            } else {
                SdeCmnLogTrace.d(LOG_TAG, "execsql start");

                // SQL実行タスク実行
                SdeTransactionTask trantask =
                        (new SdeTransactionTask(SdeExecSql.EXEC_TYPE_SQL, param, callback, getWebview()));
                // With an open database, the statement goes straight to the transaction task
                // without asking for authentication.
                trantask.execute();

                source.setResult(null);
            }
        });
        return true;
    }

    /**
     * <b>トランザクション終了 public method</b>
     * <p>
     *  JavaScript側から呼び出したコールバック引数により、<br>
     *  トランザクション終了(commit or rollback)する<br>
     *
     */
    public boolean transactionend(SdeCmnIFParam param) {
        // Like transactionstart, this assumes a manager from an earlier open; commit or rollback
        // is read by the task from param.
        SdeExecSqlLog.d(LOG_TAG, "transactionend#IN");

        // タスク処理
        execSqlTaskQueue.add(source -> {
            SdeCmnLogTrace.d(LOG_TAG, "tranend start");

            // Call Back JavaScript
            String callback = fromJsValue(param.getStringParam("callback"));

            // transaction 終了
            SdeTransactionTask trantask = (new SdeTransactionTask(
                    SdeExecSql.EXEC_TYPE_TRANSACTION_END, param, callback, getWebview()));
            trantask.execute();

            source.setResult(null);

            SdeExecSqlLog.d(LOG_TAG, "transactionend#OUT");
        });
        return true;
    }

    /**
     * <b>データベース Close public method</b>
     * <p>
     *  JavaScript側から呼び出したコールバック引数により、<br>
     *  データベースを閉じる。<br>
     *
     */
    public boolean dbclose(SdeCmnIFParam param) {
        // Only queues the close task; manager is not cleared here, so a later information or
        // dbopen reuses the existing instance.
        SdeExecSqlLog.d(LOG_TAG, "dbclose#IN");

        // タスク処理
        execSqlTaskQueue.add(source -> {
            SdeCmnLogTrace.d(LOG_TAG, "close start");

            // Call Back JavaScript
            String callback = fromJsValue(param.getStringParam("callback"));

            // DBクローズタスク実行
            SdeTransactionTask trantask =
                    (new SdeTransactionTask(SdeExecSql.EXEC_TYPE_DB_CLOSE, param, callback, getWebview()));
            trantask.execute();

            source.setResult(null);

            SdeExecSqlLog.d(LOG_TAG, "dbclose#OUT");
        });
        return true;
    }

    /**
     * Only reads the stored password and never creates one; it returns null when no authentication
     * has set the preferences or nothing is stored under DATABASE_PASSWORD_KEY.
     */
    public static String getDBPasswordNotGenerate() {
        if (encryptedSharedPreference == null) {
            SdeCmnLogTrace.d(LOG_TAG, "preferences is null");
            return null;
        } else {
            String passwordRet = encryptedSharedPreference.getString(DATABASE_PASSWORD_KEY, null);
            return passwordRet;
        }
    }
}
