/*
 * Background task that resets the encrypted database for an initialize request. It drops the
 * shared SdeExecSql manager, deletes the database file, stores a new random password in the
 * encrypted preferences held by SdeExecSql, and reports the status to a JavaScript callback
 * through the handler. It needs SdeExecSql.encryptedSharedPreference to be set before execute,
 * which SdeExecSql.initialize does after biometric authentication succeeds.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <b>SDE内でのデータベースコントロールタスク</b>
 * <p>
 *  Service Dynamic Engine内で使用するデータベースコントロールタスククラスです。<br>
 */
public class SdeDataBaseControlTask extends SdeExecSqlTaskBase {
    /**
     * Only EXEC_TYPE_INITIALIZE does any work; any other value leads to an empty script being
     * posted.
     */
    private final String execType; //Exec Type
    private final SdeCmnIFParam params; // SENDするパラメータ
    private final String callback; // JavaScript側のコールバック

    private static final String LOG_TAG = "SdeDataBaseControlTask";

    /**
     * コンストラクタ
     *
     * @param webview WebViewウィジェット
     */
    public SdeDataBaseControlTask(String execType, SdeCmnIFParam params, String callback, SdeUiWidgetWebView webview) {
        this.execType = execType;
        this.params = params;
        this.callback = callback;
        setWebview(webview);
    }

    @Override
    String task() {
        // レスポンス初期化
        final String retValJS;
        StringBuilder retValBuffer = new StringBuilder();
        Gson gson = new Gson();
        Map<String, Object> responce = new HashMap<>();

        // 初期化
        if (execType.equals(SdeExecSql.EXEC_TYPE_INITIALIZE)) {
            // DB削除
            if (SdeExecSql.manager != null) {
                // Clearing the manager makes the next information or dbopen call build a new one
                // with the password written below.
                SdeExecSql.manager = null;
            }

            File database = sdeGetContext().getDatabasePath(SdeExecSql.DATABASE_NAME);
            if (database.exists()) {
                // The new password is stored only when the old file was really removed; a failed
                // delete keeps the previous password and reports RESULT_FAILED.
                if(database.delete()) {
                    SdeCmnLogTrace.i(LOG_TAG, "DB is deleted");
                    String passwordBuf = UUID.randomUUID().toString();
                    SharedPreferences.Editor preferencesEditor = SdeExecSql.encryptedSharedPreference.edit();
                    preferencesEditor.putString(SdeExecSql.DATABASE_PASSWORD_KEY, passwordBuf);
                    preferencesEditor.apply();
                    responce.put(SdeExecSql.KEY_STATUS, SdeExecSql.RESULT_SUCCESS);
                } else {
                    SdeCmnLogTrace.i(LOG_TAG, "DB can not delete");
                    responce.put(SdeExecSql.KEY_STATUS, SdeExecSql.RESULT_FAILED);
                }
            } else {
                // With no database file there is nothing to delete, so only a new password is
                // generated and success is reported.
                String passwordBuf = UUID.randomUUID().toString();
                SharedPreferences.Editor preferencesEditor = SdeExecSql.encryptedSharedPreference.edit();
                preferencesEditor.putString(SdeExecSql.DATABASE_PASSWORD_KEY, passwordBuf);
                preferencesEditor.apply();
                responce.put(SdeExecSql.KEY_STATUS, SdeExecSql.RESULT_SUCCESS);
            }

            String jsonResponce = gson.toJson(responce);
            // For a callback named cb this produces a call such as cb({"status":"status.OK"}).
            retValBuffer.append(callback).append("(").append(jsonResponce);
            retValBuffer.append(")");
            retValJS = retValBuffer.toString();
        } else {
            retValJS = "";
        }

        // Callback JavaScript
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Callback JavaScript
                sdeCallBackJavaScript(retValJS);
            }
        });

        // The return value carries nothing; results reach JavaScript only through the posted
        // callback.
        return null;
    }
}
