package com.zenlabex.jp.sbrowser4android.common;

/*------------------------------------------
 * ログトレース関連の情報管理クラス
 *------------------------------------------
 */
public class SdeCmnLogMessageNo {

    /**
     * Holder for logging constants in nested classes. It has no state of its own.
     */
    public SdeCmnLogMessageNo() {
    }
    /*--------------------------------------
     * 処理用パラメータ用定数
     *--------------------------------------*/

    // 値 : 処理プロセスID
    public class SdeCmnLoggerPid {
        // 値 : プロセスID - OS
        public static final int PID_OS                      = 0;
        public static final int PID_UI                      = 11;       // UI
        public static final int PID_UI_WIDGET               = 10;       // UIウィジェット
        // 値 : プロセスID - 各モジュールのクライアント処理
        public static final int PID_SYSCALL                 = 12;
        // 値 : プロセスID - 各モジュールの画面イベント処理
        public static final int PID_UI_SCREEN               = 13;
        // 値 : プロセスID - UI連携
        public static final int PID_UI_COOP                 = 14;
        // 値 : プロセスID - ローカルDB
        public static final int PID_DATA                    = 15;
        // 値 : プロセスID - デバイス
        public static final int PID_DEVICE                  = 16;
        // 値 : プロセスID - ログインSysCall
        public static final int PID_SYSCALL_POSTLOGIN       = 17;
        // 値 : プロセスID - WebViewイベント監視部
        public static final int PID_UI_WEBVIEW              = 18;
        // 値 : プロセスID - オフライン処理部
        public static final int PID_OFFLINE                 = 19;
        // 値 : プロセスID - データ通信部
        public static final int PID_COMM                    = 20;           // データ通信部
        // 値 : プロセスID - 外部システム連携（Syscallも含む）
        public static final int PID_SYSAPI                  = 21;
        // 値 : プロセスID - ローカル言語
        public static final int PID_LOCAL_LANGUAGE          = 22;
        // 値 : プロセスID - MDM
        public static final int PID_MDM                     = 23;
        // 値 : プロセスID - ACO処理部
        public static final int PID_ACO                     = 24;
        // 値 : プロセスID - I/F処理部
        public static final int PID_IF                      = 25;
        // 値 : プロセスID - 機種連携処理部
        public static final int PID_MACHINE_CONNECT         = 26;
        // 値 : プロセスID - 拡張ポイント
        public static final int PID_EXTEND_POINT            = 27;
        // 値 : プロセスID - タイムアウト処理
        public static final int PID_TIMEOUT                 = 28;
        // 値 : プロセスID - バーコード
        public static final int PID_BARCODE                 = 29;
        // 値 : プロセスID - iFrame
        public static final int PID_IFRAME                  = 30;
        // 値 : プロセスID - その他
        public static final int PID_OTHER                   = 999;
        // 値 : プロセスID - ログアウト
        public static final int PID_LOGOUT                  = 99;
    }
    //ここからコントロール変数
    // 値 : ログ出力レベル
    class SdeCmnLogManagerLevel {
        // 値 : ログ出力レベル - OFF
        public static final int NONE         = 0;
        // 値 : ログ出力レベル - DEBUG
        public static final int DEBUG        = 1;
        // 値 : ログ出力レベル - INFO
        public static final int INFO         = 2;
        // 値 : ログ出力レベル - WARN
        public static final int WARN         = 3;
        // 値 : ログ出力レベル - ERROR
        public static final int ERROR        = 4;
        // 値 : ログ出力レベル - FATAL
        public static final int FATAL        = 5;
    }
    // 値 : ログ出力タイプ
    class SdeCmnLogType {
        // None
        public static final int NONE         = 0;
        // 値 : ログ出力タイプ - ネイティブ
        public static final int NATIVE       = 1;
        // 値 : ログ出力タイプ - アプリトレース
        public static final int APP          = 2;
    }
    // 値 : エラーコード(ログ関連)
    class SdeCmnLogManagerState {
        // 値 : None
        public static final int NONE                = 0;
        // 値 : エラーコード(ログ関連) - Default-Logoutter Config Not Exist
        public static final int LOGCONF_NOT_EXIST   = 990001;
        // 値 : エラーコード(ログ関連) - Logoutter Config Illegal
        public static final int LOGCONF_ILLEGAL     = 990002;
        // 値 : エラーコード(ログ関連) - Logfile Access Failed
        public static final int LOGFILE_ACCESS_FAIL = 990003;
        // 値 : エラーコード(ログ関連) - Disk Full
        public static final int DISKFULL            = 990004;
        // 値 : エラーコード(ログ関連) - Log Send to Server Failed
        public static final int SEND_FAIL            = 990005;
        // 値 : エラーコード(ログ関連) - Log Export Failed
        public static final int EXPORT_FAIL          = 990006;
        // 値 : エラーコード(ログ関連) - OTHER
        public static final int ERROR_OTHER         = 999999;
    }
    // ここまでコントロール変数

    // 値 : Javascript向けの戻り値コード
    class LogJsRtnCode {
        public static final int JS_RTN_RESULT_SUCCESS = 0;
        public static final int JS_RTN_RESULT_ERR_ILLEGAL_LOGFILE = 1;
        public static final int JS_RTN_RESULT_ERR_SEND = 2;
        public static final int JS_RTN_RESULT_ERR_EXPORT = 3;
        public static final int JS_RTN_RESULT_ERR_OTHER = 99;
    }
}
