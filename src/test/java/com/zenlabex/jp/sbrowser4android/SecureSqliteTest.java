/*
 * Drives the secure SQLite plug-in and the offline password check the way a page does. Each
 * request navigates the top activity's web view to an sde-smt-fw URL with callback cb, and then
 * waits for the first cb(...) script loaded after that navigation. Because sending and reading are
 * separate steps, a test can act between the request and the reply, as the biometric test does
 * when it answers the prompt activity the browser starts. Replies are compared as whole strings,
 * so the status, row count and row map must match exactly; error() takes errormsg out of an NG
 * reply. SdeExecSql.manager is reset after each test so that an opened database does not carry
 * over.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sde4sd.commons.database.sqlcipher.SdeExecSql;
import com.zenlabex.jp.sde4sd.commons.database.sqlcipher.SdeExecSqlBiometricPromptActivity;
import com.zenlabex.jp.stubs.keystore.AndroidKeyStoreStub;

import java.security.Security;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Secure SQLite (SdeExecSql) and the offline password (SdeAuthOfflineIF), through page messages. */
@RunWith(RobolectricTestRunner.class)
public class SecureSqliteTest {
    /**
     * The bare success reply, with no data after the status object.
     */
    private static final String OK = "cb({\"status\":\"status.OK\"})";
    private SdeCntlTopActivityPub top;
    /**
     * The size of the loaded-script list at the last send. answer() scans only from this index, so
     * a cb(...) from an earlier request is never taken as the reply.
     */
    private int mark;

    @After
    public void forgetOpenDatabase() {
        SdeExecSql.manager = null;
    }

    @Test
    public void pageKeepsCommittedRowsOnly() {
        top = AppHost.start();
        assertEquals(OK, call("sdeexecsql/initialize", "passwordtype=secure"));
        // No database exists until dbopen. Once dbclose has run, information reports "available",
        // as the last check shows.
        assertEquals("cb({\"status\":\"status.OK\"},{\"databaseState\":\"no_database\",\"passwordtype\":\"secure\"})",
                call("sdeexecsql/information", ""));
        assertEquals(OK, call("sdeexecsql/dbopen", ""));
        assertEquals(OK, call("sdeexecsql/transactionstart", ""));
        assertEquals(OK, exec("create table t(a text, b integer, c real, d blob)", null));
        assertEquals(OK, exec("insert into t values(?,?,?,?)", "{'type':'TEXT','value':'x'},{'type':'INTEGER','value':7},"
                + "{'type':'REAL','value':1.5},{'type':'BLOB','value':'AQI='}"));
        assertEquals(OK, call("sdeexecsql/transactionend", "type=COMMIT"));
        // This second transaction is rolled back, so only the committed row "x" is left for the
        // select.
        call("sdeexecsql/transactionstart", "");
        exec("insert into t(a) values(?)", "{'type':'TEXT','value':'y'}");
        assertEquals(OK, call("sdeexecsql/transactionend", "type=ROLLBACK"));
        // A select reply carries the status, the row count, and a map of rows keyed from "1" by
        // column name.
        assertEquals("cb({\"status\":\"status.OK\"},1,{\"1\":{\"a\":\"x\",\"b\":7,\"c\":1.5,\"d\":\"AQI\\u003d\"}})",
                exec("select * from t where a <> ?", "{'type':'TEXT','value':'z'}"));
        assertEquals(OK, call("sdeexecsql/dbclose", ""));
        assertEquals("cb({\"status\":\"status.OK\"},{\"databaseState\":\"available\",\"passwordtype\":\"secure\"})",
                call("sdeexecsql/information", ""));
    }

