/*
 * Gathers the constants the browser's UI layer shares. These are string keys for values passed
 * between processes, either in Intent extras or in the ACO parameter string joined with "&" and
 * "=". The class also holds Intent action names, widget class-load IDs, request and result codes
 * for the list activities, and length and range limits for validated settings. It adds file and
 * folder names for profiles, configs, logs and offline storage, plus URL scheme prefixes. Every
 * member is static and final, and the private constructor prevents instances, so callers read the
 * values directly with no state or call order to respect. SDCARD_PATH is the only value computed
 * at run time, once when the class is initialised.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.graphics.Color;
import android.os.Environment;

/**
 * 定数定義を行うクラス
 *
 */
public final class SdeUiVarSpec {
    /**
     * プロセス間データ受け渡し：ACO、表示Activity Actionキー
     */
    public static final String ACO_ACTION_NAME = "android.intent.action.VIEW";

    /**
     * プロセス間データ受け渡し：ACO、Intentに渡すパラメータキー
     */
    public static final String ACO_PARAM_NAME = "param";

    /**
     * プロセス間データ受け渡し：ACO、パラメータの各項目を区切るキー
     */
    public static final String PARAM_SEPARATOR = "&";

    /**
     * プロセス間データ受け渡し：ACO、パラメータの該当データと項目を区切るキー
     */
    public static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * プロセス間データ受け渡し：ACO、WebView、Screen、画面回転状態キー
     */
    public static final String KEY_SIDE = "side";

    /**
     * プロセス間データ受け渡し：ACO、WebView、Screen、単語辞書キー
     */
    public static final String KEY_DIGIT = "digit";

    /**
     * プロセス間データ受け渡し：ACO、Screen、背景キー
     */
    public static final String KEY_BUTTON1 = "button1";

    /**
     * プロセス間データ受け渡し：ACO、Screen、境界キー
     */
    public static final String KEY_BUTTON2 = "button2";

    /**
     * プロセス間データ受け渡し：ACO、WebView、png変換結果キー
     */
    public static final String KEY_BASE64BLOB = "base64blob";

    /**
     * プロセス間データ受け渡し：ACO、CtrlLayoutService、WebViewの識別IDキー
     */
    public static final String KEY_GROUPID = "groupid";

    /**
     * プロセス間データ受け渡し：ACO、WebView、URIキー
     */
    public static final String KEY_URI = "uri";

    /**
     * プロセス間データ受け渡し：ACO、Download、キー
     */
    public static final String KEY_FILE = "file";

    /**
     * プロセス間データ受け渡し：ACO、Barcode、型補正文字コード設定値キー
     */
    public static final String KEY_MODE = "mode";

    /**
     * プロセス間データ受け渡し：ACO、Screen、スクリーンショット保存先キー
     */
    public static final String KEY_SCREEN_CAPTURE_SETTING = "SCREEN_CAPTURE";

    /**
     * プロセス間データ受け渡し：ACO、WebView、MimeTypeキー
     */
    public static final String KEY_MIMETYPE = "mimetype";

    /**
     * プロセス間データ受け渡し：ACO、擬似ACO、docキー
     */
    public static final String KEY_DATA = "data";

    /**
     * プロセス間データ受け渡し：ACO、ストレージパスキー
     */
    public static final String KEY_FILENAME = "filename";
    /**
     * プロセス間データ受け渡し：ACO、表示URLキー
     */
    public static final String KEY_URL = "url";
    /**
     * プロセス間データ受け渡し：ACO、閉じたWidgetのタイトルキー
     */
    public static final String KEY_TITLE = "title";

    /**
     * プロセス間データ受け渡し：ACO、ネットワーク状態キー
     */
    public static final String KEY_WIFI_STATUS = "wifistatus";

    /**
     * プロセス間データ受け渡し：ACO、フライトモード状態キー
     */
    public static final String KEY_FLIGHT_MODE_STATUS = "flightmodestatus";

