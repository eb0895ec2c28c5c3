/*
 * Downloads one resource into a file on a background AsyncTask and, when a listener is set,
 * reports progress and the outcome to it. doDownload starts the task. doInBackground reads from a
 * bundled asset, a local file or an HTTP(S) connection, writes into downloadPath plus ".tmp", and
 * on success renames that file to downloadPath, otherwise deletes it. HTTP(S) connections go
 * through fetch, which may reconnect with stored Basic credentials after a 401, or without the
 * custom HTTPS setup after a 500. The running task and the listener are static, so every instance
 * shares them, and cancel stops whichever task was started last.
 */
package com.zenlabex.jp.sbrowser4android.ui.parts;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sbrowser4android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * コンテンツダウンロードクラス
 * 　コンテンツのダウンロード処理を行う。
 *
 */
public class SdeUiContentsDownloader {

    /** ログ出力用のメッセージ定義 */
	private final static String TAG = "SdeUiContentsDownloader";

	/** ログ出力用のメッセージ定義 */
	private final static String DOWNLOAD_FAILED = "download failed ";

	/** ログ出力用のメッセージ定義 */
	private final static String CLOSE_FAILED = "close fail";
	
	/**
	* Basic認証時にリクエストヘッダに設定するオーソライズ項目の定数(name:Authorization)<br>
	*
	*/
	private final static String HEADER_AUTHORIZATION = "Authorization";

	/**
	* Basic認証時にリクエストヘッダに設定するオーソライズ項目の定数(value:Basic)<br>
	*
	*/
	private final static String HEADER_BASIC = "Basic ";

	/**
	 * 接続タイムアウト時間設定<br>
	 * 1分30秒に設定
	 *
	 */
	private static final int CONNECTION_TIMEOUT_VALUE = 90000;
	
    /**
     * Static: each doDownload on any instance replaces it, and cancel on any instance acts on the
     * task most recently started.
     */
    private static AsyncDownloadTask mAsyncDownloadTask;
    /**
     * Total size passed to onProgress. It starts as the constructor value and is replaced by the
     * response Content-Length on an HTTP 200 or 206, which is -1 when the server sends no length.
     */
    private int downloadFileSize;
    private String downloadUrl;
    private String downloadPath;
    private SdeUiWidgetWebView widgetWebView;
    private SdeCntlTopActivity mActivity;
    /**
     * Static, so setting a listener on one instance redirects the callbacks of a task started by
     * any instance; while it is null, callbacks are skipped.
     */
    private static SdeUiContentsDownloader.OnDownloadEventListener downloadEventListener = null;
    
    /**
     * コンストラクタ
     *
     * @param downloadUrl   ダウンロードURL
     * @param downloadPath  ダウンロード保存パス
     * @param webView       対象Webビュー
     * @param downloadFileSize 　プログレスバー取得用ファイルサイズ
     * @param activity　SdeCntlTopActivityクラス
     */
    public SdeUiContentsDownloader(String downloadUrl, String downloadPath, SdeUiWidgetWebView webView,
    		int downloadFileSize, SdeCntlTopActivity activity){
        this.downloadUrl = downloadUrl;
        this.downloadPath = downloadPath;
        widgetWebView = webView;
        this.downloadFileSize = downloadFileSize;
        this.mActivity = activity;
    }

    /**
     * ダウンロードイベントリスナー
     * 各コールバックメソッドを呼び出す。
     *
     */
    public interface OnDownloadEventListener{
        /**
         * プログレスバー用ファイルサイズ取得コールバック
         *
         * @param completeFileSize  完了ファイルサイズ
         * @param downloadFileSize  ダウンロードファイルサイズ
         */
        void onProgress(int completeFileSize, int downloadFileSize);

        /**
         * ダウンロード終了コールバック
         *
         * @param isDownloadComplate    ダウンロード完了フラグ
         * @param isDownloadCansel      ダウンロードキャンセルフラグ
         */
        void onFinish(boolean isDownloadComplate, boolean isDownloadCansel);
    }

    /**
     * ダウンロードを開始する
     *
     */
    public final void doDownload(){
        SdeCmnLogTrace.d(TAG, "doDownload#IN");

        // A new task is needed each time because an AsyncTask can be executed only once; the
        // reference to any earlier task is replaced.
        mAsyncDownloadTask = new AsyncDownloadTask();

        mAsyncDownloadTask.execute();

        SdeCmnLogTrace.d(TAG, "doDownload#OUT");
    }

    /**
     * ダウンロードイベントリスナーを設定する
     *
     * @param listener ダウンロードイベントリスナー
     */
    public final void setOnDownloadEventListener(SdeUiContentsDownloader.OnDownloadEventListener listener){
        SdeCmnLogTrace.d(TAG, "setOnDownloadEventListener#IN");

        downloadEventListener = listener;

        SdeCmnLogTrace.d(TAG, "setOnDownloadEventListener#OUT");
    }

