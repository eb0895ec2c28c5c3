/*
 * Starts a camera capture for a web page and reports the outcome to the page's JavaScript
 * callback. capture stores the callback name in a static field and registers a receiver on the
 * application context for the result, cancel, error and all-end broadcasts. It then starts
 * CameraAppProxyActivity with the facing and viewfinder options. On the first matching broadcast
 * the receiver unregisters itself, reads the image from SdeDataApplication on a result, and calls
 * notifyResult, which writes callback(status, data) as JSON script. The stored image is cleared
 * after every matched broadcast.
 */
package com.zenlabex.jp.sde4sd.commons.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeCameraImageData;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;

import java.util.HashMap;

/**
 * セキュアカメラを起動するプラグインです.<br>
 * CameraAppProxyActivity(カメラ権限確認) → SdeCamera2Activity で撮影し、
 * 撮影した画像(Base64)とそのサイズを返す。
 */
public class SdeSecureCamera extends SdeCmnIFBase {
    private static final String TAG = "SdeSecureCamera";

    /** 撮影完了(画像は SdeDataApplication.getImageData() に格納済み) */
    public static final String ACTION_SDECAMERA_RESULT = "ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_RESULT";
    /** 撮影キャンセル */
    public static final String ACTION_SDECAMERA_CANCEL = "ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_CANCEL";
    /** カメラ起動エラー(権限なし等) */
    public static final String ACTION_SDECAMERA_ERROR = "ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_ERROR";

    /**
     * Values placed under the "status" key of the first JSON argument given to the callback. A
     * cancel also reports RESULT_SUCCESS.
     */
    private static final String RESULT_SUCCESS = "status.OK";
    private static final String RESULT_FAILED = "status.NG";

    /** カメラから結果を受け取るための resultReceiver */
    private static SdeCameraResultReceiver sReceiver = null;
    /** コールバック関数(HTML5) */
    private static String sCallBack;

    /**
     * コンストラクタ
     */
    public SdeSecureCamera() {
        super();
    }

    /**
     * セキュアカメラ起動
     *
     * @param param SdeCmnIFParam 起動パラメータ
     * <ul>
     * <li>callback　…　コールバック関数 </li>
     * <li>facing　…　使用するカメラ(back / front)</li>
     * <li>viewfinderimage　…　ビューファインダー画像</li>
     * </ul>
     * @return true:起動した false:コールバック未指定
     */
    public boolean capture(SdeCmnIFParam param) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        boolean ret = false;
        // The callback name is static, so a later capture from any instance overwrites it.
        // notifyResult uses whichever value is current when the broadcast arrives.
        sCallBack = param.getStringParam("callback");
        String facing = param.getStringParam("facing");
        String viewFinderImage = param.getStringParam("viewfinderimage");