    /**
     * プロセス間データ受け渡し：ACO、位置情報状態（端末の設定）
     */
    public static final String KEY_GPS_LOCATION_STATUS = "gpslocationstatus";

    /**
     * プロセス間データ受け渡し：ACO、位置情報状態（ネットワーク位置情報）
     */
    public static final String KEY_NETWORK_LOCATION_STATUS = "networklocationstatus";

    /**
     * プロセス間データ受け渡し：ACO、モバイルネットワークステータス
     */
    public static final String KEY_MOBILE_STATUS = "mobilestatus";

    /**
     * プロセス間データ受け渡し：ACO、電池マークの状態（端末の設定）
     */
    public static final String KEY_BATTERY_STATUS = "batterystatus";

    /**
     * プロセス間データ受け渡し：ACO、電池残量（端末の設定）
     */
    public static final String KEY_BATTERY_LEVEL = "batterylevel";

    /**
     * プロセス間データ受け渡し：ACO、Bluetooth接続状態
     */
    public static final String KEY_BLUETOOTH_STATUS = "bluetoothstatus";

    /**
     * プロセス間データ受け渡し：ACO、サイレントモード
     */
    public static final String KEY_RINGER_MODE_STATUS = "ringermodestatus";

    /**
     * プロセス間データ受け渡し：ACO、クリックキー
     */
    public static final String KEY_CLICK = "click";

    /**
     * プロセス間データ受け渡し：ACO、座標のXキー
     */
    public static final String KEY_X = "x";

    /**
     * プロセス間データ受け渡し：ACO、座標のYキー
     */
    public static final String KEY_Y = "y";

    /**
     * プロセス間データ受け渡し：ACO、Widgetの表示非表示キー
     */
    public static final String KEY_VISIBILIY = "visibility";

    /**
     * プロセス間データ受け渡し：ACO、変更値（サイズ変更など）
     */
    public static final String KEY_CHANGEVALUE = "changevalue";

    /**
     * プロセス間データ受け渡し：ACO、WebView、Widgetの伸長.0は最小値、1は最大値
     */
    public static final String KEY_VALUE = "value";

    /**
     * プロセス間データ受け渡し：ACO、WebView、Widgetのサイズ（幅）
     */
    public static final String KEY_WIDTH = "width";

    /**
     * プロセス間データ受け渡し：ACO、WebView、Widgetのサイズ（高さ）
     */
    public static final String KEY_HEIGHT = "height";

    /**
     * プロセス間データ受け渡し：ACO、UserAgentからBrowserへのプロセス間通信のキー：UserAgent名
     */
    public static final String KEY_OS_KIND = "oskind";

    /**
     * プロセス間データ受け渡し：ACO、UserAgentからBrowserへのプロセス間通信のキー：UserAgentバージョン
     */
    public static final String KEY_OS_VER = "osver";

    /**
     * プロセス間データ受け渡し：ACO、Widget名
     */
    public static final String KEY_WIDGETNAME = "widgetName";

    /**
     * プロセス間データ受け渡し：ACO、 OptionMenu押下時のWidget固有の実行処理内容
     */
    public static final String KEY_FUNC = "func";

    // MDM対応
    /**
    * プロセス間データ受け渡し：ACO、接続先SSID
    */
    public static final String KEY_SSID = "ssid";

    /**
     * プロセス間データ受け渡し：ACO、ダウンロードファイルサイズ
     */
    public static final String KEY_FILESIZE = "filesize";

    /**
     * プロセス間データ受け渡し：ACO、MIMEタイプ
     */
    public static final String KEY_CONTENT_DISPOSITION = "contentDisposition";

    /**
     * プロセス間データ受け渡し：ACO、ホワイトリストチェック結果
     */
    public static final String KEY_CALLBACK = "callback";

    /**
     * プロセス間データ受け渡し：ACO、開始キー
     */
    public static final String ACTION_RECEIVER = "com.zenlabex.jp.sbrowser4android.control.";

