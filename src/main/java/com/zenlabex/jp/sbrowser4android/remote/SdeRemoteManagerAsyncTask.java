/*
 * Runs one HTTP request off the UI thread and forwards the AsyncTask lifecycle to an
 * SdeMdmAsyncCallback. The constructor fixes the method and parameters, and execute supplies the
 * URL. doInBackground opens the connection through the static request helper and collects either
 * the 200 body or the status code digits, which go to onPostExecute. A connection failure cancels
 * the task, so the caller's onCancelled runs instead. request is also reused by the contents
 * download task.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.os.AsyncTask;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommServer;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.message.BasicNameValuePair;

public class SdeRemoteManagerAsyncTask extends AsyncTask<String, Integer, ByteArrayOutputStream> {

    /** ログ用タグ. */
    private final String TAG = getClass().getSimpleName();

    /** HTTP Method. */
    private String method = "GET";

    /** リクエストパラメータ. */
    private List<BasicNameValuePair> param = null;

    /** コールバック. */
    private SdeMdmAsyncCallback mAsyncCallback = null;

    /**
     * コンストラクタ.
     * @param callback セットするコールバック単位
     * @param method セットするHTTPメソッド
     * @param param リクエストデータ
     */
    public SdeRemoteManagerAsyncTask(SdeMdmAsyncCallback callback, String method, List<BasicNameValuePair> param) {
        SdeCmnLogTrace.d(TAG, "SdeRemoteManagerAsyncTask#IN");
        mAsyncCallback = callback;
        this.method = method;
        this.param = param;
        SdeCmnLogTrace.d(TAG, "SdeRemoteManagerAsyncTask#OUT");
    }

    /**
     * コンストラクタ.
     * @param callback セットするコールバック単位
     * @param method セットするHTTPメソッド
     */
    public SdeRemoteManagerAsyncTask(SdeMdmAsyncCallback callback, String method) {
        this(callback, method, null);
    }

    /**
     * コンストラクタ.
     * @param callback セットするコールバック単位
     */
    public SdeRemoteManagerAsyncTask(SdeMdmAsyncCallback callback) {
        this(callback, "GET", null);
    }

    /**
     * 非同期処理.
     */
    @Override
    protected ByteArrayOutputStream doInBackground(String... aParams) {
        SdeCmnLogTrace.d(TAG, "doInBackground#IN");
        HttpURLConnection connection = null;
        try {
            // Only aParams[0] is used, and any further URLs are ignored.
            connection = request(aParams[0], method, param);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // getResponseCode performs the exchange if it has not happened yet. An IOException
            // here also takes the cancel path.
            int statusCode = connection.getResponseCode();
            // A 200 reply is copied whole into memory. Any other code, for example 500, leaves
            // only the text "500" in the stream and drops the body.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                IOUtils.copy(connection.getInputStream(), baos);
            } else {
                // 呼び出し元はHTTPステータスを数値として受け取り、エラーダイアログに表示する
                baos.write(String.valueOf(statusCode).getBytes());
            }
            SdeCmnLogTrace.d(TAG, "doInBackground#OUT status:" + statusCode);
            return baos;
        } catch (IOException e) {
            // 接続できない場合はキャンセル扱い(onCancelledで接続エラーを通知する)
            SdeCmnLogTrace.e(TAG, "doInBackground# " + e);
            // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so this
            // null return never reaches the callback.
            cancel(false);
            SdeCmnLogTrace.d(TAG, "doInBackground(null)#OUT");
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, after any body has already been copied into baos.
                connection.disconnect();
            }
        }
    }

    /**
     * リクエストを送信する. 遠隔管理の非同期処理で共通に使う.
     * @param url リクエストURL
     * @param method HTTPメソッド("POST"の場合はparamをフォーム形式の本文として送る)
     * @param param リクエストパラメータ(POST時のみ)
     * @return レスポンスを読み出せる状態のコネクション
     * @throws IOException 接続・送信に失敗した場合
     */
    static HttpURLConnection request(String url, String method, List<BasicNameValuePair> param) throws IOException {
        // The connection is returned without being read. The caller starts the exchange with
        // getResponseCode and must disconnect it afterwards.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if ("POST".equals(method)) {
            // Writes param through SdeCommServer before any response is read. For any other
            // method, param is ignored.
            SdeCommServer.sendPostValue(connection, param);
        }
        return connection;
    }

    /**
     * 処理開始前のフック処理.
     */
    @Override
    protected void onPreExecute() {
        SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
        super.onPreExecute();
        // These hooks run on the UI thread, and each one calls the callback after the superclass
        // hook.
        mAsyncCallback.onPreExecute();
        SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
    }

    /**
     * 処理終了後のフック処理.
     */
    @Override
    protected void onPostExecute(ByteArrayOutputStream resultD) {
        SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
        super.onPostExecute(resultD);
        mAsyncCallback.onPostExecute(resultD);
        SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
    }

    /**
     * キャンセル時のフック処理.
     */
    @Override
    protected void onCancelled() {
        SdeCmnLogTrace.d(TAG, "onCancelled#IN");
        super.onCancelled();
        mAsyncCallback.onCancelled();
        SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
    }

    /**
     * 非同期インターフェース.
     */
    public static interface SdeMdmAsyncCallback {
        public abstract void onPreExecute();
        public abstract void onPostExecute(ByteArrayOutputStream resultD);
        public abstract void onCancelled();
    }

}
