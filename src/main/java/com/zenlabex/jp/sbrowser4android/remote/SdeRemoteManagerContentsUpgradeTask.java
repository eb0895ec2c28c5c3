/*
 * Downloads each content item in turn from the GetFile endpoint and deploys it through
 * SdeRemoteOfflineVersionManager, all off the UI thread. doInBackground fills one Boolean per
 * item, and onPostExecute hands the array to the callback. A non-200 reply stops the batch,
 * records the code in errorCd and cancels the task. The callback then gets onCancelled(errorCd)
 * instead of the results.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SdeRemoteManagerContentsUpgradeTask extends
		AsyncTask<SdeRemoteManagerEntity.Content, Integer, Boolean[]> {

	private final String TAG = getClass().getSimpleName();
	private String token = null;
	private Context ctx = null;
	/**
	 * Set only from a non-200 status in doInBackground. It stays 0 if the task is cancelled any
	 * other way.
	 */
	private int errorCd = 0; //エラーコード
	private SdeContentsAsyncCallback mAsyncCallback = null;

	public SdeRemoteManagerContentsUpgradeTask(Context ctx, SdeContentsAsyncCallback callback, String url_token) {
		SdeCmnLogTrace.d(TAG, "SdeRemoteManagerAsyncTask#IN");
		this.ctx = ctx;
		mAsyncCallback = callback;
		this.token = url_token;
		SdeCmnLogTrace.d(TAG, "SdeRemoteManagerAsyncTask#OUT");
	}

	/**
	 * コンテンツごとにファイル(GetFile mode=2)を取得して展開する.
	 * @return コンテンツごとの展開結果(true:成功). HTTPエラー時はエラーコードを保持してキャンセルする.
	 */
	@Override
	protected Boolean[] doInBackground(SdeRemoteManagerEntity.Content... data) {
		SdeCmnLogTrace.d(TAG, "doInBackground#IN");
		Boolean[] results = new Boolean[data.length];
		for (int i = 0; i < data.length; i++) {
			// Preset to false, so items that fail with an IOException, or are never reached, stay
			// false.
			results[i] = false;
			HttpURLConnection connection = null;
			try {
				connection = SdeRemoteManagerAsyncTask.request(getDownloadUri(data[i].getId()), "GET", null);
				int statusCode = connection.getResponseCode();
				// Example: with three items where the second gets 404, onCancelled(404) is called.
				// The third item is never requested, and the results array is not delivered.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					errorCd = statusCode;
					cancel(false);
					SdeCmnLogTrace.d(TAG, "doInBackground(cancel)#OUT status:" + statusCode);
					return results;
				}
				results[i] = SdeRemoteOfflineVersionManager.deployContents(ctx, data[i], connection.getInputStream());
			} catch (IOException e) {
				SdeCmnLogTrace.e(TAG, "doInBackground# " + e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		SdeCmnLogTrace.d(TAG, "doInBackground#OUT");
		return results;
	}

	@Override
	protected void onPreExecute() {
		SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
		super.onPreExecute();

		mAsyncCallback.onPreExecute();
		SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
	}

	@Override
	protected void onPostExecute(Boolean[] resultD) {
		SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
		super.onPostExecute(resultD);
		mAsyncCallback.onPostExecute(resultD);
		SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
	}

	@Override
	protected void onCancelled() {
		SdeCmnLogTrace.d(TAG, "onCancelled#IN");
		super.onCancelled();
		mAsyncCallback.onCancelled(errorCd);
		SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
	}

	/**
	 * ダウンロードURL作成.
	 */
	private String getDownloadUri(String pCotentsUid) {
		SdeCmnLogTrace.d(TAG, "getDownloadUri#IN");
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.encodedAuthority("appserver.example/RemoteManage");
		builder.path("/GetFile");
		// mode is fixed at 2. The token and content ID are added as query parameters, which
		// appendQueryParameter encodes.
		builder.appendQueryParameter("mode", "2");
		builder.appendQueryParameter("token", token);
		builder.appendQueryParameter("contentsId", pCotentsUid);
		SdeCmnLogTrace.d(TAG, "getDownloadUri#OUT");
		return builder.build().toString();
	}

	public static interface SdeContentsAsyncCallback {
		public abstract void onPreExecute();
		public abstract void onPostExecute(Boolean[] resultD);
		public abstract void onCancelled(int errorCd);
	}
}