        // With no callback nothing is registered or started and false is returned, since there
        // would be nowhere to deliver a result.
        if (sCallBack != null) {
            Context context = sdeGetContext();

            // The receiver is registered before the proxy starts so that no result is missed.
            // One left by a capture that ended with no result (camera refused) goes first; the
            // application holds them, as the next capture may come from another activity.
            if (sReceiver != null) {
                context.getApplicationContext().unregisterReceiver(sReceiver);
            }
            // A fresh receiver for each capture, so the static field always refers to the one
            // currently registered.
            sReceiver = new SdeCameraResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SDECAMERA_RESULT);
            filter.addAction(ACTION_SDECAMERA_CANCEL);
            filter.addAction(ACTION_SDECAMERA_ERROR);
            // 全タブを閉じるイベントを受け付ける
            filter.addAction(CameraAppProxyActivity.ALLEND);
            // The export flag argument exists from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED keeps
            // broadcasts sent by other apps from reaching this receiver. Older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(sReceiver, filter);
            }

            Intent intent = new Intent(context, CameraAppProxyActivity.class);
            intent.putExtra("facing", facing);
            intent.putExtra("viewfinderimage", viewFinderImage);
            // A true return only means the proxy was launched. The capture outcome arrives later
            // through the receiver.
            context.startActivity(intent);
            ret = true;
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return ret;
    }

    /**
     * カメラから結果を受け取るための inner class
     */
    public class SdeCameraResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SdeCmnLogTrace.d(TAG, "SdeCameraResultReceiver:onReceive#IN");
            // A null intent gives a null action, which matches none of the four actions, so the
            // receiver stays registered and nothing is reported.
            String action = (intent != null) ? intent.getAction() : null;
            if (ACTION_SDECAMERA_RESULT.equals(action)
                    || ACTION_SDECAMERA_CANCEL.equals(action)
                    || ACTION_SDECAMERA_ERROR.equals(action)
                    || CameraAppProxyActivity.ALLEND.equals(action)) {
                // One registration yields at most one result.
                if (sReceiver != null) {
                    // Clearing the static field as well tells the next capture there is nothing
                    // left to unregister. A later ALLEND after a result therefore no longer
                    // reaches this receiver.
                    context.unregisterReceiver(sReceiver);
                    sReceiver = null;
                }
                if (ACTION_SDECAMERA_RESULT.equals(action)) {
                    // A null image turns a result broadcast into status.NG with the error string
                    // and an empty 0x0 data map.
                    SdeCameraImageData imageData = SdeDataApplication.getImageData();
                    if (imageData != null) {
                        // Width and height go out as strings. For example, a 640x480 image gives
                        // width "640" and height "480" next to the Base64 text under "image".
                        notifyResult(getStatusHashMap(RESULT_SUCCESS, ""),
                                getDataHashMap(imageData.base64Data,
                                        String.valueOf(imageData.width), String.valueOf(imageData.height)));
                    } else {
                        notifyResult(getStatusHashMap(RESULT_FAILED,
                                        context.getResources().getString(R.string.result_msg_error)),
                                getDataHashMap("", "0", "0"));
                    }
                } else if (ACTION_SDECAMERA_CANCEL.equals(action)) {
                    // A cancel counts as success with an empty image, as in the signature dialog.
                    notifyResult(getStatusHashMap(RESULT_SUCCESS, ""), getDataHashMap("", "0", "0"));
                } else if (ACTION_SDECAMERA_ERROR.equals(action)) {
                    // ALLEND matches none of these branches: the receiver is unregistered and the
                    // image cleared, but the page gets no callback.
                    notifyResult(getStatusHashMap(RESULT_FAILED,
                                    context.getResources().getString(R.string.result_msg_error)),
                            getDataHashMap("", "0", "0"));
                }
                // 撮影画像を破棄する
                SdeDataApplication.clearImageData();
            }
            SdeCmnLogTrace.d(TAG, "SdeCameraResultReceiver:onReceive#OUT");
        }
    }

    /**
     * 終了結果と画像を通知する
     *
     * @param result ステータス(status, errormsg)
     * @param data 戻り値(image, width, height)
     */
    private void notifyResult(HashMap<String, String> result, HashMap<String, String> data) {
        // Builds a script such as
        // cb({"status":"status.OK","errormsg":""},{"image":"","width":"0","height":"0"}) for a
        // cancel. When no callback is stored, nothing is sent.
        SdeCmnLogTrace.d(TAG, "notifyResult#IN " + result.get("status"));
        if (sCallBack != null) {
            Gson gson = new Gson();
            StringBuilder buf = new StringBuilder();
            // The callback name is inserted as is, so the page must pass an expression that can be
            // called with two object arguments.
            buf.append(sCallBack)
                    .append("(")
                    .append(gson.toJson(result))
                    .append(",")
                    .append(gson.toJson(data))
                    .append(")");
            sdeCallBackJavaScript(buf.toString());
        }
        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }

    /**
     * ステータスハッシュ取得
     *
     * @param status ステータス
     * @param error エラーメッセージ
     * @return ハッシュマップ
     */
    private HashMap<String, String> getStatusHashMap(String status, String error) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", status);
        // errormsg is empty on success, so both keys are present in every status object.
        map.put("errormsg", error);
        return map;
    }

    /**
     * データハッシュ取得
     *
     * @param image イメージ(Base64)
     * @param width 幅
     * @param height 高さ
     * @return ハッシュマップ
     */
    private HashMap<String, String> getDataHashMap(String image, String width, String height) {
        // All three values are strings, so the page receives width and height as JSON strings, not
        // numbers.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("image", image);
        map.put("width", width);
        map.put("height", height);
        return map;
    }
}