    /**
     * プロセス間データ受け渡し：PUBLISH_SCREENの対象Actionキー
     */
    public static final String ACTION_ACTIVITY_TOP = "com.zenlabex.jp.sbrowser4android.ui.TOP";

    /**
     * プロセス間データ受け渡し：PUBLISH_SCREENの対象Actionキー
     */
    public static final String ACTION_ACTIVITY_LOGIN = "com.zenlabex.jp.sbrowser4android.ui.LOGIN";

    /**
     * プロセス間データ受け渡し：PUBLISH_SCREENの対象Actionキー
     */
    public static final String ACTION_ACTIVITY_POPUP = "com.zenlabex.jp.sbrowser4android.ui.POPUP";

    /**
     * セキュリティ機構連携ライブラリ：マニフェストに追記させる用のキー
     */
    public static final String ALLEND = "com.zenlabex.jp.sbrowser4android.all_end";

    /**
     * セキュリティ機構連携ライブラリ：マニフェストに追記させる用のキー
     */
    public static final String ERREND = "com.zenlabex.jp.sbrowser4android.err_end";

    /**
     * テキスト入力用ダイアログ：キー設定
     */
    public static final String KEY_MESSAGE = "message";

    /**
     * メッセージキー
     */
    public static final String KEY_MSG = "msg";

    /**
     * テキスト入力用ダイアログ：キー設定
     */
    public static final String KEY_TEXT = "text";

    /**
     * Configにて指定されるPermissions：SHOW_CONTENT_ITEM：キー設定
     */
    public static final String KEY_NAME = "name";

    /**
     * Configにて指定されるPermissions：SHOW_CONTENT_ITEM：キー設定
     */
    public static final String KEY_CONTENTS = "contents";

    /**
     * Configにて指定されるPermissions：SHOW_CONTENT_ITEM：キー設定
     */
    public static final String KEY_VERSION = "version";

    /**
     * Configにて指定されるPermissions：SHOW_CONTENT_ITEM：Contentsフォルダ名
     */
    public static final String CONTENTS_DIR = "contents";

    /**
     * Configにて指定されるPermissions：SHOW_CONTENT_ITEM：Indelibleフォルダ名
     */
    public static final String IDELIBLE_DIR = "indelible";

    /**
     * SDKのSecurityProfileにて指定されるIntent受信ワーカースレッド：定義NAME
     */
    public static final String NAME_INTENT_ONRECEIVE = "sde.smt.intent.onReceive";

    /**
     * SDKのSecurityProfileにて指定されるLayoutIDキー定義NAME
     */
    public static final String NAME_SDK_LAYOUT = "sde_smt_sdk_layout";

    /**
     * SDKのSecurityProfileにて指定されるsdk-config-fileキー定義NAME
     */
    public static final String NAME_SDK_CONFIG = "sde_smt_sdk_config";

    /**
     * SDKのSecurityProfileにて指定されるbasejs-urlキー定義NAME
     */
    public static final String NAME_SDK_BASEJS_URL = "sde_smt_sdk_basejs_url";

    /**
     * SDKのSecurityProfileにて指定されるactionキー定義NAME
     */
    public static final String KEY_SDE_SMT_ACTION = "sde_smt_action";

    /**
     * SDKのSecurityProfileにて指定されるsde_smt_onsuccessキー定義NAME
     */
    public static final String KEY_SDE_SMT_ONSUCCESS = "sde_smt_onsuccess";

    /**
     * SDKのSecurityProfileにて指定されるsde_smt_onfailureキー定義NAME
     */
    public static final String KEY_SDE_SMT_ONFAILURE = "sde_smt_onfailure";

    /**
     * SecurityProfileのファイル名
     */
    public static final String NAME_SDK_SECURE_PROFILE_NAME = "SecurityProfile.zip";

