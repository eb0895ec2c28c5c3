/*
 * Holds the app's fixed settings as static constants behind logging getters, and builds a map that
 * pairs class canonical names with the method names each external interface exposes. getExIfInfo
 * fills that map once, the first time it is called: iniExIfInfo runs first, then iniDevInfo, and
 * every later call returns the same map instance. Other getters build storage directories from a
 * Context. The event hooks (stop, restart, login, loginOut, screenOff, screenOn) only log, except
 * restart, which also deletes the PDF viewer's temporary data.
 */
package com.zenlabex.jp.sbrowser4android.pub.common;

import android.content.Context;
import android.os.Environment;

import com.zenlabex.jp.sbrowser4android.auth.SdeAuthOfflineIF;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.pub.device.SdeDevBarcodeReaderPub;
import com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiPdfViewPub;
import com.zenlabex.jp.sbrowser4android.remote.SdeRemoteManager;
import com.zenlabex.jp.sde4sd.commons.brightness.SdeBrightness;
import com.zenlabex.jp.sde4sd.commons.camera.SdeSecureCamera;
import com.zenlabex.jp.sde4sd.commons.database.sqlcipher.SdeExecSql;
import com.zenlabex.jp.sde4sd.commons.logoperation.SdeLogOperation;
import com.zenlabex.jp.sde4sd.commons.nfcctrl.SdeDevNfcCtrl;
import com.zenlabex.jp.sde4sd.commons.osinformation.OsInformation;
import com.zenlabex.jp.sde4sd.commons.push.SdePush;
import com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeReader;
import com.zenlabex.jp.sde4sd.commons.review.SdeReview;
import com.zenlabex.jp.sde4sd.commons.setdisp.SdeSetDisp;
import com.zenlabex.jp.sde4sd.commons.signaturedialog.SdeSignatureDialog;
import com.zenlabex.jp.sde4sd.commons.systeminfo.SdeSystemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>SDE共通設定情報管理クラス</p>
 */
public class SdeCmnSettingManagerPub {
	/** ログ出力用TAG  */
	private static final String TAG = "SdeCmnSettingManagerPub";
	/** 外部IFリスト初期化未処理の情報 */
	private static Map<String, String[]> mExIfInfo = null;

	/** スタックトレース出力設定 */
	private static final boolean OUTPUT_STACKTRACE = true;	// true:スタックトレース出力あり,false:スタックトレース出力なし

	/** MDM情報　※SDE標準以外のMDMの場合、実装したクラス名(FQCNを指定) */
	private static final String MDM_INFO = "ext.sdesample.mdm.ExtMDMAgentPub";	// 例) ext.sdesample.mdm.ExtMDMAgentPub

	/** ベースURLパス ※Web連携アプリの開始ページ  */
	private static final String BASE_PATH  = "";	// 例) /index.html

	/** ログイン時URL ※Web連携アプリ初回起動時のページ例)オフライン登録だったり、サーバログイン */
	private static final String LOGIN_URL  = "";	// 例) /app.html

	/** 画面遷移時のドメイン名 */
	private static final String DOMAIN_NAME = "";

	/** ログアウトURL */
	private static final String LOGOUT_URL = "/SdePushServerSampleAP/Logout";

	/** SdeAccessインスタンスのメソッド初期化未処理の情報 */
	private static final String[] DEV_METHOD_INFO = {
				"connect",		// 接続処理
				"disconnect",	// 切断処理
				"read",			// 読み取り処理
				"write",		// 書き込み処理
				"cancel"		// キャンセル処理
	};
	/**
	 * SDE共通設定情報を管理初期化
	 */
	public static HashMap<String, String[]> getExIfInfo(){
    	SdeCmnLogTrace.d(TAG, "getExIfInfo#IN");
    	// 外部IF情報の全体を取得
    	// 不要な処理の場合は実装しない
    	if (mExIfInfo == null) {
    		// The map is created before the two init helpers because both write straight into
    		// mExIfInfo. The null check means the fill happens once per process, so any change a
    		// caller makes to the returned map is seen by every later caller. iniDevInfo runs
    		// second, so if a device class name ever matched a key set in iniExIfInfo, its method
    		// list would replace the earlier one.
    		mExIfInfo = new HashMap<String, String[]>();
    		// 外部IF情報初期化
    		iniExIfInfo();
    		// デバイス情報初期化
    		iniDevInfo();
    	}
    	SdeCmnLogTrace.d(TAG, "getExIfInfo#OUT");
    	// The cast cannot fail, because this class only ever assigns a HashMap to mExIfInfo.
    	return (HashMap<String, String[]>) mExIfInfo;
	}

