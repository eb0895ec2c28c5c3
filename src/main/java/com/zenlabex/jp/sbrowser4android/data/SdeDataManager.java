/*
 * Keeps one process-wide table that maps data names to data objects of two kinds, download and
 * string, and routes both page requests and native calls to those objects. request() takes a host
 * and path from the page plus a parameter map. It then deletes the named object, forwards the call
 * to it, or creates a new one for set/append. The native setters and getters repeat the same
 * lookup and kind check, and a new object enters the table only after its first set succeeds. The
 * async getters run blocking fetches on a small thread pool and post the caller's callback to the
 * main thread.
 */
package com.zenlabex.jp.sbrowser4android.data;

import android.os.Handler;
import android.os.Looper;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommProcessingOriginal;
import com.zenlabex.jp.sbrowser4android.comm.SdeCommSaveSession;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共通データ管理クラス。<br>
 *
 */
public final class SdeDataManager {

	/** TAG：各種ログ出力時に使用 */
	private static final String TAG = "SdeDataManager";

	/** HTML/JS request：download host */
	private static final String HOST_DOWNLOAD = "data.download";

	/** HTML/JS request：hashtable host */
	private static final String HOST_HASHTABLE = "data.hashtable";

	/** HTML/JS request：delete command */
	private static final String PATH_DELETE = "delete";

	/**
	 * DataManagerで保持するデータテーブル情報。<br>
	 * 任意のdataNameと対応するデータの組がSdeDataCommonの型で保持される。<br>
	 * また、dataTableの中はすべてnullableにしない。
	 */
	private static final Map<String, SdeDataCommon> dataTable = new SdeDataHashMapWrapper<String, SdeDataCommon>();