    /**
     * SecurityProfileの一時ファイル名
     */
    public static final String NAME_SDK_TEMP_SECURE_PROFILE_NAME = "SecurityProfile.zip.tmp";

    /**
     * SecurityProfile解凍後のファイル名
     */
    public static final String NAME_SDK_DECOMPRESSED_SECURE_PROFILE_NAME = "SecurityProfile.xml";

    /**
     * SecurityProfileのパスワード
     */
    public static final String NAME_SDK_SECURE_PROFILE_PASS = "<ZIP_PASSWORD>";

    /**
     * SDのルートフォルダ（Logのルートフォルダ）
     */
    public static final String NAME_SDCARD_READ_FOLDER = "sdedemo";

    /**
     * ログファイル：ログ本文最大長
     */
    public static final int LOGFILE_MAX_SIZE = 1 * 1024 * 1024;

    /**
     * ログファイル：ログ本文排出指定：ZIPへの一時ファイル出力
     */
    public static final int TEMP_LOG_EXPORT = 1;

    /**
     * ログファイル：ログ本文排出指定：アップロード前への一時ファイル出力
     */
    public static final int TEMP_LOG_UPLOAD = 2;

    /**
     * 一時ファイル削除指定：全て
     */
    public static final int DELETE_TMP_ALL = 0;

    /**
     * 一時ファイル削除指定：エクスポート用
     */
    public static final int DELETE_TMP_EXPORT = 1;

    /**
     * 一時ファイル削除指定：アップロード用
     */
    public static final int DELETE_TMP_UPLOAD = 2;

    /**
     * 処理結果の正常値
     */
    public static final int RESULT_SUCCESSED = 0;

    /**
     * 処理結果の異常値
     */
    public static final int RESULT_FAILD = 1;

    /**
     * 正常値：取得失敗
     */
    public static final int RESULT_GET_FAILED = 1;

    /**
     * 処理結果：保存失敗
     */
    public static final int RESULT_SAVE_FAILED = 2;

    /**
     * スクリーンショット：左向き.SCREEN_POTRAITキー定義NAME
     */
    public static final int SCREEN_PORTRAIT = 1;

    /**
     * スクリーンショット：上向き.ACO通信キー定義NAME
     */
    public static final int SCREEN_LANDSCAPE = 0;

    /**
     * 文字コード
     */
    public static final String ENCODE = "UTF-8";

    /**
     * 画面を回転させないキー
     */
    public static final int RORATION = 1408;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_WEBVIEW = 1;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_SCREEN = 2;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_COOPERATION = 3;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_PDFVIEW = 4;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_BARCODE = 5;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_DOWNLOAD = 6;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_HASHTABLE = 7;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_CONTROL = 8;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_OFFLINE_CONFIG = 9;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_OFFLINE_FILE = 10;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_OFFLINE_LAYOUT = 11;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_OFFLINE_VERSION = 12;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_OFFLINE_STORAGE = 13;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_SYS_RESOURCE = 14;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_ACO = 15;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_DATEPICKER = 16;


    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_CONFIG = 17;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_MDM_AUTH = 18;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_MDM_FILE = 19;

    /**
     * Widgetクラスロードフラグ
     */
    public static final int ID_LOGAPPENDER = 21;

    /**
     * 最大UserAgent数
     */
    public static final int MAX_TAB = 16;

    /**
     * 最少UserAgent数
     */
    public static final int MIN_TAB = 1;

    /**
     * WebView：標準タイトルバーbackground色
     */
    public static final int BAR_BACKGROUND = Color.GRAY;

    /**
     * WebView：標準画面回転制限
     */
    public static final int SCREEN_FIX_LANDSCAPE = 0;

    /**
     * WebView：標準画面回転制限
     */
    public static final int SCREEN_FIX_PORTRAIT = 1;

    /**
     * WebView：標準画面回転制限
     */
    public static final int SCREEN_FIX_NOTHING = 2;

