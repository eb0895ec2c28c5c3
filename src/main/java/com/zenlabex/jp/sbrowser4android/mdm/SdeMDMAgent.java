package com.zenlabex.jp.sbrowser4android.mdm;

import java.util.HashMap;
import java.util.List;

/**
 * <b>【概要】</b><br>
 * MDM(File)インターフェース。<br>
 * MDMとの認証情報をやり取りする。<br>
 * <p>
 * 本インターフェースを実装して必須メソッドを全て実装する。<br>
 * </p>
 */

public interface SdeMDMAgent {

	/**
	 * 認証情報の更新をhtml に通知する。
	 */
	void updateNotify();
	
	/**
	 * 認証情報を取得する。
	 * @return 認証情報
	 */
	String[] getAuth();
	
	/**
	 * OfflineDataファイルの更新を通知する
	 */
	
	boolean checkUpdate();
	
	/**
	 * ダウンロード情報ファイルを取得する
	 */
	 List<HashMap<String, String>> getUpdateInfo();
	
	/**
	 * 更新要求を行う
	 */
	
	int requestUpdate(List<HashMap<String, String>> MDMFileUpdateInfo);
	
	/**
	 * MDM機能のログを出力する。
	 */
	void writeLog(String log, int logLevel);
	
	
	/**
	 * ログを送信する
	 */
	void sendLog(int attempts);
	
}
