package com.zenlabex.jp.sbrowser4android.remote;

import android.os.AsyncTask;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.ByteArrayOutputStream;
import java.util.List;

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
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SdeCmnLogTrace.d(TAG, "doInBackground(null)#OUT");
        return baos;
    }

    /**
     * 処理開始前のフック処理.
     */
    @Override
    protected void onPreExecute() {
        SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
        super.onPreExecute();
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