    /**
     * 画面向き指定値
     */
    public static final String ORIENTATION_BOTH = "both";
    /**
     * Text form of the orientation choice, a sibling of ORIENTATION_BOTH, and separate from the
     * int codes SCREEN_FIX_LANDSCAPE (0), SCREEN_FIX_PORTRAIT (1) and SCREEN_FIX_NOTHING (2)
     * above. The values are lowercase, so an exact equals() against "Landscape" would not match.
     */
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    /**
     * Portrait counterpart of the line above. Code that reads the setting as text compares against
     * one of these three strings, not against the int codes.
     */
    public static final String ORIENTATION_PORTRAIT = "portrait";

    /**
     * REQUEST_CODE_BOOKMARK_LIST_ACTIVITY
     */
    public static final int REQUEST_CODE_BOOKMARK_LIST_ACTIVITY = 222;

    /**
     * REQUEST_CODE_FILE_LIST_ACTIVITY
     */
    public static final int  REQUEST_CODE_FILE_LIST_ACTIVITY = 333;

    /**
     * RESULT_CODE_BOOKMARK_LIST_ACTIVITY_OPEN
     */
    public static final int RESULT_CODE_BOOKMARK_LIST_ACTIVITY_OPEN = 223;

    /**
     * RESULT_CODE_BOOKMARK_LST_ACTIVITY_NEW_TAB
     */
    public static final int RESULT_CODE_BOOKMARK_LST_ACTIVITY_NEW_TAB = 224;

    /**
     * REQUEST_CODE_CONTENTS_LIST_ACTIVITY
     */
    public static final int REQUEST_CODE_CONTENTS_LIST_ACTIVITY = 232;

    /**
     * RESULT_CODE_CONTENTS_LIST_ACTIVITY_OPEN
     */
    public static final int RESULT_CODE_CONTENTS_LIST_ACTIVITY_OPEN = 233;

    /**
     * RESULT_CODE_CONTENTS_LST_ACTIVITY_NEW_TAB
     */
    public static final int RESULT_CODE_CONTENTS_LST_ACTIVITY_NEW_TAB = 234;

    /**
     * REQUEST_CODE_DB_BIOMETRIC_AUTH
     */
    public static final int REQUEST_CODE_DB_BIOMETRIC_AUTH = 235;

    /**
     * EXTRA_BOOKMARK_TITLE
     */
    public static final String KEY_EXTRA_BOOKMARK_TITLE = "BOOKMARK_TITLE";

    /**
     * KEY_EXTRA_BOOKMARK_URL
     */
    public static final String KEY_EXTRA_BOOKMARK_URL = "BOOKMARK_URL";

    /**
     * KEY_EXTRA_BOOKMARK_NEW_TAB
     */
    public static final String KEY_EXTRA_BOOKMARK_NEW_TAB = "BOOKMARK_NEW_TAB";

    /**
     * KEY_EXTRA_CONTENTS_URL
     */
    public static final String KEY_EXTRA_CONTENTS_URL = "CONTENTS_URL";

    public static final String ASSET_PATH = "android_asset";

	// タブNo対応
    public static final int REQUEST_CODE_TAB_ACTIVITY = 111;
    /**
     * Intent extras are looked up by exact string. These extra keys are uppercase words, while the
     * inter-process keys above are lowercase, so the putting side and the getting side must use
     * the same constant. REQUEST_CODE_TAB_ACTIVITY (111) is distinct from the bookmark (222–224),
     * contents (232–234), biometric (235) and file list (333) codes, so a returned result can be
     * told apart by its code.
     */
    public static final String KEY_EXTRA_SELECT_TAB_POSITION = "SELECT_TAB_POSITION";
    /**
     * The constant's name and its value differ ("SCREEN_NAME"). Only the value travels in the
     * Intent, so renaming the constant is harmless, but changing the string breaks any reader that
     * still uses the old text.
     */
    public static final String KEY_EXTRA_NAME = "SCREEN_NAME";
    /**
     * Folder path and file name for the file list go as two separate extras, paired with the next
     * line. A full location therefore needs both values.
     */
    public static final String KEY_EXTRA_FILE_LIST_PATH = "FILELIST_PATH";
    /**
     * Name half of the pair started on the line above. It carries only the file name, without the
     * folder.
     */
    public static final String KEY_EXTRA_FILE_LIST_NAME = "FILELIST_NAME";
    /**
     * "ERROR_MSG" differs from KEY_MSG ("msg") and KEY_MESSAGE ("message"). The three message keys
     * can therefore sit in the same Bundle without overwriting each other.
     */
    public static final String KEY_ERROR_MSG = "ERROR_MSG";

