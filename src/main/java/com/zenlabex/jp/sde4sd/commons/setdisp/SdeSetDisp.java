/*
 * Applies screen brightness, keep-screen-on and orientation settings requested from JavaScript to
 * the host Activity's window, then reports the outcome to a JavaScript callback. setdisp reads the
 * callback name and a JSON string, then applies the three settings in that order. If any step
 * throws, it restores the values it captured beforehand. notifyResult wraps the status string in a
 * call expression and passes it to sdeCallBackJavaScript. The callback name and input are kept in
 * static fields, so they are shared by every instance and overwritten by each call.
 */
package com.zenlabex.jp.sde4sd.commons.setdisp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import org.json.JSONObject;

import java.util.regex.Pattern;

//******************************************************************************************************************************
//  SdeSetDisp.java
//
//  カスタムプラグイン
//  端末の輝度、スリープ設定、画面の回転を設定するプラグイン
//
//
//******************************************************************************************************************************


public class SdeSetDisp extends SdeCmnIFBase
{

    /* ログ用TAG */
    private static final String TAG = "SdeSetDisp";
    /**
     * Status strings sent to the callback: RESULT_SUCCESS after all three settings are applied,
     * and RESULT_FAILED after a rollback.
     */
    public static final String RESULT_FAILED = "status.NG";
    public static final String RESULT_SUCCESS = "status.OK";
    /* 関数名のパターン */
    private static final Pattern patternCallbackName = Pattern.compile("\\A[A-Za-z_$]+[0-9A-Za-z_$]*\\z");
    /* JavaScriptへとコールバックするとき、必要となる。 */
    private static String sCallBack;

    /* 上位層から下位層への引数 */
    private static String mInparam;
    /**
     * Holds the last status and is not reset at the start of setdisp; when no callback is given,
     * the stale value reaches notifyResult, which then sends nothing.
     */
    private String mResult = null;

    /**
     * 設定値を設定する。<br>
     *
     * @param param
     *            上位層から渡される引数を格納している
     */
    public void setdisp(SdeCmnIFParam param) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        sCallBack = param.getStringParam("callback");
        // 輝度、スリープ状態、画面の向き
        mInparam = param.getStringParam("inparam");
        // Without a callback, no setting is touched and no result is sent.
        if (sCallBack != null) {
            Activity activity = (Activity) sdeGetContext();
            WindowManager.LayoutParams l = activity.getWindow().getAttributes();

            // The brightness is copied into a local before l changes, because l is the same
            // attributes object that the try block mutates and writes back; okSleep keeps the
            // whole flag word for the FLAG_KEEP_SCREEN_ON test in the rollback.
            final float okLuminance = l.screenBrightness;
            final int okSleep = activity.getWindow().getAttributes().flags;
            int okRotate = activity.getRequestedOrientation();

            String luminance = "null";
            String sleep = "null";
            String rotate = "null";


            // A missing key, or a luminance that Float.parseFloat rejects, throws into the catch,
            // which undoes whatever was already applied. A sleep or rotation value other than "ON"
            // or "OFF" leaves that setting unchanged and still counts as success.
            try {
                JSONObject jsonObject = new JSONObject(mInparam);

                // 輝度を設定する。
                luminance = jsonObject.getString("luminance");
                l.screenBrightness = Float.parseFloat(luminance);
                activity.getWindow().setAttributes(l);
                // sleepを設定する。
                sleep = jsonObject.getString("sleep");

                if (sleep.equals("ON")) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                } else if (sleep.equals("OFF")) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // 画面の向きを設定する。
                rotate = jsonObject.getString("rotation");
                if (rotate.equals("ON")) {
                    // "ON" locks portrait; "OFF" returns orientation to the system through
                    // UNSPECIFIED.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                } else if (rotate.equals("OFF")) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                mResult = RESULT_SUCCESS;

            } catch (Exception e) {
                mResult = RESULT_FAILED;

                // 設定に失敗した場合は保持していた値に戻す
                // 輝度
                l.screenBrightness = okLuminance;
                activity.getWindow().setAttributes(l);
                // sleep
                if ((okSleep & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // 画面の向き
                activity.setRequestedOrientation(okRotate);
            }
        }
        notifyResult(mResult);
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }


    /**
     * JavaScriptへ結果の通知を行う
     *
     * @param result
     *            結果
     */
    private void notifyResult(String result) {
        SdeCmnLogTrace.d(TAG, "notifyResult#IN (" + result + ")");

        // The whole name must be an identifier such as onDone or $cb1, otherwise no script runs;
        // with success the script is onDone({'status':'status.OK'}).
        if (sCallBack != null && patternCallbackName.matcher(sCallBack).find()) {
            StringBuilder buf = new StringBuilder();
            buf.append(sCallBack);
            buf.append("(");
            buf.append("{");
            buf.append("'");
            buf.append("status");
            buf.append("'");
            buf.append(":");
            buf.append("'");
            buf.append(result);
            buf.append("'");
            buf.append("}");
            buf.append(")");
            sdeCallBackJavaScript(buf.toString());
        }

        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }
}
