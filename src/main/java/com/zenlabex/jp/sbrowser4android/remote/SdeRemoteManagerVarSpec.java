/*
 * Holds constants shared by the remote-management code: endpoint pieces, request parameter names
 * and values, JSON response keys, dialog tags, file and folder names, and input length limits.
 * Every member is public static final, so the class keeps no state and needs no instance.
 * SdeRemoteManagerFileManager reads UPDATE_APK_NAME for both the private source file and the
 * public copy, UPDATE_APK_TMPDIR for the public folder before Android 10, and APK_MIME_TYPE for
 * the MediaStore entry.
 */
package com.zenlabex.jp.sbrowser4android.remote;

/**
 * URL_DOMAIN carries a path segment after the host, and each PATH_ constant starts with a slash.
 * The mode codes are the Strings "0" to "2", while the assort codes are the boxed Integers 1 and
 * 2. The string "token" serves both as PARAM_TOKEN and as JSON_KEY_TOKEN, the activation key,
 * password and user ID limits are each 31, and UPDATE_APK_TMPDIR begins with a dot.
 */
public class SdeRemoteManagerVarSpec {

    /**
     * Two boolean switches declared in one statement, both constant false; as compile-time
     * constants their value is inlined into any class that reads them, so changing them requires
     * recompiling those classes.
     */
    public static final boolean IS_REMOTE_MANAGEMENT = false,
            IS_REMOTE_MANAGEMENT_PUSH = false;

    /** URLスキーム */
    public static final String URL_SCHEME = "https";

    /** ドメイン */
    public static final String URL_DOMAIN = "remote-manager.example/RemoteManage";

    /** バージョンチェックパス */
    public static final String PATH_VERSION_CHECK = "/GetVersion";

    /** ファイルダウンロードパス */
    public static final String PATH_FILE_DOWNLOAD = "/GetFile";

    /** ログアップロードパス */
    public static final String PATH_FILE_UPLOAD_LOG = "/UpLog";

    /** プッシュ配信ログインパス */
    public static final String PATH_PUSH_LOGIN = "/AppManage/PushLogin";

    /** プッシュ配信パス */
    public static final String PATH_PUSH = "/SdePushServer/Push";

    // リモート管理 API Parameter設定値--------------------------------------------------------
    /** ユーザID */
    public static final String PARAM_USERID = "userId";

    /** パスワード */
    public static final String PARAM_PW = "pw";

    /** メールアドレス */
    public static final String PARAM_MAILADDRESS = "mail";

    /** トークン */
    public static final String PARAM_TOKEN = "token";

    /** 有効化キー */
    public static final String PARAM_ACTIVATE_KEY = "activateKey";

    /** OS名 */
    public static final String PARAM_OS_NAME = "osName";

    /** OS名パラメータ値 Android */
    public static final String PARAM_VALUE_OS_NAME = "Android";

    /** 拡張子 */
    public static final String PARAM_EXT = "ext";

    /** 拡張子パラメータ値 apk */
    public static final String PARAM_VALUE_EXT = "apk";

    /** コンテンツID */
    public static final String PARAM_CONTENTSID = "contentsId";

    /** デバイスID */
    public static final String PARAM_DEVICE_ID = "deviceId";

    /** モード */
    public static final String PARAM_MODE = "mode";

    /** パラメータ値 アプリ */
    public static final String PARAM_VALUE_MODE_APK = "0";

    /** パラメータ値 プロファイル */
    public static final String PARAM_VALUE_MODE_PROFILE = "1";

    /** パラメータ値 コンテンツ */
    public static final String PARAM_VALUE_MODE_CONTENT = "2";

    /** アプリケーション区分-コンテンツ */
    public static final Integer PARAM_VALUE_ASSORT_CONTENT = 1;

    /** アプリケーション区分-共通 */
    public static final Integer PARAM_VALUE_ASSORT_COMMON = 2;

    // JSON JSONキー設定値----------------------------------------------------------------------------------
    /** 結果 */
    public static final String JSON_KEY_RESULT = "result";

    /** ステータス */
    public static final String JSON_KEY_STATUS = "status";

    /** データ */
    public static final String JSON_KEY_DATA = "data";

    /** APIエラーコード */
    public static final String JSON_KEY_ERR_CODE = "errCd";

    /** アプリバージョン */
    public static final String JSON_KEY_APP_VERSION = "appVer";

    /** コンテンツ */
    public static final String JSON_KEY_CONTENTS = "contents";

    /** プロファイルバージョン */
    public static final String JSON_KEY_PROFILE_VERSION = "profileVer";

    /** セッションID */
    public static final String JSON_KEY_SESSION_ID = "sessionId";

    /** トークン */
    public static final String JSON_KEY_TOKEN = "token";

    /** コンテンツID */
    public static final String JSON_KEY_CONTENTS_ID = "id";

    /** コンテンツバージョン */
    public static final String JSON_KEY_CONTENTS_VER = "ver";

    /** コンテンツ用途 */
    public static final String JSON_KEY_CONTENTS_ASSORT = "assort";

    /** 暗号鍵 */
    public static final String JSON_KEY_SECRET_KEY = "secretKey";

    /** API戻り値 ステータス fail */
    public static final String API_RESPONSE_STATUS_FAIL = "fail";

    /** バージョンチェック ダイアログタグ */
    public static final String DIALOG_TAG_VERSION_CHECK = "version_check";

    /** 更新開始確認 ダイアログタグ */
    public static final String DIALOG_TAG_UPDATE_START = "update";

    /** アクティベート ダイアログタグ */
    public static final String DIALOG_TAG_ACTIVATE = "activate";

    /** 認証エラー ダイアログタグ */
    public static final String DIALOG_TAG_AUTH = "auth";

    /** ログアップロード確認 ダイアログタグ */
    public static final String DIALOG_TAG_LOG_UPLOAD = "upload";

    /** 有効化登録完了 ダイアログタグ */
    public static final String DIALOG_TAG_ACTIVATE_SUCCESS = "success";

    /** 終了確認 ダイアログタグ */
    public static final String DIALOG_TAG_FINISH = "finish";

    /** UUIDファイル名 */
    public static final String UUID_FILE_NAME = "uuid.pref";

    /**
     * 有効化キー 最大値
     */
    public static final int ACTIVATE_KEY_MAX_LENGTH = 31;

    /**
     * パスワード 最大値
     */
    public static final int PASSWORD_MAX_LENGTH = 31;

    /**
     * ユーザID 最大値
     */
    public static final int USER_ID_MAX_LENGTH = 31;

    /** apkファイル名 */
    public static final String UPDATE_APK_NAME = "update.apk";

    /** apk共有ダウンロードディレクトリ */
    public static final String UPDATE_APK_TMPDIR = ".SecureBrowser";

    /** apk mime-type */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** 共通ディレクトリ名 */
    public static final String CMN_DIR_NAME = "common";

    /** activateファイル名 */
    public static final String ACTIVATE_TIME_FILE_NAME = "act.pref";

}
