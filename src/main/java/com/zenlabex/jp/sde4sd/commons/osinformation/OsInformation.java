/*
 * Reports the OS name and release to script. getOsInformation stores the "callback" parameter in a
 * static field, wraps "Android" and Build.VERSION.RELEASE in an OsInformationJson, serializes it
 * with Gson and calls notifyResult. notifyResult reads that static field, so the callback name
 * must be set before it runs.
 */
package com.zenlabex.jp.sde4sd.commons.osinformation;

import android.os.Build;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * 端末情報、OS情報を取得するクラス
 */

public class OsInformation extends SdeCmnIFBase {

    private static final String TAG = "OsInformation";
    /**
     * Static, so it is shared by all instances; a later call replaces the callback name used by
     * notifyResult.
     */
    private static String sCallBack;

    public static final String RESULT_SUCCESS = "status.OK";
    public static final String RESULT_FAILED = "status.NG";

    /**
     * OS情報取得処理
     * @param param 引数
     * @return 処理結果
     */
    public boolean getOsInformation(final SdeCmnIFParam param) {

        SdeCmnLogTrace.d(TAG, "getOsInformation in");
        boolean ret = false;

        // コールバック関数を取得
        sCallBack = param.getStringParam("callback");

        // Without a callback name nothing is sent and false is returned.
        if (sCallBack != null) {
          OsInformationJson json = new OsInformationJson("Android", Build.VERSION.RELEASE);
          notifyResult(RESULT_SUCCESS,new Gson().toJson(json));
          ret = true;
        } else {
            ret = false;
        }

        return ret;
    }


    /**
     * 処理結果通知
     * @param result 結果文字列
     * @param message 結果詳細
     */
    private void notifyResult(String result, String message) {
        SdeCmnLogTrace.d(TAG, result + " : " + message);
        if (message != null) {
            // Produces a call such as
            // cb({'status':'status.OK'},'{"os_info":"Android","os_ver":"..."}'), with the message
            // placed inside single quotes.
            sdeCallBackJavaScript(sCallBack + "({'status':'" + result + "'},'" + message + "')");

        } else {
            // A null message always reports status.NG, whatever result was passed.
            sdeCallBackJavaScript(sCallBack +
                    "({'status':'" + RESULT_FAILED + "'})");

        }
        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }
}