    /**
     * ダウンロードをキャンセルする
     *
     */
    public final void cancel(){
        SdeCmnLogTrace.d(TAG, "cancel#IN");

        if (mAsyncDownloadTask != null) {
            // true interrupts the worker thread if it is running; writeFile and fetch also poll
            // isCancelled, and AsyncTask then calls onCancelled instead of onPostExecute.
            mAsyncDownloadTask.cancel(true);
        }

        SdeCmnLogTrace.d(TAG, "cancel#OUT");
    }


    /**
     * ファイルダウンロードを非同期で行うためのクラス
     *
     */
    private class AsyncDownloadTask extends AsyncTask<Void, Integer ,Boolean> {

        /**
         * Running byte count sent as the first onProgress value; it starts at the size of an
         * existing temporary file, or 0.
         */
        private Integer downloadFileSizeCount = 0;

        @Override
        protected void onCancelled() {
            SdeCmnLogTrace.d(TAG, "onCancelled#IN");

            if (downloadEventListener != null){
                // Reports a cancelled, incomplete download; this runs on the UI thread after
                // doInBackground returns.
                downloadEventListener.onFinish(false, true);
            }

            SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // All data goes to this sibling file first; only a complete download is renamed to
            // downloadPath, so a failed or cancelled one does not place a partial file at that
            // path.
            final File temporaryFile = new File(downloadPath + ".tmp");

            if (temporaryFile.exists()){
                // A leftover temporary file sets the starting count, e.g. 2048 bytes already there
                // makes the first 4096-byte chunk report 6144.
                downloadFileSizeCount = (int) temporaryFile.length();
            } else {
                downloadFileSizeCount = 0;

                try {
                    // A failed create is only logged; the later FileOutputStream creates the file
                    // itself or throws IOException into the catch below.
                    if (temporaryFile.createNewFile() == false) {
                        SdeCmnLogTrace.w(TAG, "temporaryFile.createNewFile() == false");
                    }
                } catch (IOException exception) {
                    SdeCmnLogTrace.e(TAG, "doInBackground# IOException", exception);
                }
            }

            HttpURLConnection httpConnection = null;

            InputStream responseInputStream = null;
            FileOutputStream fileOutputStream = null;

            boolean isDownloadComplate = false;
            try {
                URL url = null;
                if (downloadUrl.startsWith("offline://") == false) {
                    url = new URL(downloadUrl);
                }
                if (downloadUrl.startsWith("file:///") || downloadUrl.startsWith("offline://")) {
                    //ローカルのアセットファイルを指定する
                    if (downloadUrl.startsWith("file:///android_asset" + File.separator)) {
                        responseInputStream = mActivity.getAssets().open(downloadUrl.replace("file:///android_asset" + File.separator, ""));
                    } else if (downloadUrl.startsWith("offline://")) {
                        responseInputStream = new FileInputStream(downloadUrl.replace("offline://", Util.getDirectoryPath(mActivity, "files", "indelible", "contents")));
                    } else {
                        responseInputStream = new FileInputStream(downloadUrl.replace("file:///", ""));
                    }
                } else {
                    // Any other scheme goes through fetch, which may already have retried with
                    // credentials or without the custom HTTPS setup.
                    httpConnection = fetch(url);
                }

                // ライフサイクル対応で、ライフサイクルでcancelしていない場合すぐにダウンロードが開始されてしまうため、nullの場合は何もしない
                if (httpConnection != null) {
                    int responseCode = httpConnection.getResponseCode();

                    // Only 200 and 206 are written; any other code, including a 401 left after
                    // every credential failed, is logged and the result stays false, so the
                    // temporary file is deleted.
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        SdeCmnLogTrace.e(TAG, "download error - response :" + responseCode);
                    } else {
                        downloadFileSize = httpConnection.getContentLength();
                        responseInputStream = httpConnection.getInputStream();
                        // Opened without append, so the body replaces any earlier content of the
                        // temporary file.
                        fileOutputStream = new FileOutputStream(temporaryFile);
                        isDownloadComplate = writeFile(responseInputStream, fileOutputStream);
                    }
                } else {
                    if (responseInputStream != null) {
                        // Local sources are appended after any existing temporary-file content.
                        fileOutputStream = new FileOutputStream(temporaryFile, true);
                        isDownloadComplate = writeFile(responseInputStream, fileOutputStream);
                    }
                }
            }catch (IOException | KeyManagementException | NoSuchAlgorithmException | NullPointerException exception) {
                // Every caught failure leaves isDownloadComplate false, so the finally block
                // deletes the temporary file.
                SdeCmnLogTrace.e(TAG, DOWNLOAD_FAILED + exception);
            } finally {
                if (isDownloadComplate) {
                    // The rename happens before the streams are closed; a failed rename is only
                    // logged and the method still returns true.
                    if (temporaryFile.renameTo(new File(downloadPath)) == false) {
                        SdeCmnLogTrace.w(TAG, "temporaryFile.renameTo(rename) == false");
                    }
                } else {
                    SdeCmnLogTrace.d(TAG, "incomplete download");

                    if (temporaryFile.delete() == false) {
                        SdeCmnLogTrace.w(TAG, "temporaryFile.delete() == false");
                    }
                }

                // Each resource is closed in its own try so one failing close does not skip the
                // others.
                if(responseInputStream != null){
                    try {
                        responseInputStream.close();
                    } catch (IOException exception) {
                        SdeCmnLogTrace.e(TAG, CLOSE_FAILED, exception);
                    }
                }

                if(fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException exception) {
                        SdeCmnLogTrace.e(TAG, CLOSE_FAILED, exception);
                    }
                }