	/**
	 * SdeCmnSettingManagerPubクラスの定数取得のゲッタークラス
	 * MDM情報：SDE標準以外のMDMの場合、実装したクラス名を返却する
	 *  @return String 実装したMDMのクラス名(FQCNを指定)
	 */
	public static String getMdmInfo(){
		SdeCmnLogTrace.d(TAG, "getMdmInfo#IN");
		SdeCmnLogTrace.d(TAG, "getMdmInfo#OUT");
		// Returns the compile-time constant unchanged. It is the fully qualified name of the MDM
		// implementation class.
		return MDM_INFO;
	}
	/**
	 * SdeCmnSettingManagerPubクラスの定数取得のゲッタークラス
	 * ベースURLパス ※Web連携アプリの開始ページ  例) /index.html をセットする
	 *  @return String ベースURLパス
	 */
	public static String getBasePath(){
		SdeCmnLogTrace.d(TAG, "getBasePath#IN");
		SdeCmnLogTrace.d(TAG, "getBasePath#OUT");
		// Like the other constant getters, this returns the field exactly as configured above and
		// does not normalise or validate it.
		return BASE_PATH;
	}

	/**
	 * SdeCmnSettingManagerPubクラスの定数取得のゲッタークラス
	 * ログイン時URL ※Web連携アプリ初回起動時のページ例)オフライン登録だったり、サーバログイン　例) /app.html をセットする
	 *  @return String ログイン時URL
	 */
	public static String getLoginURL(){
		SdeCmnLogTrace.d(TAG, "getLoginURL#IN");
		SdeCmnLogTrace.d(TAG, "getLoginURL#OUT");
		return LOGIN_URL;
	}
	/**
	 * SdeCmnSettingManagerPubクラスの定数取得のゲッタークラス
	 * 画面遷移時のドメイン名をセットする
	 *  @return String 画面遷移時のドメイン名
	 */
	public static String getDomainName(){
		SdeCmnLogTrace.d(TAG, "getDomainName#IN");
		SdeCmnLogTrace.d(TAG, "getDomainName#OUT");
		return DOMAIN_NAME;
	}

    /**
	 * 外部IF情報初期化
	 */
	private static void iniExIfInfo(){
		SdeCmnLogTrace.d(TAG, "iniExIfInfo#IN");
		// Keys come from Class.getCanonicalName, so a lookup must use the same dotted form. For a
		// nested class that form uses dots, not the '$' of getName. Each value lists the method
		// names that interface accepts.
		mExIfInfo.put(SdeUiPdfViewPub.class.getCanonicalName(), // SDEセキュアPDFのアクセスクラス名を設定
				new String[] {
						 "setUrl"			// 開くパス
				 });

		mExIfInfo.put(SdeDevNfcCtrl.class.getCanonicalName(), // SDE標準NFCのアクセスクラス名を設定
				new String[] {
						 "connect",		// 接続処理
				         "read",		// 読み取り処理
				         "write"		// 書き込み処理
				});

		mExIfInfo.put(SdeSignatureDialog.class.getCanonicalName(), // SDE標準署名のアクセスクラス名を設定
				new String[] {
						"signature" 	// 署名処理
				});

		mExIfInfo.put(SdeSecureCamera.class.getCanonicalName(), // SDEセキュアカメラのアクセスクラス名を設定
				new String[] {
						  "capture" // カメラ起動
		});

		// The names are in the usual call order for a session: information and initialize, then
		// dbopen, transaction start, SQL, transaction end and dbclose. The map itself only stores
		// them and enforces no order.
		mExIfInfo.put(SdeExecSql.class.getCanonicalName(), // SDEセキュアSQLiteのアクセスクラス名を設定
				new String[] {
						"information",			// SDEセキュアSQLite情報取得
					    "initialize",	        // 初期化(秘匿領域作成)
						"dbopen",			    // データベースオープン
						"transactionstart",		// トランザクション開始
						"execsql",		        // SQLを制御する
						"transactionend",		// トランザクション終了
						"dbclose"				// データベースクローズ
		});

		mExIfInfo.put(SdeRemoteManager.class.getCanonicalName(), // SDEセキュアリモート認証接続管理のアクセスクラス名を設定
				new String[] {
						  "login" // リモート接続
		});

		mExIfInfo.put(SdeAuthOfflineIF.class.getCanonicalName(), // オフライン認証関連のクラス名を設定
				new String[] {
						 "auth"
		});

		mExIfInfo.put(QRCodeReader.class.getCanonicalName(), // バーコードリーダ クラス名を設定
				new String[] {
						 "read" // 読み取り
		});

		mExIfInfo.put(SdeLogOperation.class.getCanonicalName(), // ログ収集のアクセスクラス名を設定
				new String[] {
						"logoperation"	// ログ保存・加工
		});

		// This SdePush is the imported one from the push package. The class at the fcm entry below
		// has the same simple name, so it is written fully qualified there, and the two distinct
		// canonical names let both keys exist side by side.
		mExIfInfo.put(SdePush.class.getCanonicalName(), // SDEプッシュのアクセスクラス名を設定
				new String[] {
						 "initializeApp",
						 "onMessage",
						 "pullMessages",
						 "subscribeToTopic",
						 "unsubscribeFromTopic",
						 "getToken",
						 "deleteToken"
		});

		mExIfInfo.put(SdeBrightness.class.getCanonicalName(), // SDE画面輝度制御 クラス名を設定
				new String[] {
						 "up", // 上げる(1段)
						 "down", // 下げる(1段)
						 "get", // 参照する
						 "set", // セット
						 "toggle", // トグル
						 "reset" // 標準の明るさ
		});

		mExIfInfo.put(OsInformation.class.getCanonicalName(), // OSバージョン取得 クラス名を設定
				new String[] {
						  "getOsInformation" // 取得
		});

		mExIfInfo.put(SdeSystemInfo.class.getCanonicalName(), // SDE端末情報取得 クラス名を設定
				new String[] {
						  "systeminfo" // 取得
		});

		mExIfInfo.put(SdeSetDisp.class.getCanonicalName(), // SDEセキュア画面非表示制御 クラス名を設定
				new String[] {
						  "setdisp"
		});

		// The fully qualified name keeps this apart from the imported SdePush, so this entry adds
		// a separate key instead of overwriting the push entry.
		mExIfInfo.put(com.zenlabex.jp.sde4sd.commons.fcm.SdePush.class.getCanonicalName(), // FCMデバイストークン取得 クラス名を設定
				new String[] {
						"getdevicetoken"
		});

		mExIfInfo.put(SdeReview.class.getCanonicalName(), // SDEレビュー機能 クラス名を設定
				new String[] {
						 "callreviewapi"
		});

		SdeCmnLogTrace.d(TAG, "iniExIfInfo#OUT");
	}

