package com.zenlabex.jp.sbrowser4android.remote;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class SdeRemoteManagerContentsUpgradeTask extends
		AsyncTask<SdeRemoteManagerEntity.Content, Integer, Boolean[]> {

	private final String TAG = getClass().getSimpleName();
	private String token = null;
	private Context ctx = null;
	private int errorCd = 0; //エラーコード
	private SdeContentsAsyncCallback mAsyncCallback = null;

	public SdeRemoteManagerContentsUpgradeTask(Context ctx, SdeContentsAsyncCallback callback, String url_token) {
		SdeCmnLogTrace.d(TAG, "SdeRemoteManagerAsyncTask#IN");
		this.ctx = ctx;
		mAsyncCallback = callback;
		this.token = url_token;
		SdeCmnLogTrace.d(TAG, "SdeRemoteManagerAsyncTask#OUT");
	}

	@Override
	protected Boolean[] doInBackground(SdeRemoteManagerEntity.Content... data) {
		SdeCmnLogTrace.d(TAG, "doInBackground#IN");
		Boolean[] results = new Boolean[data.length];
		SdeCmnLogTrace.d(TAG, "doInBackground(null)#OUT");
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