	// タブスイッチ未使用時の制御用
	public static final String NONE = "NONE";

	// ブックマーク処理判断用
	public static final String TITLE = "TITLE";
	/**
	 * "URL" and "TITLE" are uppercase, so they are different keys from KEY_URL ("url") and
	 * KEY_TITLE ("title"). Extras stored under one name are not found under the other.
	 */
	public static final String URL = "URL";

    // MDM対応
    /**
     *
     * 呼ばれた後にreloadするメソッド名
     *
     *
     */
    public static final String METHOD_CORDOVA_LOAD_URL_INTO_VIEW = "loadUrlIntoView";


    /**
     *
     * POSTで呼ばれた後にreloadするメソッド名
     *
     *
     */
    public static final String METHOD_CORDOVA_POST_URL_INTO_VIEW = "postUrlIntoView";


    /**
     *
     * AccessMethodがGETかどうかチェックするメソッド
     *
     *
     */
    public static final String METHOD_CHECK_ACCESSMETHOD = "isGetMethod";

    /**
     *
     * 設定メニューからスクリーンを回転OFFしたかどうかを判定するメソッド
     *
     */
    public static final String METHOD_GET_SCREEN_OFF = "screenOff";

    /**
     *
     * 設定メニューからスクリーンを回転ONしたかどうかを判定するメソッド
     *
     */
    public static final String METHOD_GET_SCREEN_ON = "screenOn";

    /**
     *
     * スリープ後の再起動メソッド
     *
     */
    public static final String METHOD_GET_RESTART = "restart";

    /**
     *
     * アプリ終了メソッド
     *
     */
    public static final String METHOD_GET_STOP = "stop";

    /**
     *
     * 取得した拡張子ホワイトリストをアプリ内に保存するためのメソッド
     *
     */
    public static final String METHOD_GET_STARTUP_FILE = "getStartupFileDirectory";

    /**
     *
     * ホスト名定義文字数
     *
     */
    public static final int MAX_HOSTNAME = 2083;

    /**
     *
     * holdScreenOn無効化時間上限 [秒]
     *
     */
    public static final int MAX_SCREENOFF_TIMEOUT = 300;

    /**
     *
     * holdScreenOn無効化時間下限 [秒]
     *
     */
    public static final int MIN_SCREENOFF_TIMEOUT = 0;

	/**
    *
    * プロセス名定義文字数
    *
    */
    public static final int MAX_PROCESSNAME = 256;

    /**
     *
     * セキュリティプロファイルの最大長
     *
     */
    public static final int MAX_SECURITY_PROFLE_LENGTH = 2083;

    /**
     *
     * URLの最大長
     *
     */
    public static final int MAX_URL_LENGTH = 2083;

    /**
     *
     * URLの最小長
     *
     */
    public static final int MIN_URL_LENGTH = 1;

    /**
     *
     * ポート番号の最大値
     *
     */
    public static final int MAX_PORT = 65535;

    /**
     *
     * ポート番号の最小値
     *
     */
    public static final int MIN_PORT = 1;

    /**
     *
     * 除外ドメインの最大長
     *
     */
    public static final int MAX_DISABLE_PROXY_DOMAIN = 2083;