	/**
	 * 外部IF（デバイス）情報初期化
	 */
	private static void iniDevInfo(){
		SdeCmnLogTrace.d(TAG, "iniDevInfo#IN");
		// The barcode reader is referenced by class literal. The hand-written signature class is
		// given as a string literal, so this class needs no compile-time reference to it. Both
		// entries receive DEV_METHOD_INFO.
		iniDevInfo(SdeDevBarcodeReaderPub.class.getCanonicalName());
		// 手書き署名対応してサービス場合、利用する
		iniDevInfo("com.zenlabex.jp.sbrowser4android.pub.device.SdeDevHandWrittenSignaturePub");
		SdeCmnLogTrace.d(TAG, "iniDevInfo#OUT");
	}

	/**
	 * 外部IF（デバイス）情報初期化
	 * @param clsName デバイスアクセスクラス名(FQCN)
	 */
	private static void iniDevInfo(String clsName){
		// Every device entry stores the same DEV_METHOD_INFO array instance, so changing an
		// element through one map value changes it for all device classes.
		SdeCmnLogTrace.d(TAG, "iniDevInfo#IN");
		// デバイス情報初期化
		mExIfInfo.put(clsName, DEV_METHOD_INFO);
		SdeCmnLogTrace.d(TAG, "iniDevInfo#OUT");
	}

	/**
	 * SDE共通設定情報を管理取得
	 * OUTPUT_STACKTRACE
	 */
	public static boolean isOutputStackTrace(){
		SdeCmnLogTrace.d(TAG, "isOutputStackTrace#IN");
		SdeCmnLogTrace.d(TAG, "isOutputStackTrace#OUT");
		return OUTPUT_STACKTRACE;
	}


	/**
	 * SdeCmnSettingManagerPubクラスの定数取得のゲッタークラス
	 * アクセスメソッドがPOSTの場合はfalse,GETの場合はtrueを返す
	 * @return boolean アクセスメソッドがPOSTの場合はfalse,GETの場合はtrue
	 */
	public static boolean isGetMethod(){
		SdeCmnLogTrace.d(TAG, "isGetMethod#IN");
		SdeCmnLogTrace.d(TAG, "isGetMethod#OUT");
		// The forward reference to ACCESS_METHOD compiles because it is a static final
		// compile-time constant. equals is case-sensitive, so only exactly "GET" gives true:
		// "POST" and "get" both give false.
		return ACCESS_METHOD.equals("GET")? true : false;
	}

	/** アクセスメソッド */
	private static final String ACCESS_METHOD = "GET";	// POST or GET

	/**
	 * SDE共通設定情報を管理取得
	 */
	public static String getStartupFileDirectory(){
		SdeCmnLogTrace.d(TAG, "getStartupFileDirectory#IN");
		SdeCmnLogTrace.d(TAG, "getStartupFileDirectory#OUT");
		// Always returns null, so callers must handle a null directory.
		return null;
	}

