/*
 * Keeps offline login state in a local database through SdeExecSqlManager. The offline_session
 * table holds a session id with its local creation time, which counts as valid for 15 minutes. The
 * offline_password table holds passwords that input is compared against. The create methods must
 * run before the save and check methods that query these tables. Bind values are written as JSON
 * text, parsed by Gson into a list of maps and passed to execute; isOffline asks
 * ConnectivityManager instead.
 */
package com.zenlabex.jp.sbrowser4android.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.database.sqlcipher.SdeExecSqlManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * オフライン認証クラス
 * 
 */
public class SdeAuthOffline {

    private static final String TAG = "SdeAuthOffline";

    private Context mContext;

    /**
     * One manager per instance, opened by the constructor and used by every query below.
     */
    private SdeExecSqlManager mSqlManager = null;

    private static final String DATABASE_NAME = "sdesqlcipher.db";

    private static final String DATABASE_PASSWORD = "password";

    private static final int DATABASE_VERSION = 1;

    /**
     * Key under which the parsed JSON holds the list passed to execute.
     */
    private static final String BIND_PARAM_LIST = "bindParamList";

    public SdeAuthOffline(Context context){
        mContext = context;
        mSqlManager = new SdeExecSqlManager(mContext, DATABASE_NAME,
                DATABASE_VERSION, DATABASE_PASSWORD);
    }

    /**
     * セッション情報の登録(テーブル作成)
     */
    public void createSessionTable() {
        // Looking in sqlite_master means the table is created only once, and later calls keep
        // existing rows.
        mSqlManager.execute("select * from sqlite_master where type='table' and name = 'offline_session'", null);

        // getResultSet reflects the most recent execute, so it has to be read right after it.
        if (mSqlManager.getResultSet().size() == 0) {
            mSqlManager.execute("create table offline_session(sid text primary key, created text);", null);
        }
    }
    
    /**
     * セッション情報の登録
     */
    public void saveSession(String session) {
        // 念のため古いデータは削除
        mSqlManager.execute("delete from offline_session;", null);

        // セッション情報を登録
        String jsonBindParam = "{'bindParamList':[{'bindParam':[{'type':'TEXT','value':" + new Gson().toJson(String.valueOf(session)) + "}]}]}";
        // The JSON parses into a raw map whose bindParamList holds one map with key bindParam, one
        // entry per "?". Gson.toJson quotes and escapes the value, so ab"c becomes "ab\"c", and a
        // null session is stored as the text "null".
        Map<String,List<Map<String,Object>>> map = new HashMap<String,List<Map<String,Object>>>();
        map = new Gson().fromJson(jsonBindParam, map.getClass());
        List<Map<String, Object>> bindParamList = map.get(BIND_PARAM_LIST);
        // Stores local time as "YYYY-MM-DD HH:MM:SS" text, which the 15-minute check compares as a
        // string.
        String insSql = "insert into offline_session (sid, created) " +
        " values(?,datetime('now','localtime'))";
        mSqlManager.execute(insSql, bindParamList);

    }

    /**
     * データベースからデータを抽出(セッション有効チェック)
     */
    public boolean checkSession() {
        // SQLを実行してデータを抽出。
        String selSql = "select * from offline_session " +
                        "where created >= datetime('now','localtime','-15 minutes')";
        // Stays false when no row matches or on any exception; a row created at 10:00:00 still
        // matches at 10:14:59 (threshold 09:59:59) but not at 10:15:01 (threshold 10:00:01).
        boolean result = false;
        try{
            mSqlManager.execute(selSql, null);
            if(mSqlManager.getResultSet().size() > 0 ){
                result = true;
            }
        }catch(Exception e) {
            SdeCmnLogTrace.e(TAG, "checkSession# Exception", e);
        }
        return result;
    }

    /**
     * オフライン利用のパスワードテーブルの作成
     */
    public void createOfflinePwd() {
        mSqlManager.execute("select * from sqlite_master where type='table' and name = 'offline_password'", null);

        // The initial password row is added only when the table is new, so a later password change
        // survives repeated calls.
        if (mSqlManager.getResultSet().size() == 0) {
            mSqlManager.execute("create table offline_password(password text);", null);            

            // 初期パスワードを設定する。
            String jsonBindParam = "{'bindParamList':[{'bindParam':[{'type':'TEXT','value':'8261'}]}]}";

            Map<String,List<Map<String,Object>>> map = new HashMap<String,List<Map<String,Object>>>();
            map = new Gson().fromJson(jsonBindParam, map.getClass());
            List<Map<String, Object>> bindParamList = map.get(BIND_PARAM_LIST);

            String insSql = "insert into offline_password (password)  values(?)";
            mSqlManager.execute(insSql, bindParamList);

        }
    }

    /**
     * パスワード認証するためのメソッド
     * @param session パスワード
     * @return boolean パスワード認証結果
     */
    public boolean checkSession(String session) {
        // True only when at least one stored password equals the input exactly; any exception
        // gives false.
        try{
            // １件もデータが取れなければ認証NGとする。
            String jsonBindParam = "{'bindParamList':[{'bindParam':[{'type':'TEXT','value':" + new Gson().toJson(String.valueOf(session)) + "}]}]}";
            Map<String,List<Map<String,Object>>> map = new HashMap<String,List<Map<String,Object>>>();
            map = new Gson().fromJson(jsonBindParam, map.getClass());
            List<Map<String, Object>> bindParamList = map.get(BIND_PARAM_LIST);
            mSqlManager.execute("select * from offline_password where password = ?", bindParamList);
            if(mSqlManager.getResultSet().size() > 0){
                return true;
            }else{
                return false;
            }
        }catch(Exception e) {
            SdeCmnLogTrace.e(TAG, "checkSession# Exception", e);
            return false;
        }
    }
    
    /**
     * オフラインかどうかを判定するメソッド
     * @return boolean オフラインか否か
     */
    public boolean isOffline() {
        //ConnectivityManagerを取得
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Null means there is no active network, which counts as offline, as does a network that
        // is not connected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info != null) {
            if(!info.isConnected()) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

}
