/*
 * Collects the byte contents of one or more URLs into a list for a named data item. A set request
 * clears the list and an append adds to it; each URL is read from offline storage when offline,
 * from local contents for a file scheme, and otherwise downloaded asynchronously through a
 * SdeDataDownloadDelegate that later calls saveData. waitCount counts downloads started but not
 * yet saved, and getDataWait polls until it drops to zero before returning the list. Failed local
 * reads and failed downloads still add an empty array.
 */
package com.zenlabex.jp.sbrowser4android.data;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineFileManager;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineModeRetention;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SdeDataDownload
 *
 * データ連携：ダウンロード結果のByte配列を保持するクラス
 *
 */
public class SdeDataDownload extends SdeDataCommon {

	/** ログ 用TAG */
	private static final String TAG = SdeDataDownload.class.getSimpleName();

	/** Thread Sleepインターバル **/
	private static final int DOWNLOAD_DATA_THREAD_SLEEP = 100;

	/** ダウンロードデータ保持配列 */
	private final ArrayList<byte[]> dataArray = new ArrayList<byte[]>();

	/** ダウンロードデータ待ちカウンタ */
	private volatile int waitCount = 0;

	/** ロックオブジェクト */
	private Object lock = new Object();

	/**
	 * Last web view passed to callFunc; used to obtain the file manager for file-scheme reads.
	 */
	private SdeUiWidgetWebView widget = null;


	private SdeDataDownload() {
		SdeCmnLogTrace.d(TAG, "SdeDataDownload#IN");
		
		SdeCmnLogTrace.d(TAG, "SdeDataDownload#OUT");
	}

	protected SdeDataDownload(String name) {
		this();
		SdeCmnLogTrace.d(TAG, "SdeDataDownload#IN name=" + name);

		dataName = name;

		SdeCmnLogTrace.d(TAG, "SdeDataDownload#OUT");
	}

	protected boolean callFunc(SdeUiWidgetWebView widget, String path, HashMap<String, String> params) {
		SdeCmnLogTrace.d(TAG, "callFunc#IN path=" + path);
		
		if (null == widget || null == path || null == params) {
			SdeCmnLogTrace.w(TAG, "callFunc# param is null");
			SdeCmnLogTrace.d(TAG, "callFunc#OUT");
			return false;
		}
		
		// Stored before dispatch so getContentsFromLocal can use it.
		this.widget = widget;

		// Path matching ignores case, so "SET" and "set" both work; only the url parameter is
		// read, and a missing one makes the call return false.
		if (path.equalsIgnoreCase(PATH_SET)) {
			SdeCmnLogTrace.d(TAG, "callFunc#OUT request set");
			return setData(params.get("url"));
		} else if (path.equalsIgnoreCase(PATH_APPEND)) {
			SdeCmnLogTrace.d(TAG, "callFunc#OUT request append");
			return appendData(params.get("url"));
		} else {
			// get and any other path are rejected here.
			SdeCmnLogTrace.w(TAG, "callFunc# URI path illegal");
			
			SdeCmnLogTrace.d(TAG, "callFunc#OUT");
			return false;
		}

	}

	protected boolean destroy() {
		SdeCmnLogTrace.d(TAG, "destroy#IN");

		SdeCmnLogTrace.d(TAG, "destroy#OUT");
		return true;
	}

	protected boolean setData(String url) {
		SdeCmnLogTrace.d(TAG, "setData#IN url=" + url);

		if (null == url) {
			SdeCmnLogTrace.w(TAG, "setData# param is null");
			SdeCmnLogTrace.d(TAG, "setData#OUT");
			return false;
		}

		// set は配列クリア後にappend処理として再利用する
		dataArray.clear();

		SdeCmnLogTrace.d(TAG, "setData#OUT");
		// A set is a clear followed by one append of the same URL.
		return appendData(url);
	}