	/**
	 * 同期対象ファイル保存ディレクトリ
	 * @param context コンテキスト
	 * @return File 同期対象ファイル保存ディレクトリ
	 */
	public static File getSyncFileSaveDirectory(Context context){
		SdeCmnLogTrace.d(TAG, "getSyncFileSaveDirectory#IN");
		SdeCmnLogTrace.d(TAG, "getSyncFileSaveDirectory#OUT");
		// Returns the absolute form of the app's internal files directory, where synchronised
		// files are kept.
		return context.getFilesDir().getAbsoluteFile();
	}
	/**
	 * ログファイル保存領域ディレクトリ
	 * @param context コンテキスト
	 * @return File ログファイル保存領域ディレクトリ
	 */
	public static File getLogFileSaveDirectory(Context context){
		SdeCmnLogTrace.d(TAG, "getLogFileSaveDirectory#IN");
		SdeCmnLogTrace.d(TAG, "getLogFileSaveDirectory#OUT");
		// Builds "<filesDir>/log" as a File object only. The directory is not created here, so a
		// writer must create it first.
		return new File(context.getFilesDir().getAbsolutePath() + "/log");
	}

	/**
	 * デバッグログファイル保存領域ディレクトリ
	 * @param context コンテキスト
	 * @return File デバッグログファイル保存領域ディレクトリ
	 */
	public static File getDebugLogFileSaveDirectory(Context context){
		// Resolves to "SdeSmtFW" under the root of external storage. The context parameter is not
		// used, and unlike the other getters this one writes no trace log.
		return new File(Environment.getExternalStorageDirectory(), "SdeSmtFW");
	}

	/**
	 * コンテンツファイル保存領域ディレクトリ
	 * @param context コンテキスト
	 * @return File コンテンツファイル保存領域ディレクトリ
	 */
	public static File getContentsDirectory(Context context){
		SdeCmnLogTrace.d(TAG, "getContentsDirectory#IN");
		SdeCmnLogTrace.d(TAG, "getContentsDirectory#OUT");
		// Builds "<filesDir>/indelible/contents" using File.separator. As with the log directory,
		// nothing is created on disk here.
		return new File(context.getFilesDir().getAbsolutePath() + File.separator + "indelible" + File.separator + "contents");
	}

	/** イベント トリガー */

	/**
	 * stop
	 */
	public static void stop(){
		SdeCmnLogTrace.d(TAG, "eventstop#IN");
		SdeCmnLogTrace.d(TAG, "eventstop#OUT");
	}

	/**
	 * restart
	 */
	public static void restart(){
		SdeCmnLogTrace.d(TAG, "eventrestart#IN");
		// Of the event hooks, only restart does work beyond logging: it clears the temporary data
		// of the secure PDF viewer.
		SdeUiPdfViewPub.deleteTmpData();
		SdeCmnLogTrace.d(TAG, "eventrestart#OUT");
	}

	/**
	 * login
	 */
	public static void login(){
		SdeCmnLogTrace.d(TAG, "eventlogin#IN");
		SdeCmnLogTrace.d(TAG, "eventlogin#OUT");
	}

	/**
	 * loginOut
	 */
	public static void loginOut(){
		SdeCmnLogTrace.d(TAG, "eventloginOut#IN");
		SdeCmnLogTrace.d(TAG, "eventloginOut#OUT");
	}

	/**
	 * screenOff
	 */
	public static void screenOff(){
		SdeCmnLogTrace.d(TAG, "eventscreenOff#IN");
		SdeCmnLogTrace.d(TAG, "eventscreenOff#OUT");
	}

	/**
	 * screenOn
	 */
	public static void screenOn(){
		SdeCmnLogTrace.d(TAG, "eventscreenOn#IN");
		SdeCmnLogTrace.d(TAG, "eventscreenOn#OUT");
	}

	public static long getDebugModeMaxFileSizeSetting() {
		// Returns the fixed long value 10240. The trailing l makes the literal a long.
		return 10240l;
	}

	/**
	 * SDE Todo一覧 更新
	 */
	private static final String TODO_UPDATE_URL = "/SdePushServerSampleAP/UpdateTodo";

	/**
	 * ログアウトURL取得
	 * SdeCmnSettingManagerPubクラスの定数取得のゲッタークラス
	 *  @return String ログアウトするURL
	 */
	public static String getLogoutURL(){
		SdeCmnLogTrace.d(TAG, "getTodoUpdateUrl#IN");
		SdeCmnLogTrace.d(TAG, "getTodoUpdateUrl#OUT");
		// Returns the logout path constant unchanged.
		return LOGOUT_URL;
	}

}