    @Test
    public void biometricDatabaseWaitsForThePrompt() {
        top = AppHost.start();
        ((ShadowBiometricManager) Shadow.extract(top.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // duration=1 is rejected, while the later initialize with duration=5 is accepted.
        assertEquals(top.getString(R.string.secure_db_error_message_invalid_duration),
                error(call("sdeexecsql/initialize", "passwordtype=biometric&duration=1")));
        // The key needs a fresh authentication (the keystore stand-in never asks for one, so it is taken
        // away until the user answers the prompt): the browser starts the prompt activity
        Security.removeProvider(AndroidKeyStoreStub.NAME);
        // send rather than call, because the reply comes only after the prompt activity returns
        // its result.
        send("sdeexecsql/initialize", "passwordtype=biometric&duration=5");
        prompt(true);
        assertEquals(OK, answer());
        assertEquals("cb({\"status\":\"status.OK\"},{\"duration\":5,\"databaseState\":\"no_database\",\"passwordtype\":\"biometric\"})",
                call("sdeexecsql/information", ""));
        // prompt() installed the keystore provider again, so it is removed once more to make
        // dbopen need the prompt too.
        Security.removeProvider(AndroidKeyStoreStub.NAME);
        send("sdeexecsql/dbopen", "");
        prompt(false);
        // A cancelled prompt makes dbopen fail with the bio-cancel message.
        assertEquals(top.getString(R.string.secure_db_error_message_bio_cancel), error(answer()));
    }

    @Test
    public void pageErrorsComeBackAsNg() {
        top = AppHost.start();
        // Transactions need an opened database, and this error text is a fixed literal rather than
        // a resource string.
        assertEquals("database is not opened", error(call("sdeexecsql/transactionstart", "")));
        // Before dbopen each execsql runs on its own
        assertEquals(OK, exec("create table t(a text)", null));
        // Two statements in one execsql are refused as a whole.
        assertEquals(top.getString(R.string.msg_not_allowed_sql_statement), error(exec("select * from t; drop table t", null)));
        assertEquals(OK, call("sdeexecsql/dbopen", ""));
        // DATE is not one of the accepted bind types.
        assertEquals(top.getString(R.string.msg_type_key_is_invalid), error(exec("insert into t values(?)", "{'type':'DATE','value':'x'}")));
        // A statement with a "?" but no exectypevalue is refused because of the missing bind
        // parameters.
        assertEquals(top.getString(R.string.msg_bind_param_key_is_not_specified), error(exec("insert into t values(?)", null)));
        assertEquals(OK, call("sdeexecsql/dbclose", ""));
    }

    @Test
    public void insertWithoutBindsAndIntegersPastIntAreKept() {
        top = AppHost.start();
        exec("create table n(v integer)", null);
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so both the literal and the
        // bound value must be stored and read back as longs.
        assertEquals(OK, exec("insert into n values(3000000000)", null));
        assertEquals(OK, exec("insert into n values(?)", "{'type':'INTEGER','value':3000000001}"));
        assertEquals("cb({\"status\":\"status.OK\"},2,{\"1\":{\"v\":3000000000},\"2\":{\"v\":3000000001}})",
                exec("select v from n where v > ?", "{'type':'INTEGER','value':2999999999}"));
        // Each entry of a DELETE's list deletes, as each entry of an INSERT's inserts; so too on an open database
        assertEquals("cb({\"status\":\"status.OK\"},2)", exec("delete from n where v = ?", "{'type':'INTEGER','value':3000000000}]},{'bindParam':[{'type':'INTEGER','value':3000000001}"));
        call("sdeexecsql/dbopen", "");
        assertEquals(OK, exec("insert into n values(5)", null));
        exec("insert into n values(?)", "{'type':'INTEGER','value':6}]},{'bindParam':[{'type':'INTEGER','value':7}");
        exec("delete from n where v = ?", "{'type':'INTEGER','value':5}]},{'bindParam':[{'type':'INTEGER','value':6}");
        // The earlier delete removed both large values. Here 5, 6 and 7 are inserted and 5 and 6
        // deleted, which leaves only 7.
        assertEquals("cb({\"status\":\"status.OK\"},1,{\"1\":{\"v\":7}})", exec("select v from n", null));
        assertEquals(OK, call("sdeexecsql/dbclose", ""));
    }

    @Test
    public void offlinePasswordMustMatchTheStoredOne() {
        top = AppHost.start();
        exec("create table offline_password(password text)", null);
        exec("insert into offline_password values(?)", "{'type':'TEXT','value':'8261'}");
        // A wrong password gets a bare NG with no errormsg, and the right one sets the shared auth
        // state.
        assertEquals("cb({\"status\":\"status.NG\"})", call("sdeauthofflineif/auth", "password=0000"));
        assertEquals(OK, call("sdeauthofflineif/auth", "password=8261"));
        assertTrue(SdeUiSharedData.getAuthState(top));
    }

    private String exec(String sql, String binds) {
        // Binds are written with single quotes, and each is turned into a double quote before URL
        // encoding. A null binds value leaves exectypevalue out entirely.
        return call("sdeexecsql/execsql", "execsql=" + Uri.encode(sql) + (binds == null ? ""
                : "&exectypevalue=" + Uri.encode("{'bindParamList':[{'bindParam':[" + binds + "]}]}".replace('\'', '"'))));
    }

    private String call(String path, String query) {
        send(path, query);
        return answer();
    }

    private void send(String path, String query) {
        mark = AppHost.loaded(top.mWidgetWebView).size();
        // callback=cb is always sent, and "&" plus the query is added only when the query is not
        // empty.
        AppHost.navigate(top.mWidgetWebView, "sde-smt-fw://" + path + "?callback=cb" + (query.isEmpty() ? "" : "&" + query));
    }

    /** The first cb(...) the page got since the last send; plug-ins answer after background work. */
    private String answer() {
        WebView webView = top.mWidgetWebView;
        // Polls for up to 15 seconds, letting queued work run and sleeping 20 ms on each round.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            List<String> all = AppHost.loaded(webView);
            for (int i = mark; i < all.size(); i++) {
                if (all.get(i).startsWith("cb(")) {
                    return all.get(i);
                }
            }
            AppHost.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer: " + AppHost.loaded(webView));
        // Never reached, because fail throws; it only satisfies the return type.
        return null;
    }

    private static String error(String answer) {
        try {
            // Cuts "cb(" (3 characters) and the closing ")" so the status object can be parsed.
            JSONObject result = new JSONObject(answer.substring(3, answer.length() - 1));
            assertEquals("status.NG", result.getString("status"));
            return result.getString("errormsg");
        } catch (JSONException e) {
            throw new AssertionError(answer, e);
        }
    }

    /** The user answers the prompt activity the browser started for request 235; its result goes back. */
    private void prompt(boolean succeed) {
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        // The request code the browser must use when it starts the prompt activity.
        assertEquals(235, started.requestCode);
        assertEquals(SdeExecSqlBiometricPromptActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() creates, starts and resumes the prompt activity, so it has a live
        // BiometricPrompt session to answer.
        Activity prompt = Robolectric.buildActivity(SdeExecSqlBiometricPromptActivity.class, started.intent).setup().get();
        // The keystore provider is put back before the answer, so key use after authentication can
        // go through.
        AndroidKeyStoreStub.install();
        if (succeed) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancel");
        }
        AppHost.idle();
        assertTrue(prompt.isFinishing());
        // The prompt activity must have finished itself. Its result code and intent are then given
        // to the top activity as the reply to the request it started.
        shadowOf(top).receiveResult(started.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
    }
}
