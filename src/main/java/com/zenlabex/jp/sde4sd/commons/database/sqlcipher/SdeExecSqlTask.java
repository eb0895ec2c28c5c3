/*
 * Runs one SQL statement against the encrypted database file on the task executor and reports the
 * outcome to the web page through a JavaScript callback. task() builds its own SdeExecSqlManager
 * with the stored password. It binds the parameters parsed from exectypevalue according to the
 * statement's SQL type, executes the statement, and turns either the result set or the caught
 * error into a call string. That string is posted to the main-looper handler inherited from the
 * base class.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdeExecSqlTask extends SdeExecSqlTaskBase {
    private static final String LOG_TAG = SdeExecSqlTask.class.getSimpleName();

    /**
     * Name of the JavaScript function, placed verbatim before the opening parenthesis of the
     * response string.
     */
    private final String callback;
    private final SdeCmnIFParam params;

    public SdeExecSqlTask(SdeCmnIFParam param, String cb, SdeUiWidgetWebView webView) {
        params = param;
        callback = cb;
        setWebview(webView);
    }

    @Override
    String task() {
        String errorMessage;
        String responseBody;

        SdeExecSqlLog.d(LOG_TAG, "task.doInBackground#IN");
        Gson gson = new Gson();
        String dbPassword = SdeExecSql.getDBPasswordNotGenerate();
        // A null or empty stored password falls back to a fixed literal, so the manager is always
        // constructed with a non-empty password.
        if (dbPassword == null || dbPassword.isEmpty()) {
            dbPassword = "password";
        }
        // A new manager is created for every call, separate from the shared SdeExecSql.manager
        // that the transaction tasks use.
        SdeExecSqlManager manager = new SdeExecSqlManager(sdeGetContext(), "sdesqlcipher.db", 1, dbPassword);
        try {
            // SQL実行
            String execSql = params.getStringParam("execsql");
            List<Map<String, Object>> list = SdeExecSqlManager.bindParamList(
                    params.getStringParam("exectypevalue"),
                    SdeExecSqlManager.getSqlType(execSql));
            manager.execute(execSql, list);
            errorMessage = null;
        } catch (Throwable throwable) {
            SdeCmnLogTrace.e(LOG_TAG, "doInBackground# Throwable");
            // A Throwable without a message is reported by its class name, so errorMessage is
            // non-null after any failure and null only when execute returned normally.
            String message = throwable.getMessage();
            if (message == null) {
                SdeExecSqlLog.e(LOG_TAG, "sql execute error");
                errorMessage = throwable.getClass().getName();
            } else {
                SdeExecSqlLog.e(LOG_TAG, "sql execute error: " + message);
                errorMessage = "" + throwable.getMessage();
            }
        }

        Map<String, Object> responseInfo = new HashMap<>();
        if (errorMessage == null) {
            // 成功
            Map<Integer, Map<String, Object>> resultMap = manager.getResultSet();
            responseInfo.put("status", "status.OK");
            // The response is a call expression; for example an UPDATE with rows gives
            // cb({"status":"status.OK"},N,{...rows...}), with N taken from manager.getChanges(),
            // while INSERT, CREATE and DROP give just cb({"status":"status.OK"}).
            responseBody = callback + "(" + gson.toJson(responseInfo);
            {
                // The SQL type is recomputed from the same parameter that was executed, to pick
                // the response layout.
                String execSql = params.getStringParam("execsql");
                SdeExecSqlManager.SQLType type = SdeExecSqlManager.getSqlType(execSql);
                if (type == SdeExecSqlManager.SQLType.INSERT ||
                        type == SdeExecSqlManager.SQLType.CREATE ||
                        type == SdeExecSqlManager.SQLType.DROP) {
                    responseBody += ")";
                } else {
                    if (resultMap != null) {
                        responseBody += ("," + manager.getChanges() + ",");
                        responseBody += (gson.toJson(resultMap) + ")");
                    } else {
                        responseBody += ("," + manager.getChanges() + ")");
                    }
                }
            }

        } else {
            // error発生
            responseInfo.put("status", "status.NG");
            responseInfo.put("errormsg", errorMessage);
            responseBody = callback + "(" + gson.toJson(responseInfo) + ")";
        }

        SdeExecSqlLog.d(LOG_TAG, "task.doInBackground#OUT");

        final String result = responseBody;
        handler
                .post(() -> sdeCallBackJavaScript(result));
        // The result travels only through the handler post; execute() in the base class just waits
        // on this return value.
        return null;
    }

}