	protected boolean appendData(final String url) {
		SdeCmnLogTrace.d(TAG, "appendData#IN url=" + url);
		if (null == url) {
			SdeCmnLogTrace.w(TAG, "appendData# param is null");
			SdeCmnLogTrace.d(TAG, "appendData#OUT");
			return false;
		}
		
		//オフライン時、またはfileスキームの場合はローカルからデータを取得する
		if (false == SdeOfflineModeRetention.isOnline()) {
		    // Offline, the URL is looked up in offline storage under this item's name without
		    // being parsed.
		    return getDataFromLocal(this.dataName, url);
		}
		try {
            URI uri = new URI(url);
            if (null != uri.getScheme()) {
	            // compareToIgnoreCase returning 0 means the scheme is file in any case, e.g. FILE.
	            if (0 == "file".compareToIgnoreCase(uri.getScheme())) {
	                return getContentsFromLocal(this.dataName, url);
	            }
            }
        } catch (Exception e) {
            HashMap<String, String> errorParams = new HashMap<String, String>();
            errorParams.put("url", url);
            // A malformed URL is reported to the error manager with the url, and nothing is added
            // to the list.
            SdeCmnErrorManager.handleError(15, 999999, errorParams);
            SdeCmnLogTrace.e(TAG, "appendData#OUT Create URI failed" + e.getMessage());
            return false;
        }

		SdeDataDownloadDelegate del = new SdeDataDownloadDelegate();
		boolean result = del.init(url, this);
		if (!result) {
			SdeCmnLogTrace
					.w(TAG, "appendData# SdeDataDownloadDelegate init error");
			SdeCmnLogTrace.d(TAG, "appendData#OUT");
			return false;
		}

		// Raised before sendExecute, so the matching saveData, even if it runs during sendExecute,
		// returns the count to its earlier value rather than below it.
		synchronized (lock) {
			waitCount++;
			SdeCmnLogTrace.d(TAG, "appendData# waitCount increase to="
					+ waitCount);
		}

		del.sendExecute();

		SdeCmnLogTrace.d(TAG, "appendData#OUT");
		return true;
	}

	protected ArrayList<byte[]> getDataWait() {
		SdeCmnLogTrace.d(TAG, "getDataWait#IN");

		// Polls every 100 ms until every started download has been saved; waitCount is volatile,
		// so the loop sees the decrements saveData makes.
		while (0 < waitCount) {
			try {
				Thread.sleep(DOWNLOAD_DATA_THREAD_SLEEP, 0);
			} catch (InterruptedException e) {
				SdeCmnLogTrace.e(TAG, "getDataWait# exception=", e);
				HashMap<String, String> parameterMap = new HashMap<String, String>();
				parameterMap.put("exceptionMsg", e.getMessage());
				SdeCmnErrorManager.handleError(
						15,
						21,
						parameterMap);
				SdeCmnLogTrace.e(TAG, "appendData#OUT Create URI failed" + e.getMessage());
				// Restores the interrupt flag and stops waiting, returning whatever has arrived so
				// far.
				Thread.currentThread().interrupt();
				break;
			}
		}

		SdeCmnLogTrace.d(TAG, "getDataWait#OUT");
		return dataArray;
	}

	protected ArrayList<byte[]> getData() {
		SdeCmnLogTrace.d(TAG, "getData#IN");

		SdeCmnLogTrace.d(TAG, "getData#OUT");
		// Returns the live list without waiting; pending downloads may still add to it.
		return dataArray;
	}

	protected boolean saveData(byte[] data) {
		SdeCmnLogTrace.d(TAG, "saveData#IN");

		if (null == data) {
			SdeCmnLogTrace.d(TAG, "saveData# data is null");
			// A failed download still adds an entry, an empty array, and still decrements the
			// count so getDataWait can finish.
			data = new byte[0];
		}
		// The add and decrement happen together under the same lock appendData uses for the
		// increment.
		synchronized (lock) {
			dataArray.add(data);
			waitCount--;
			SdeCmnLogTrace.d(TAG, "saveData# waitCount decrease to="
					+ waitCount);
		}

		SdeCmnLogTrace.d(TAG, "saveData#OUT");
		return true;
	}
	
	private boolean getDataFromLocal(final String key, final String url) {
	    SdeCmnLogTrace.d(TAG, "getDataFromLocal#IN");
	    // A missing offline entry adds an empty array and returns false.
	    byte[] ret = SdeOfflineFileManager.getInstance().getDownloadData(key, url);
	    boolean isSuccess = false;
        if (null == ret) {
            dataArray.add(new byte[0]);
        } else {
            dataArray.add(ret);
            isSuccess = true;
        }
        SdeCmnLogTrace.d(TAG, "getDataFromLocal#OUT " + String.valueOf(isSuccess).toUpperCase());
        return isSuccess;
	}

	private boolean getContentsFromLocal(final String key, final String url) {
	    SdeCmnLogTrace.d(TAG, "getContentsFromLocal#IN");
	    // Uses the widget from the last callFunc to reach the file manager.
	    byte[] ret = SdeOfflineFileManager.getInstance(widget).getLocalContentsFromNative(key, url);
	    boolean isSuccess = false;
        if (null == ret) {
            dataArray.add(new byte[0]);
        } else {
            dataArray.add(ret);
            isSuccess = true;
        }
        SdeCmnLogTrace.d(TAG, "getContentsFromLocal#OUT " + String.valueOf(isSuccess).toUpperCase());
        return isSuccess;
	}
}