                if(httpConnection != null){
                    httpConnection.disconnect();
                }
            }

            // AsyncTask hands this to onPostExecute, which is not called when the task was
            // cancelled.
            return isDownloadComplate;
        }

        @Override
        protected void onPostExecute(final Boolean isDownloadComplate) {
            SdeCmnLogTrace.d(TAG, "onPostExecute#IN isDownloadComplate = " + isDownloadComplate);

            if (downloadEventListener != null){
                downloadEventListener.onFinish(isDownloadComplate, false);
            }

            SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
        }

        @Override
        protected void onProgressUpdate(final Integer... progresses) {
            SdeCmnLogTrace.d(TAG, "onProgressUpdate#IN");

            if (downloadEventListener != null){
                // progresses holds the two values from publishProgress in writeFile: bytes counted
                // so far and the total size.
                downloadEventListener.onProgress(progresses[0], progresses[1]);
            }

            SdeCmnLogTrace.d(TAG, "onProgressUpdate#OUT");
        }

        /**
         * 接続処理。
         * @param url 接続URL
         * @return http接続
         * @throws IOException
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         * @throws NullPointerException
         */
        private HttpURLConnection fetch(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException, NullPointerException {
            // Each flag can change only once, so the loop makes at most three connections, e.g.
            // 401 then 500 gives plain, then with credentials, then with credentials and no custom
            // HTTPS setup.
            boolean auth = false;
            boolean isSecureAllow = true;

            HttpURLConnection httpConnection = null;

            while (true) {
                // Releases the previous attempt before reconnecting.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                httpConnection = fetch(url, auth, isSecureAllow);

                if (httpConnection == null) {
                    break;
                }

                boolean isRetry = false;

                switch (httpConnection.getResponseCode()) {
                    // The first 401 turns on Basic credentials; a second 401 ends the loop and
                    // that 401 connection is returned.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        if (auth == false) {
                            auth = true;
                            isRetry = true;
                        }
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // The first 500 retries with isSecureAllow false, so setupURLConnection
                        // gives an HTTPS connection only the timeout and cookie, leaving its
                        // default socket factory and hostname verifier.
                        if (isSecureAllow == true) {
                            isSecureAllow = false;
                            isRetry = true;
                        }
                        break;
                    default:
                        break;
                }

                // Cancellation ends retries and returns the latest connection as it is.
                if (isCancelled()) {
                    break;
                }

                if (!isRetry) {
                    break;
                }
            }

            return httpConnection;
        }

        /**
         * One connection attempt. Without auth, or when no stored credential matches the host, it
         * connects once with no Authorization header; otherwise it tries each matching credential
         * in list order, stops at the first response other than 401 or on cancel, and returns the
         * last connection if all give 401.
         */
        private HttpURLConnection fetch(URL url, boolean auth, boolean isSecureAllow) throws IOException, NoSuchAlgorithmException, KeyManagementException {
            List<String> authorizations;
            if (auth) {
                authorizations = getEncodedAuthorizations(url);

            } else {
                authorizations = new ArrayList<>();
            }
            HttpURLConnection result = null;
            if (authorizations.size() < 1) {
                result = setupURLConnection(url.openConnection(), isSecureAllow);
                result.connect();

            } else {
                for (String authorization : authorizations) {
                    if (result != null) {
                        // Each credential needs a fresh connection because request headers cannot
                        // be changed after connect.
                        result.disconnect();
                    }
                    result = setupURLConnection(url.openConnection(), isSecureAllow);
                    result.setRequestProperty(HEADER_AUTHORIZATION, HEADER_BASIC + authorization);
                    result.connect();

                    if ((result.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) || isCancelled()) {
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * HttpURLConnectionまたはHttpURLConnectionを継承したクラスをセットアップします。
         * HTTPSの場合、標準の証明書検証を行います。
         * @param connection
         * @param isSecureAllow
         * @return セットアップ渡し値
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private HttpURLConnection setupURLConnection(URLConnection connection, boolean isSecureAllow) throws NoSuchAlgorithmException, KeyManagementException {
            // HTTPS gets the explicit TLS factory and verifier only while isSecureAllow is true;
            // otherwise it falls to the next branch, since HttpsURLConnection extends
            // HttpURLConnection.
            if (connection instanceof HttpsURLConnection && isSecureAllow) {
                return setupHttpsURLConnection((HttpsURLConnection) connection);

            } else if (connection instanceof HttpURLConnection) {
                return setupHttpURLConnection((HttpURLConnection) connection);

            } else {
                return (HttpURLConnection) connection;
            }
        }

        /**
         * HttpsURLConnectionまたはHttpsURLConnectionを継承したクラスをセットアップします。
         * 標準の証明書検証を行います。
         * @param connection
         * @return セットアップ渡し値
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private <T extends HttpsURLConnection> T setupHttpsURLConnection(T connection) throws NoSuchAlgorithmException, KeyManagementException {
            SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
            connection.setSSLSocketFactory(sslSocketFactory);
            HostnameVerifier verifier = createDefaultHostnameVerifier();
            connection.setHostnameVerifier(verifier);
            return setupHttpURLConnection(connection);
        }

        /**
         * HttpURLConnectionをセットアップします。
         * @param connection
         * @return セットアップ渡し値
         */
        private <T extends HttpURLConnection> T setupHttpURLConnection(T connection) {
            // タイムアウト設定
            connection.setConnectTimeout(CONNECTION_TIMEOUT_VALUE);

            // クッキー設定
            connection.addRequestProperty("Cookie", CookieManager.getInstance().getCookie(connection.getURL().toString()));

            // Only the connect timeout of 90000 ms is set; no read timeout is set here. The Cookie
            // header carries the WebView cookies for this URL, so the download shares the browser
            // session.
            return connection;
        }

        /**
         * 標準のホストネーム・ベリファイア作成
         * @return 作成したベリファイア
         */
        private HostnameVerifier createDefaultHostnameVerifier() {
            return (hostname, session) -> {
                // Looks up the default verifier when a hostname is checked, not when the
                // connection is set up.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            };
        }

        /**
         * 標準の証明書検証を行うSslSocketファクトリーを作成します。
         * @return 作成したSslファクトリー
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         */
        private SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {

            KeyManager[] keyManagers = new KeyManager[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // An empty key manager array offers no client certificate; null trust managers make
            // SSLContext use the platform default trust managers.
            sslContext.init(keyManagers, null, new SecureRandom());

            return sslContext.getSocketFactory();
        }

        /**
         * Collects stored Basic values whose name matches the URL host: equal ignoring case, or
         * starting with host plus a colon, e.g. host example.com matches example.com, EXAMPLE.COM
         * and example.com:8080; a port in the name is not compared with the URL's port.
         */
        private List<String> getEncodedAuthorizations(URL url) {
            List<String> result = new ArrayList<String>();
            List<SdeCntlTopActivity.BasicAuthInfo> basicAuthList = mActivity.getmAuthList();
            for (int i = 0; i < basicAuthList.size(); i++) {
                SdeCmnLogTrace.d(TAG, "url.host : " + url.getHost());
                SdeCmnLogTrace.d(TAG, "host : " + basicAuthList.get(i).getName());
                boolean match;
                match = url.getHost().equalsIgnoreCase(basicAuthList.get(i).getName()) || basicAuthList.get(i).getName().startsWith(url.getHost() + ":");

                if (match) {
                    // Line breaks are stripped so the value fits on one header line; it is sent as
                    // already encoded.
                    result.add(basicAuthList.get(i).getValue().replace("\n", ""));
                }
            }
            return result;
        }

        private boolean writeFile(InputStream responseInputStream, FileOutputStream fileOutputStream) throws IOException {
            // 4 KB chunks; progress is published per chunk, e.g. 10000 bytes from a count of 0
            // report 4096, 8192 and 10000.
            byte[] buffer = new byte[1024 * 4];
            int readByte;
            // Stops at end of stream (-1); a cancel between chunks returns false, so the partial
            // file is deleted.
            while ((readByte = responseInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, readByte);
                downloadFileSizeCount += readByte;
                publishProgress(downloadFileSizeCount, downloadFileSize);

                if (isCancelled()) {
                    return false;
                }
            }

            return true;
        }
    }
}