	/**
	 * スレッドプール
	 */
	private static ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
			2,
			5,
			10L,
			TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>()
		);

	/**
	 * ハンドラ
	 */
	static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * コンストラクタ。<br>
	 * インスタンス化を不用とする。
	 */
	private SdeDataManager() {
		// Never called from outside; every member is static, so the class only serves as a holder
		// for the shared table, pool and handler.
		super();
		SdeCmnLogTrace.d(TAG, "SdeDataManager#IN");
		/* DO NOTHING（インスタンス化不要） */
		SdeCmnLogTrace.d(TAG, "SdeDataManager#OUT");
		return;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * HTML/JSからの要求をデータクラスのメソッド呼び出しに変換。<br>
	 *
	 * @param view			Viewクラスのインスタンス
	 * @param host			HTML/JSからの要求
	 * @param path			HTML/JSからのコマンド文字列
	 * @param paramMap		要求に対するパラメータ（マップ形式）
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	public static boolean request(SdeUiWidgetWebView view, String host, String path, HashMap<String, String> paramMap) {
		SdeCmnLogTrace.d(TAG, "request#IN host=" + host + " path=" + path);
		/* nullの場合エラー */
		if (view == null || host == null || path == null || paramMap == null) {
			SdeCmnLogTrace.e(TAG, "request# param is null");
			SdeCmnLogTrace.d(TAG, "request#OUT");
			return false;
		}

		/* パラメータ解析 */
		/* name取得 */
		String name = paramMap.get("name");
		// A request without a "name" parameter fails before the table is consulted, so nothing is
		// created or deleted.
		if (name == null) {
			SdeCmnLogTrace.w(TAG, "request# no name");
			SdeCmnLogTrace.d(TAG, "request#OUT");
			return false;
		}

		// An existing entry takes this branch whatever the path is, so set, append, get and delete
		// all go to the stored object here.
		if (dataTable.containsKey(name)) {
			SdeDataCommon data = dataTable.get(name);
			if (host.equalsIgnoreCase(HOST_DOWNLOAD)) {
				// Compares the exact runtime class, not instanceof, so "data.download" only
				// reaches an object created as SdeDataDownload, and "data.hashtable" only reaches
				// an SdeDataString.
				if (data.getClass() != SdeDataDownload.class){
					SdeCmnLogTrace.w(TAG, "request# class mismatch host=" + host + " class=" + data.getClass().getName());
					SdeCmnLogTrace.d(TAG, "request#OUT");
					return false;
				}
			} else if (host.equalsIgnoreCase(HOST_HASHTABLE)) {
				if (data.getClass() != SdeDataString.class){
					SdeCmnLogTrace.w(TAG, "request# class mismatch host=" + host + " class=" + data.getClass().getName());
					SdeCmnLogTrace.d(TAG, "request#OUT");
					return false;
				}
			} else {
				// An unknown host fails even when the name exists, so the entry is neither touched
				// nor removed.
				SdeCmnLogTrace.w(TAG, "request# URI host illegal host=" + host);
				SdeCmnLogTrace.d(TAG, "request#OUT");
				return false;
			}

			/* delete 指定があった場合は、データを削除する */
			if (path.equalsIgnoreCase(PATH_DELETE)) {
				// Delete returns true whatever destroy() reports, and the entry leaves the table
				// either way; a later set under the same name creates a fresh object.
				SdeCmnLogTrace.d(TAG, "request# destroy");
				/* データ削除処理を行う */
				data.destroy();
				/* データテーブルからインスタンスを削除する */
				dataTable.remove(name);
				SdeCmnLogTrace.d(TAG, "request#OUT destroy success");
				return true;
			}

			/* callfuncを行う */
			SdeCmnLogTrace.d(TAG, "request#OUT callFunc");
			// Any other path goes to the stored object's callFunc, whose result is returned as is;
			// for example "get" on a hashtable entry calls notifyData with the "callback"
			// parameter.
			return data.callFunc(view, path, paramMap);
		}

		/* インスタンスが存在しない場合は、生成する */
		SdeCmnLogTrace.d(TAG, "request# create");
		// Only set and append can create an entry; for an unknown name, "get" or "delete" falls
		// through to the illegal-request failure at the end.
		if (path.equalsIgnoreCase("set") ||
				path.equalsIgnoreCase("append")) {
			SdeDataCommon data;
			/* download */
			if (host.equalsIgnoreCase(HOST_DOWNLOAD)) {
				SdeCmnLogTrace.d(TAG, "request# create download data class");
				// createData builds the object from a class-name string; a null result is handled
				// just below.
				data = SdeDataCommon.createData("SdeDataDownload", name);
			}
			/* hashtable */
			else if (host.equalsIgnoreCase(HOST_HASHTABLE)) {
				SdeCmnLogTrace.d(TAG, "request# create string data class");
				data = SdeDataCommon.createData("SdeDataString", name);
			} else {
				SdeCmnLogTrace.w(TAG, "request# URI host illegal host=" + host);
				SdeCmnLogTrace.d(TAG, "request#OUT");
				return false;
			}

			/* インスタンスを生成できなかった場合はエラー */
			if (data == null) {
				SdeCmnLogTrace.e(TAG, "request# create error");
				SdeCmnLogTrace.d(TAG, "request#OUT");
				return false;
			}

			/* 生成後に要求を処理する */
			if(data.callFunc(view, path, paramMap) == false){
				// The object is put into the table only after this first call succeeds, so a
				// failed set leaves no entry and the next request with that name tries creation
				// again.
				SdeCmnLogTrace.w(TAG, "request# callFunc error");
				SdeCmnLogTrace.d(TAG, "request#OUT");
				return false;
			}

			/* データテーブルにインスタンス登録 */
			dataTable.put(name, data);
			SdeCmnLogTrace.d(TAG, "request#OUT create success");
			return true;
		}

		/* 該当する処理がない場合エラー */
		SdeCmnLogTrace.w(TAG, "request# illegal request");
		// Reached for an unknown name with any path other than set or append, for example "get"
		// before any "set".
		SdeCmnLogTrace.d(TAG, "request#OUT");
		return false;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * file/http受信データ登録処理。<br>
	 *
	 * @param name		set先のデータ名
	 * @param url		取得する file/http データURL
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	public static boolean setData(String name, String url) {
		// The entry trace is skipped for a null name; the null check right after still rejects the
		// call.
		if (name != null) {
			SdeCmnLogTrace.d(TAG, "setData#IN name=" + name + " url=" + url);
		}

		/* nullの場合エラー */
		if (name == null || url == null) {
			SdeCmnLogTrace.w(TAG, "setData# param is null");
			SdeCmnLogTrace.d(TAG, "setData#OUT");
			return false;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			SdeDataCommon dataCommon = dataTable.get(name);

			/* クラスチェック */
			SdeCmnLogTrace.d(TAG, "setData# request setData");
			// An instanceof check, so a string entry already held under this name makes the call
			// fail; the string entry is not replaced.
			if (dataCommon instanceof SdeDataDownload) {
				/* setData呼び出し */
				SdeCmnLogTrace.d(TAG, "setData# call setData");
				SdeDataDownload data = (SdeDataDownload) dataCommon;
				SdeCmnLogTrace.d(TAG, "setData#OUT");
				return data.setData(url);
			}
			SdeCmnLogTrace.w(TAG, "setData# error");
			SdeCmnLogTrace.d(TAG, "setData#OUT");
			return false;
		}

		/* インスタンスが存在しない場合は、生成する */
		SdeCmnLogTrace.d(TAG, "setData# request create");
		// A new download object is built first, and it is registered only if setData(url) returns
		// true below.
		SdeDataCommon data = SdeDataCommon.createData("SdeDataDownload", name);
		/* インスタンスを生成できなかった場合はエラー */
		if (data == null) {
			SdeCmnLogTrace.e(TAG, "setData# create error");
			SdeCmnLogTrace.d(TAG, "setData#OUT");
			return false;
		}

		/* 生成後データ設定要求を行う */
		if (!((SdeDataDownload) data).setData(url)) {
			// On failure the new object is dropped without destroy() being called, and the table
			// stays unchanged.
			SdeCmnLogTrace.w(TAG, "setData# setData error");
			SdeCmnLogTrace.d(TAG, "setData#OUT");
			return false;
		}

		/* データテーブルにインスタンス登録 */
		dataTable.put(name, data);
		SdeCmnLogTrace.d(TAG, "setData#OUT create success");
		return true;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 文字列データ登録処理。
	 *
	 * @param name		set先のデータ名
	 * @param stringData	登録する文字列データ
	 * @return			true : 成功 / false : 失敗
	 */
	protected static boolean setStringData(String name, String stringData) {
		// Mirrors setData for the string kind: it updates an existing SdeDataString, or creates
		// and registers one after a successful first set.
		SdeCmnLogTrace.d(TAG, "setStringData#IN name=" + name + " data=" + stringData);
		/* nullの場合エラー */
		if (name == null || stringData == null) {
			SdeCmnLogTrace.w(TAG, "setStringData# param is null");
			SdeCmnLogTrace.d(TAG, "setStringData#OUT");
			return false;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			SdeDataCommon dataCommon = dataTable.get(name);

			/* クラスチェック */
			SdeCmnLogTrace.d(TAG, "setStringData# request setData");
			if (dataCommon instanceof SdeDataString) {
				/* setData呼び出し */
				SdeCmnLogTrace.d(TAG, "setStringData# call setData");
				SdeDataString data = (SdeDataString) dataCommon;
				SdeCmnLogTrace.d(TAG, "setStringData#OUT");
				return data.setData(stringData);
			}
			SdeCmnLogTrace.w(TAG, "setStringData# error");
			SdeCmnLogTrace.d(TAG, "setStringData#OUT");
			return false;
		}

		/* インスタンスが存在しない場合は、生成する */
		SdeCmnLogTrace.d(TAG, "setStringData# request create");
		// SdeDataString.setData rejects null, and stringData was already checked above, so a
		// created entry always holds a non-null string.
		SdeDataCommon data = SdeDataCommon.createData("SdeDataString", name);
		/* インスタンスを生成できなかった場合はエラー */
		if (data == null) {
			SdeCmnLogTrace.e(TAG, "setStringData# create error");
			SdeCmnLogTrace.d(TAG, "setStringData#OUT");
			return false;
		}

		/* 生成後データ設定要求を行う */
		if (!((SdeDataString) data).setData(stringData)) {
			SdeCmnLogTrace.w(TAG, "setStringData# setData error");
			SdeCmnLogTrace.d(TAG, "setStringData#OUT");
			return false;
		}

		/* データテーブルにインスタンス登録 */
		dataTable.put(name, data);
		SdeCmnLogTrace.d(TAG, "setStringData#OUT create success");
		return true;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * file/http 追記データ登録処理。
	 *
	 * @param name	追記先のデータ名
	 * @param url	追記する file/http データURL
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	protected static boolean appendData(String name, String url) {
		// Unlike setData, append never creates: a name that is not yet in the table is an error.
		SdeCmnLogTrace.d(TAG, "appendData#IN name=" + name + " url=" + url);
		/* nullの場合エラー */
		if (name == null || url == null) {
			SdeCmnLogTrace.w(TAG, "appendData# param is null");
			SdeCmnLogTrace.d(TAG, "appendData#OUT");
			return false;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			SdeDataCommon dataCommon = dataTable.get(name);
			
			/* クラスチェック */
			if (dataCommon instanceof SdeDataDownload) {
				/* appendData呼び出し */
				SdeCmnLogTrace.d(TAG, "appendData# call appendData");
				SdeDataDownload data = (SdeDataDownload) dataCommon;
				SdeCmnLogTrace.d(TAG, "appendData#OUT");
				// Returns the download object's own result; this method adds no check beyond the
				// kind test.
				return data.appendData(url);
			}
			SdeCmnLogTrace.w(TAG, "appendData# error");
			SdeCmnLogTrace.d(TAG, "appendData#OUT");
			return false;
		}

		/* インスタンスが存在しない場合エラーとする */
		SdeCmnLogTrace.w(TAG, "appendData# error");
		SdeCmnLogTrace.d(TAG, "appendData#OUT");
		return false;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * データ取得待ち合わせあり
	 *
	 * @param name	get元データ名
	 * @return	ダウンロード済みデータ byte[] のリスト（該当データがない場合は null）
	 */
	public static ArrayList<byte[]> getDataSetWait(String name) {
		// A null result covers three cases: a null name, an entry of the string kind, and an
		// unknown name. Callers cannot tell these apart.
		SdeCmnLogTrace.d(TAG, "getDataSetWait#IN name=" + name);
		/* nullの場合エラー */
		if (name == null) {
			SdeCmnLogTrace.w(TAG, "getDataSetWait# param is null");
			SdeCmnLogTrace.d(TAG, "getDataSetWait#OUT");
			return null;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			SdeDataCommon dataCommon = dataTable.get(name);

			/* クラスチェック */
			if (dataCommon instanceof SdeDataDownload) {
				SdeCmnLogTrace.d(TAG, "getDataSetWait# call getData");
				SdeDataDownload data = (SdeDataDownload) dataCommon;
				SdeCmnLogTrace.d(TAG, "getDataSetWait#OUT");
				// Delegates to getDataWait(); the waiting itself, if any, happens inside
				// SdeDataDownload.
				return data.getDataWait();
			}
			SdeCmnLogTrace.w(TAG, "getDataSetWait# error");
			SdeCmnLogTrace.d(TAG, "getDataSetWait#OUT");
			return null;
		}

		/* インスタンスが存在しない場合はエラー */
		SdeCmnLogTrace.w(TAG, "getDataSetWait# error");
		SdeCmnLogTrace.d(TAG, "getDataSetWait#OUT");
		return null;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * データ取得（待ち合わせなし）
	 *
	 * @param name	get元データ名
	 * @return	ダウンロード済みデータ byte[] のリスト（該当データがない場合は null）
	 */
	public static ArrayList<byte[]> getDataSet(String name) {
		// Same lookup as getDataSetWait, but it calls getData() instead of getDataWait().
		SdeCmnLogTrace.d(TAG, "getDataSet#IN name=" + name);
		/* nullの場合エラー */
		if (name == null) {
			SdeCmnLogTrace.w(TAG, "getDataSet# param is null");
			SdeCmnLogTrace.d(TAG, "getDataSet#OUT");
			return null;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			SdeDataCommon dataCommon = dataTable.get(name);

			/* クラスチェック */
			if (dataCommon instanceof SdeDataDownload) {
				SdeCmnLogTrace.d(TAG, "getDataSet# call getData");
				SdeDataDownload data = (SdeDataDownload) dataCommon;
				SdeCmnLogTrace.d(TAG, "getDataSet#OUT");
				return data.getData();
			}
			SdeCmnLogTrace.w(TAG, "getDataSet# error");
			SdeCmnLogTrace.d(TAG, "getDataSet#OUT");
			return null;
		}

		/* インスタンスが存在しない場合はエラー */
		SdeCmnLogTrace.w(TAG, "getDataSet# error");
		SdeCmnLogTrace.d(TAG, "getDataSet#OUT");
		return null;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * データ取得（非同期用）
	 * @param name データ名
	 * @param callback 取得完了時に呼び出されるコールバック
	 */
	public static void getDataSetAsync(final String name, final Runnable callback) {
		// The fetched list is discarded and the callback receives nothing, so the caller must read
		// the data afterwards, for example with getDataSet(name).
		SdeCmnLogTrace.d(TAG, "getDataSetAsync#IN " + name);

		/* スレッド開始 */
		mThreadPool.execute(new Runnable() {
			// Runs on a pool thread. Because the pool's queue is unbounded, tasks beyond the two
			// core threads wait in the queue and extra threads are not started.
			@Override
			public void run() {
				/* データ取得 */
				SdeDataManager.getDataSetWait(name);

				/* コールバック実行 */
				if (callback != null)
					SdeDataManager.mHandler.post(callback);
			}
		});

		SdeCmnLogTrace.d(TAG, "getDataSetAsync#OUT");
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 多重データ取得（非同期用）
	 * @param nameList データ名リスト
	 * @param callback 取得完了時に呼び出されるコールバック
	 */
	public static void getDataSetAsync(final List<String> nameList, final Runnable callback) {
		// Every name is fetched in turn within one pool task, and the callback is posted once,
		// after the last fetch.
		SdeCmnLogTrace.d(TAG, "getDataSetAsync#IN ");

		/* スレッド開始 */
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				/* リスト内の各アイテムを取り出して同期データ取得 */
				if (nameList != null) {
					// Names are waited for one after another, so the total time is the sum of all
					// the waits. A null element just returns null from getDataSetWait.
					for (String name : nameList) {
						SdeDataManager.getDataSetWait(name);
					}
				}

				/* コールバック実行 */
				if (callback != null)
					SdeDataManager.mHandler.post(callback);
			}
		});

		SdeCmnLogTrace.d(TAG, "getDataSetAsync#OUT");
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 文字列データ取得。
	 *
	 * @param name		get元データ名
	 * @return			dataTableのdataNameのData部
	 */
	public static String getStringData(String name) {
		// Entries of the string kind only enter the table after a non-null set, so null here means
		// a null name, a wrong kind or an unknown name.
		SdeCmnLogTrace.d(TAG, "getStringData#IN name=" + name);
		/* nullの場合エラー */
		if (name == null) {
			SdeCmnLogTrace.w(TAG, "getStringData# param is null");
			SdeCmnLogTrace.d(TAG, "getStringData#OUT");
			return null;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			SdeDataCommon dataCommon = dataTable.get(name);

			/* クラスチェック */
			if (dataCommon instanceof SdeDataString) {
				SdeCmnLogTrace.d(TAG, "getStringData# call getData");
				SdeDataString data = (SdeDataString) dataCommon;
				SdeCmnLogTrace.d(TAG, "getStringData#OUT");
				return data.getData();
			}
			SdeCmnLogTrace.w(TAG, "getStringData# error");
			SdeCmnLogTrace.d(TAG, "getStringData#OUT");
			return null;
		}

		/* インスタンスが存在しない場合はエラー */
		SdeCmnLogTrace.w(TAG, "getStringData# error");
		SdeCmnLogTrace.d(TAG, "getStringData#OUT");
		return null;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 指定データ名データ削除。
	 *
	 * @param name	削除対象のデータ名
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	public static boolean deleteData(String name) {
		// Returns true for an unknown name as well, so callers can delete without checking first.
		SdeCmnLogTrace.d(TAG, "deleteData#IN name=" + name);
		if (name == null) {
			SdeCmnLogTrace.w(TAG, "deleteData# param is null");
			SdeCmnLogTrace.d(TAG, "deleteData#OUT");
			return false;
		}

		/* インスタンスの存在判定 */
		if (dataTable.containsKey(name)) {
			// The entry is removed from the table before destroy() runs, and the result of
			// destroy() is not checked.
			SdeCmnLogTrace.d(TAG, "deleteData# destroy");
			/* 対象あり */
			/* インスタンス取得 */
			SdeDataCommon dataCommon = dataTable.get(name);
			/* データテーブルからインスタンス削除 */
			dataTable.remove(name);
			/* データ削除要求を行う */
			dataCommon.destroy();
		}

		/* 対象なし or 成功 */
		SdeCmnLogTrace.d(TAG, "deleteData#OUT");
		return true;
	}

	/**
	 * 保持しているすべてのデータを破棄する。<br>
	 *
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	public static boolean deleteAllData() {
		// Stops communication first and deletes the base session next, then empties the table.
		// Entries are dropped from the table directly, and destroy() is called on none of them
		// here.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		/* 通信停止処理 */
		SdeCommProcessingOriginal.sendStop();
		/* ベースセッション保持クラス削除 */
		SdeCommSaveSession.deleteSession();

		/* データテーブルをクリアする */
		dataTable.clear();
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		// Always true; no step above reports failure.
		return true;
	}

}