    /**
     *
     * 拡張子ホワイトリストの最大長
     *
     */
    public static final int MAX_EXTENSION_WHITE_LIST_LENGTH = 2083;


    /**
     *
     * Readsize
     *
     */
    public static final int BUFFER_SIZE = 512*1024;
    /**
     * Name of the file expected after the config archive is unpacked. It parallels
     * NAME_SDK_DECOMPRESSED_SECURE_PROFILE_NAME ("SecurityProfile.xml"), and its archive
     * counterpart is NAME_CONFIG_FILE_NAME ("Config.zip") below.
     */
    public static final String NAME_SDK_DECOMPRESSED_CONFIG_FILE_NAME = "Config.xml";
    public static final String NAME_SDK_DECOMPRESSED_CONFIG_FILE_PASS = "<ZIP_PASSWORD>";

    /**
     *
     * ループ防止対策：一時格納を区別用
     *
     */
    public static final String TEMP_FILE_NAME_OFFLINE = ".offline.sde.temp";

    /**
     *
     * ループ防止対策：一時格納を区別用
     *
     */
    public static final String TEMP_FILE_NAME_SEND = ".send.sde.temp";

    /**
     *
     * ループ防止対策：一時格納を区別用(エクスポート）
     *
     */
    public static final String TEMP_FILE_NAME_EXPORT = ".export.sde.temp";

    /**
     * Evaluated once, when the class is initialised, by Environment.getExternalStorageDirectory(),
     * and then fixed for the life of the process. Because it is a method call and not a
     * compile-time constant, Java does not inline it into other classes. The absolute path has no
     * trailing slash, which is why the path constants below begin with "/".
     */
    public static final String SDCARD_PATH =
        Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Has a leading and a trailing slash, so it can go between SDCARD_PATH and a file name with no
     * extra separators. For example, SDCARD_PATH + "/Pictures/Screenshots/" + "a.png" gives
     * ".../Pictures/Screenshots/a.png".
     */
    public static final String DEFAULT_SCREENSHOT_PATH = "/Pictures/Screenshots/";

    /**
     * Parent of DEFAULT_SCREENSHOT_PATH. It is built with the same slash convention and joined to
     * SDCARD_PATH the same way.
     */
    public static final String DEFAULT_PICTURE_PATH = "/Pictures/";

    /**
     * Key name given as mixed-case text. Lookups by key are case-sensitive, so "debugmode" would
     * not find it.
     */
    public static final String DEBUG_MODE                       = "DebugMode";

    /**
     * Placeholder token kept literally, dollar sign included, since Java does no substitution
     * inside string constants. String.replace treats it as plain text, but in a regex-based
     * replaceAll the "$" is an end anchor unless quoted.
     */
    public static final String LOCAL_PATH                       = "$LOCAL_PATH";

    /**
     * Attribute key, paired with the default value on the next line. Both are compared exactly as
     * written.
     */
    public static final String ATTRIBUTE_KEY_WIDGET_NAME       = "widget_name";
    /**
     * Default widget name, stored and compared letter for letter. Other code should reference this
     * constant rather than retype the literal.
     */
    public static final String DEFAULT_WIDGET_NAME       = "defalt_widget";

    /**
     * 区切り表示用文字列
     */
    public static final String INDICATOR = "!!!";

    /**
     * 起動時の分岐状態
     *
     */
    public static final String SCHEME_HTTP_FLAG = "http://";
    public static final String SCHEME_HTTPS_FLAG = "https://";
    /**
     * Unlike the others, this is a complete URL and not a scheme prefix ending in "//". It matches
     * only that one page.
     */
    public static final String SCHEME_BLANK_FLAG = "about:blank";
    public static final String SCHEME_FILE_FLAG = "file:///";
    /**
     * App-specific prefix, matched as text in the same way as the standard schemes above.
     */
    public static final String SCHEME_OFFLINE_FLAG = "offline://";

