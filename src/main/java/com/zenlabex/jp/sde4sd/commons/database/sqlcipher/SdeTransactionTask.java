/*
 * Executes one step of a caller-driven database session (open, begin transaction, run SQL, end
 * transaction, close) or reports database information, chosen by the type string passed to the
 * constructor. Each step works on the static SdeExecSql.manager shared across tasks, so call order
 * across tasks matters: open before starting a transaction, and end the transaction before
 * closing. Each branch either performs its step or sets an error text, and a caught Throwable also
 * becomes the error text. The outcome is rendered as a JavaScript call string and posted to the
 * main thread.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.database.sqlite.SQLiteException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SdeTransactionTask extends SdeExecSqlTaskBase {
    private static final String LOG_TAG = SdeTransactionTask.class.getSimpleName();
    private final String callback;
    private final SdeCmnIFParam params;
    /**
     * Selects the switch branch; a value matching no case does nothing and ends with an empty
     * response string.
     */
    private final String execType;

    /**
     * These texts are sent back as errormsg when a precondition of the requested step is not met.
     */
    private static final String ERROR_MESSAGE_NOT_OPEN ="database is not opened";
    private static final String ERROR_MESSAGE_ALREADY_OPEN ="database is already opened";
    private static final String ERROR_MESSAGE_NOT_START="transaction is not started";
    private static final String ERROR_MESSAGE_IN_TRANSACTION="database is in transaction";
    private static final String ERROR_MESSAGE_OPEN_FAILED="failed to open database";


    public SdeTransactionTask(String type, SdeCmnIFParam param, String cb, SdeUiWidgetWebView webView) {
        execType = type;
        params = param;
        callback = cb;
        setWebview(webView);
    }

    @Override
    String task() {
        SdeExecSqlLog.d(LOG_TAG, "transaction task#IN");
        Gson gson = new Gson();

        String errorMessage = null;
        // -1 marks duration as unset so that it is left out of the information response.
        int duration = -1;
        String databaseState = "available";
        String passwordType = "";
        Map<String, Object> responseInfo = new HashMap<>();
        Map<String, Object> resultBody = new HashMap<>();
        try {
            switch (execType) {
                case "dbopen":{
                    // A null shared manager is reported as an open failure, since this task does
                    // not create one.
                    if (SdeExecSql.manager == null) {
                        errorMessage = ERROR_MESSAGE_OPEN_FAILED;
                    } else if (SdeExecSql.manager.dbIsOpen()) {
                        errorMessage = ERROR_MESSAGE_ALREADY_OPEN;
                    } else {
                        SdeExecSql.manager.dbOpen();
                    }
                    break;
                }
                case "transactionstart":{
                    // Starting a transaction requires an open database with no transaction already
                    // running; a nested start is answered with an error.
                    if (SdeExecSql.manager == null  ||  !SdeExecSql.manager.dbIsOpen()){
                        errorMessage = ERROR_MESSAGE_NOT_OPEN;
                    } else if (SdeExecSql.manager.inTransaction()) {
                        errorMessage = ERROR_MESSAGE_IN_TRANSACTION;
                    } else {
                        SdeExecSql.manager.transactionStart();
                    }
                    break;
                }
                case "execsql":{
                    // SQL実行
                    String execSql = params.getStringParam("execsql");
                    List<Map<String, Object>> list = SdeExecSqlManager.bindParamList(
                            params.getStringParam("exectypevalue"),
                            SdeExecSqlManager.getSqlType(execSql));
                    // Runs on the shared manager through execute2, so the statement joins any
                    // transaction begun by an earlier transactionstart task.
                    SdeExecSql.manager.execute2(execSql, list);
                    break;
                }
                case "transactionend": {
                    if (SdeExecSql.manager == null  ||  !SdeExecSql.manager.inTransaction()) {
                        errorMessage = ERROR_MESSAGE_NOT_START;
                    } else {
                        // Only the exact, case-sensitive text COMMIT commits; any other value,
                        // such as "ROLLBACK" or "commit", passes false to transactionEnd.
                        boolean complete = params.getStringParam("type").equals("COMMIT");
                        SdeExecSql.manager.transactionEnd(complete);
                    }
                    break;
                }
                case "dbclose":{
                    // Closing is refused while a transaction is open, so the session has to end
                    // the transaction first.
                    if (SdeExecSql.manager == null  ||  !SdeExecSql.manager.dbIsOpen()) {
                        errorMessage = ERROR_MESSAGE_NOT_OPEN;
                    } else if (SdeExecSql.manager.inTransaction()) {
                        errorMessage = ERROR_MESSAGE_IN_TRANSACTION;
                    } else {
                        SdeExecSql.manager.dbClose();
                    }
                    break;
                }
                case "information": {
                    // Information is gathered only while no database is open, because the probe
                    // below opens and closes the shared manager and then discards it.
                    if (SdeExecSql.manager != null  &&  SdeExecSql.manager.dbIsOpen()) {
                        errorMessage = ERROR_MESSAGE_ALREADY_OPEN;
                    } else {
                        // Mode 0 is private; passwordtype falls back to "default" when nothing has
                        // been stored.
                        SharedPreferences sharedPreferences = sdeGetContext().getSharedPreferences("databaseInformation", 0);
                        passwordType = sharedPreferences.getString("passwordtype", "default");
                        // Example: with passwordtype "biometric" and no database file,
                        // databaseState becomes no_database and duration is the stored value, or 2
                        // if none is stored.
                        if (!sdeGetContext().getDatabasePath("sdesqlcipher.db").exists()) {
                            databaseState = "no_database";
                            if (passwordType.equals("biometric")) {
                                duration = sharedPreferences.getInt("duration", 2);
                            }
                        } else {
                            String dbPassword;
                            if (passwordType.equals("default")) {
                                // For the default type the password is read from the extras of the
                                // sqlite_password XML resource, and an empty value falls back to a
                                // fixed literal, so this path never reports unavailable for lack
                                // of a password.
                                Bundle extras = getResourcesExtras(sdeGetContext().getResources(), R.xml.sqlite_password);
                                dbPassword = extras.get("SdeExecSql.password").toString();
                                if (dbPassword.length() == 0) {
                                    dbPassword = "password";
                                }
                            } else {
                                if (passwordType.equals("biometric")) {
                                    duration = sharedPreferences.getInt("duration", 2);
                                }
                                // Other types read the stored password without generating one; a
                                // null or empty value yields unavailable.
                                dbPassword = SdeExecSql.getDBPasswordNotGenerate();
                            }
                            if (dbPassword == null || dbPassword.isEmpty()) {
                                databaseState = "unavailable";
                            } else {
                                // Probe whether the database can be opened, then release the manager
                                try {
                                    // An SQLiteException raised while opening or closing marks the
                                    // database unavailable; other exceptions propagate to the
                                    // outer catch.
                                    SdeExecSql.manager.dbOpen();
                                    SdeExecSql.manager.dbClose();
                                } catch (SQLiteException ex) {
                                    databaseState = "unavailable";
                                } finally {
                                    // Cleared whether the probe succeeded or not, so dbopen then
                                    // reports an open failure until SdeExecSql.manager is assigned
                                    // again.
                                    SdeExecSql.manager = null;
                                    SdeExecSql.encryptedSharedPreference = null;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            SdeCmnLogTrace.e(LOG_TAG, "doInBackground# Throwable");
            String message = throwable.getMessage();
            // Throwables without a message are reported by their class name, so errorMessage is
            // non-null after any exception.
            if (message == null) {
                SdeExecSqlLog.e(LOG_TAG, "sql execute error");
                errorMessage = throwable.getClass().getName();
            } else {
                SdeExecSqlLog.e(LOG_TAG, "sql execute error: " + message);
                errorMessage = "" + throwable.getMessage();
            }
        } finally {
            // Runs after every dbclose attempt, including refused ones; the manager is dropped
            // only when it is no longer open, while the encrypted preference reference is always
            // released.
            if (execType.equals("dbclose")) {
                if (SdeExecSql.manager != null  &&  !SdeExecSql.manager.dbIsOpen()) {
                    SdeExecSql.manager = null;
                }
                if (SdeExecSql.encryptedSharedPreference != null) {
                    SdeExecSql.encryptedSharedPreference = null;
                }
            }
        }

        String responseBody;
        Map<Integer, Map<String, Object>> resultMap;
        if (errorMessage == null) {
            // 成功
            switch (execType) {
                case "information": {
                    responseInfo.put("status", "status.OK");
                    resultBody.put("databaseState", databaseState);
                    resultBody.put("passwordtype", passwordType);
                    // Example success:
                    // cb({"status":"status.OK"},{"databaseState":"no_database","passwordtype":"biometric","duration":2}).
                    if (duration != -1) {
                        resultBody.put("duration", duration);
                    }
                    responseBody = callback + "(" + gson.toJson(responseInfo);
                    responseBody += ("," + gson.toJson(resultBody) + ")");
                    break;
                }
                case "dbopen":
                case "transactionstart":
                case "transactionend":
                case "dbclose": {
                    responseInfo.put("status", "status.OK");
                    // Open, transaction and close steps return only the status object, for example
                    // cb({"status":"status.OK"}).
                    responseBody = callback + "(" + gson.toJson(responseInfo);
                    responseBody += ")";
                    break;
                }
                case "execsql":{
                    // Same layout as the standalone SQL task: INSERT, CREATE and DROP return only
                    // the status, while other types add manager.getChanges() and, when a result
                    // set exists, its JSON.
                    resultMap = SdeExecSql.manager.getResultSet();
                    responseInfo.put("status", "status.OK");
                    responseBody = callback + "(" + gson.toJson(responseInfo);
                    String execSql = params.getStringParam("execsql");
                    SdeExecSqlManager.SQLType type = SdeExecSqlManager.getSqlType(execSql);
                    if (type == SdeExecSqlManager.SQLType.INSERT  ||  type == SdeExecSqlManager.SQLType.CREATE  ||  type == SdeExecSqlManager.SQLType.DROP) {
                        responseBody += ")";
                    } else {
                        if (resultMap != null) {
                            responseBody += ("," + SdeExecSql.manager.getChanges() + ",");
                            responseBody += (gson.toJson(resultMap) + ")");
                        } else {
                            responseBody += ("," + SdeExecSql.manager.getChanges() + ")");
                        }
                    }
                    break;
                }
                default:
                    // Reached only for an unrecognised execType; the empty string is still posted
                    // to sdeCallBackJavaScript.
                    responseBody = "";

            }
        } else {
            // error発生
            responseInfo.put("status", "status.NG");
            responseInfo.put("errormsg", errorMessage);
            // Error form, for example cb({"status":"status.NG","errormsg":"transaction is not
            // started"}).
            responseBody = callback + "(" + gson.toJson(responseInfo) +")";
        }

        SdeExecSqlLog.d(LOG_TAG, "transaction task#OUT");

        final String result = responseBody;
        // Posted to the main-looper handler so the JavaScript call runs on the main thread and not
        // on the executor thread.
        handler.post(() -> sdeCallBackJavaScript(result));
        return null;
    }


    /**
     * Reads the Bundle defined by an extras root element of an XML resource. Any failure,
     * including a missing start tag or a root element with another name, is logged and rethrown as
     * Resources.NotFoundException with the original exception as its cause.
     */
    private Bundle getResourcesExtras(Resources resources, int resId) throws Resources.NotFoundException {

        SdeExecSqlLog.d(LOG_TAG, "getResourcesExtras#IN");
        XmlResourceParser parser = resources.getXml(resId);

        Bundle bundle = new Bundle();
        try {
            int type;
            // Skips every parser event up to the first start tag or the end of the document.
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }

            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            if (!parser.getName().equals("extras")) {
                throw new XmlPullParserException(
                        "Unknown start tag. Should be 'extras'");
            }

            // parseBundleExtras reads the extra child elements of the root into the bundle.
            resources.parseBundleExtras(parser, bundle);

        } catch (Exception ex) {
            SdeCmnLogTrace.e(LOG_TAG, "getResourcesExtras# Exception", ex);
            Resources.NotFoundException notFoundException =
                    new Resources.NotFoundException();
            notFoundException.initCause(ex);
            throw notFoundException;
        }

        SdeExecSqlLog.d(LOG_TAG, "getResourcesExtras#OUT");
        return bundle;

    }
}
