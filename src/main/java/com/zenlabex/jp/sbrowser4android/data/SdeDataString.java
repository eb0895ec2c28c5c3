package com.zenlabex.jp.sbrowser4android.data;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;

/**
 * 文字列のデータを保持するクラス。<br>
 * 要求があれば、データを出力する。<br>
 *
 */
public class SdeDataString extends SdeDataCommon {

	/** TAG：各ログ出力時に使用 */
	private static final String TAG = "SdeDataString";

	/** 保持する文字列データ */
	private String stringData = null;

	/**
	 * コンストラクタ。<br>
	 */
	private SdeDataString() {
		super();
		SdeCmnLogTrace.d(TAG, "SdeDataString#IN");
		/* DO NOTHING */
		SdeCmnLogTrace.d(TAG, "SdeDataString#OUT");
		return;
	}

	// コンストラクタ --------------------------------------------------------
	/**
	 * コンストラクタ。<br>
	 * 任意の名称でSdeDataStringのインスタンスを生成する。<br>
	 * @param name			データ取得／保持を意味する任意の名称
	 */
	protected SdeDataString(String name) {
		// The private no-argument constructor runs first, so its logging always comes before
		// dataName is set.
		this();
		SdeCmnLogTrace.d(TAG, "SdeDataString#IN name=" + name);
		/* メンバに設定（dataName） */
		dataName = name;
		SdeCmnLogTrace.d(TAG, "SdeDataString#OUT");
		return;
	}

	// クラスオーバーライド --------------------------------------------------
	/**
	 * ＜メソッド説明＞<br>
	 * 文字列のデータ処理を提供する。
	 *
	 * @param view	Viewクラスのインスタンス
	 * @param path	HTML/JSからのコマンド文字列
	 * @param param	要求に対するパラメータ（マップ形式）
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	@Override
	protected boolean callFunc(SdeUiWidgetWebView view, String path, HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "callFunc#IN path=" + path);
		/* nullの場合エラー */
		if (view == null || path == null || param == null) {
			SdeCmnLogTrace.w(TAG, "callFunc# param is null");
			SdeCmnLogTrace.d(TAG, "callFunc#OUT");
			return false;
		}


		/* 1-1.setの場合 */
		if (path.equalsIgnoreCase("set")) {
			SdeCmnLogTrace.d(TAG, "callFunc#OUT request set");
			/* Map形式のパラメータから「value」を取得して setData()を呼び出す */
			return this.setData(param.get("value"));
		}

		/* 1-2.getの場合 */
		else if (path.equalsIgnoreCase("get")) {
			SdeCmnLogTrace.d(TAG, "callFunc#OUT request get");
			/* Map形式のパラメータから「callback」を取得して notifyData()を呼び出す */
			return this.notifyData(view, param.get("callback"));
		}

		/* 2.処理対象なし場合 */
		else {
			SdeCmnLogTrace.w(TAG, "callFunc# URI path illegal");
			SdeCmnLogTrace.d(TAG, "callFunc#OUT");
			return false;
		}
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 本インスタンスを破棄する。<br>
	 *
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	@Override
	protected boolean destroy() {
		SdeCmnLogTrace.d(TAG, "destroy#IN");
		/* 本クラスでは特に破棄する要素はない */

		SdeCmnLogTrace.d(TAG, "destroy#OUT");
		return true;
	}

	// その他メソッド --------------------------------------------------------
	/**
	 * ＜メソッド説明＞<br>
	 * 文字列データ登録処理。
	 *
	 * @param data	登録する文字列データ
	 * @return		true : 成功 / false : 失敗
	 */
	protected boolean setData(String data) {
		SdeCmnLogTrace.d(TAG, "setData#IN data=" + data);
		/* nullの場合エラー */
		if (data == null) {
			SdeCmnLogTrace.w(TAG, "setData# param is null");
			SdeCmnLogTrace.d(TAG, "setData#OUT");
			return false;
		}

		/* インスタンス内へ保持 */
		stringData = data;

		SdeCmnLogTrace.d(TAG, "setData#OUT");
		return true;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 文字列データ通知処理。
	 *
	 * @param view	Viewクラスのインスタンス（コールバック通知用）
	 * @param callback　callback文字列（コールバック通知用）
	 * @return	true : 処理が成功したとき
	 * @return	false : 処理が失敗したとき
	 */
	protected boolean notifyData(SdeUiWidgetWebView view, String callback) {
		SdeCmnLogTrace.d(TAG, "notifyData#IN callback=" + callback);
		/* nullの場合エラー */
		if (view == null || callback == null) {
			SdeCmnLogTrace.w(TAG, "notifyData# param is null");
			SdeCmnLogTrace.d(TAG, "notifyData#OUT");
			return false;
		}

		// stringData may still be null if no successful set has happened, and it is passed as-is
		// with the data name.
		view.doJavaScript(callback, true,  dataName, stringData);

		SdeCmnLogTrace.d(TAG, "notifyData#OUT");

		return true;
	}

	/**
	 * ＜メソッド説明＞<br>
	 * 文字列データ取得する。<br>
	 *
	 * @return	保持している文字列データ
	 */
	protected String getData() {
		/* 保持している文字列データを返却する */
		SdeCmnLogTrace.d(TAG, "getData#IN");
		SdeCmnLogTrace.d(TAG, "getData#OUT");
		return stringData;
	}

}