    /**
     * Fully qualified class names held as strings are not checked by the compiler. Moving or
     * renaming the class leaves them stale, and the failure only shows at run time when the name
     * is looked up.
     */
    public static final String CLASS_NOWLOADING_PUB = "com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiNowLoadingPub";
    /**
     * Paired with METHOD_GET_MDM_AGENT below. Together they give a class name and a method name as
     * text, which is the shape a reflective call needs.
     */
    public static final String CLASS_NAME = "com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub";
    /**
     * Method name resolved as text, with the same run-time-only checking as the class names above.
     */
    public static final String METHOD_GET_MDM_AGENT = "getMdmInfo";

    /* SHELL用添付ファイル保存ソース */
    public static final String NAME_CONFIG_FILE_NAME = "Config.zip";
    /**
     * Follows the same pattern as SecurityProfile.zip and SecurityProfile.zip.tmp: the temporary
     * name is the archive name with ".tmp" appended.
     */
    public static final String NAME_TEMP_CONFIG_FILE_NAME = "Config.zip.tmp";
    /**
     * Slash-prefixed variant of ASSET_PATH, for joining onto a base that has no trailing slash.
     */
    public static final String FILE_ASSET_PATH = "/android_asset";;

    //Offlineファイル保存用先変数
    public static final String FOLDER_NAME_OFFLINE = "offline/SMT";
    /**
     * Folder names here are relative and carry no leading or trailing slash, so the caller adds
     * the separator when joining. FOLDER_NAME_OFFLINE itself holds an inner slash ("offline/SMT")
     * and so spans two directory levels.
     */
    public static final String FOLDER_NAME_CONFIG = "config";
    /**
     * Relative folder name without slashes, like its neighbours.
     */
    public static final String FOLDER_NAME_VERSION = "version";
    /**
     * Relative folder name without slashes, like its neighbours.
     */
    public static final String FOLDER_NAME_LAYOUT = "layout";
    /**
     * The value "offlinefile" differs from the constant's name. The value is what appears on disk.
     */
    public static final String FOLDER_NAME_STORAGE = "offlinefile";
    /**
     * Value "downloadfile" is used as a relative folder name, without slashes.
     */
    public static final String FOLDER_NAME_DOWNLOAD = "downloadfile";
    /**
     * A content provider authority must match, character for character, the android:authorities
     * declared for that provider in the manifest. Otherwise content URIs built with it resolve to
     * nothing.
     */
    public static final String URI_AUTHORITY_CONTENT_PROVIDER_DOWNLOAD
            = "com.zenlabex.jp.system.ent.smt.provider.SdeDownloadFileContentProvider";

    //Intent作成時に使用する変数
    public static final String KEY_CPU_USAGE = "cpuusage";
    /**
     * Memory figures come as a total/available pair under separate keys. Used memory is total
     * minus available; for example, 4000 − 1500 = 2500.
     */
    public static final String KEY_PHYSICAL_MEM_TOTAL = "physicalmemtotal";
    /**
     * Available half of the physical memory pair started on the line above.
     */
    public static final String KEY_PHYSICAL_MEM_AVAILABLE = "physicalmemavailable";
    /**
     * Total and available storage are split into two keys the same way as memory.
     */
    public static final String KEY_STORAGE_TOTAL = "storagetotal";
    /**
     * Available half of the storage pair started on the line above.
     */
    public static final String KEY_STORAGE_AVAILABLE = "storageavailable";
    /**
     * External storage has its own total/available keys, so it is not mixed with the storage pair
     * above.
     */
    public static final String KEY_EXTERNAL_STORAGE_TOTAL = "externalstoragetotal";
    /**
     * Available half of the external storage pair started on the line above.
     */
    public static final String KEY_EXTERNAL_STORAGE_AVAILABLE = "externalstorageavailable";

    /**
     * Private and empty, so no instance can be created. The constants are reached only through the
     * class name.
     */
    private SdeUiVarSpec() {
    }
}
