/*
 * Validates size, stroke and colour parameters from JavaScript, opens SdeSignatureDialogActivity
 * sized to fit the content area, and passes the dialog's broadcast result back to a JavaScript
 * callback. signature registers a SignatureDialogResultReceiver first. It then checks width,
 * height, strokecolor, strokewidth and bgcolor in that order, stops at the first invalid one, and
 * reports it at once with status.NG and an empty image. When all pass, it converts dip to pixels,
 * caps the sizes and starts the activity; otherwise it unregisters the receiver. The receiver
 * handles one result or an all_end broadcast, then unregisters itself. The callback name and
 * receiver are static, so a later call replaces an earlier call's.
 */
package com.zenlabex.jp.sde4sd.commons.signaturedialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 署名機能。 署名ダイアログを表示して画像と画像サイズを返す。<br>
 *
 */
public class SdeSignatureDialog extends SdeCmnIFBase {
    /** コールバック関数(HTML5) */
    private static String sCallBack = null;

    /** ログ出力タグ定数(シグネチャダイアログ) */
    private static final String LOG_TAG = "SdeSignatureDialog";

    /** 結果受取ブロードキャスト(署名ダイアログのAcitivtyから) */
    public static final String ACTION_SIGNATURE_DIALOG_RESULT = "com.zenlabex.jp.sde4sd.commons.signature.SdeSignatureDialogActivity.ACTION_SIGNATURE_DIALOG_RESULT";

    /** ダイアログでの結果通知ブロードキャストレシーバ */
    private static SignatureDialogResultReceiver sReceiver;
    /** ブロードキャストIntentフィルタ */
    private IntentFilter mIntentFilter;
    // 整数のパターン（+記号は付かない）
    private static final Pattern patternNumber = Pattern.compile("\\A[-]?[0-9]+\\z");
    // 色のパターン（#も0xも付かない6桁の16進数）
    private static final Pattern patternColor = Pattern.compile("\\A[0-9A-Fa-f]{6}\\z");
    // 関数名のパターン
    private static final Pattern patternCallbackName = Pattern.compile("\\A[A-Za-z_$]+[0-9A-Za-z_$]*\\z");
    // 線の色(引数：strokecolorの省略時)
    private static final String PEN_COLOR_DEFAULT = "000000";
    // 線の太さ
    private static final int PEN_THICKNESS_DEFAULT = 2;
    // 背景色(引数：backgroundcolorの省略時)
    private static final String BACKGROUND_COLOR_DEFAULT = "ffffff";


    /**
     * <p>
     * コンストラクタ<br>
     *
     */
    public SdeSignatureDialog() {
        super();
    }

    /**
     * <p>
     * 署名ダイアログの起動。<br>
     * 起動するとjs側に結果を返す。
     *
     * @param param
     * @return true:成功 false:失敗
     */
    public boolean signature(SdeCmnIFParam param) {
        SdeSignatureDialogLog.d(LOG_TAG, "signature#IN");
        Context context = sdeGetContext();

        // コールバック関数を取得。
        sCallBack = param.getStringParam("callback");

        // 以前のレシーバが残っていれば解除する。
        if (sReceiver != null) {
            // A receiver left by an earlier call whose dialog has not yet reported is dropped, so
            // only the newest call gets a result; IllegalArgumentException means it was not
            // registered with this context and is ignored.
            try {
                context.unregisterReceiver(sReceiver);
            } catch (IllegalArgumentException e) {
                // not registered with this context
            }
            sReceiver = null;
        }
        // 結果を受け取るためのレシーバを作成。
        sReceiver = new SignatureDialogResultReceiver();
        // The filter is rebuilt on every call and listens for both the dialog's result action and
        // the all_end broadcast.
        mIntentFilter = new IntentFilter();
        // ダイアログからの結果通知
        mIntentFilter.addAction(ACTION_SIGNATURE_DIALOG_RESULT);
        // 全タブを閉じるイベントを受け付ける
        mIntentFilter.addAction("com.zenlabex.jp.sbrowser4android.all_end");

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // The receiver is registered before the parameter checks below. If one fails and no
            // dialog is started, it is unregistered again at the end of this method.
            context.registerReceiver(sReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            context.registerReceiver(sReceiver, mIntentFilter);
        }

        // Set by the first invalid parameter; once it is true, each later check is skipped, so at
        // most one error is reported per call.
        boolean isParamError = false;

        // Sizes are measured in pixels from the content view rather than from the whole display.
        Point display = new Point();
        ViewGroup view = (ViewGroup) ((Activity) sdeGetContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        display.x = view.getWidth();
        display.y = view.getHeight();

        // These defaults apply when width or height is omitted, and they also cap given values;
        // for a 1080 by 1920 content area they are 720 and 1280.
        int signWidth = display.x * 2 / 3;     // サイズが未指定のときは画面幅の2/3をサイズとする
        int signHeight = display.y * 2 / 3;    // サイズが未指定のときは画面高の2/3をサイズとする

        String widthParam = param.getStringParam("width");
        SdeSignatureDialogLog.d(LOG_TAG, "width=" + widthParam);
        if(widthParam != null) {
            // At density 2.0, width "300" gives 600 px and is kept; "500" gives 1000 and is capped
            // to 720; "0" or "-5" gives a value below 1 and is an error. Text like "+5" or "12px"
            // fails isNumber.
            if (isNumber(widthParam)) {
                // dip->pixel変換
                signWidth = scaleDipForPixel(Integer.parseInt(widthParam),context);
                // display.x は画面全体。signWidthの最大値はdisplay.x の2/3
                if (signWidth >= (display.x * 2 / 3)) {
                    signWidth = (display.x * 2 / 3);
                }
                if (signWidth < 1) {
                    isParamError = true;
                    // The error is sent at once with the localized width message and an empty
                    // image of size 0 by 0, and the method then returns false.
                    notifyResult(
                            getStatusHashMap(
                                    "status.NG",
                                    sdeGetContext().getResources().getString(R.string.result_msg_invalid_width)),
                            getDataHashMap("", "0", "0"));
                }
            }
            else {
                isParamError = true;
                notifyResult(
                        getStatusHashMap(
                                "status.NG",
                                sdeGetContext().getResources().getString(R.string.result_msg_invalid_width)),
                        getDataHashMap("", "0", "0"));
            }
        }

        String heightParam = param.getStringParam("height");
        SdeSignatureDialogLog.d(LOG_TAG, "height=" + heightParam);
        // Height follows the same rules as width, capped at two thirds of the content height, and
        // is checked only if width passed.
        if(heightParam != null && !isParamError){
            if (isNumber(heightParam)) {
                // dip->pixel変換
                signHeight = scaleDipForPixel(Integer.parseInt(heightParam),context);
                // display.x y は画面全体。
                if (signHeight >= (display.y * 2 / 3)) {
                    signHeight = (display.y * 2 / 3);
                }
                if (signHeight < 1) {
                    isParamError = true;
                    notifyResult(
                            getStatusHashMap(
                                    "status.NG",
                                    sdeGetContext().getResources().getString(R.string.result_msg_invalid_height)),
                            getDataHashMap("", "0", "0"));
                }
            } else {
                isParamError = true;
                notifyResult(
                        getStatusHashMap(
                                "status.NG",
                                sdeGetContext().getResources().getString(R.string.result_msg_invalid_height)),
                        getDataHashMap("", "0", "0"));
            }
        }

        String penColor = PEN_COLOR_DEFAULT;
        String strokeColorParam = param.getStringParam("strokecolor");
        SdeSignatureDialogLog.d(LOG_TAG, "strokecolor=" + strokeColorParam);
        if(strokeColorParam != null && !isParamError){
            // A colour must be exactly six hex digits without # or 0x, such as "1a2b3c"; it is
            // passed to the dialog as given.
            if (isColor(strokeColorParam)) {
                // 色指定のときは無条件で線の色を指定色にする
                penColor = strokeColorParam;
            }
            else {
                isParamError = true;
                penColor = PEN_COLOR_DEFAULT;
                notifyResult(
                        getStatusHashMap(
                                "status.NG",
                                sdeGetContext().getResources().getString(R.string.result_msg_invalid_strokecolor)),
                        getDataHashMap("", "0", "0"));
            }
        }

        int penThickness = PEN_THICKNESS_DEFAULT;
        String strokeWidthParam = param.getStringParam("strokewidth");
        SdeSignatureDialogLog.d(LOG_TAG, "strokewidth=" + strokeWidthParam);
        if(strokeWidthParam != null && !isParamError) {
            // strokewidth stays in dip here and is converted to pixels only when it is put into
            // the intent; 0 and negatives are errors, and there is no upper bound.
            if (isNumber(strokeWidthParam)) {
                penThickness = Integer.parseInt(strokeWidthParam);
                if (penThickness < 1) {
                    isParamError = true;
                    notifyResult(
                            getStatusHashMap(
                                    "status.NG",
                                    sdeGetContext().getResources().getString(R.string.result_msg_invalid_strokewidth)),
                            getDataHashMap("", "0", "0"));
                }
            } else {
                isParamError = true;
                notifyResult(
                        getStatusHashMap(
                                "status.NG",
                                sdeGetContext().getResources().getString(R.string.result_msg_invalid_strokewidth)),
                        getDataHashMap("", "0", "0"));
            }
        }
        String backgroundColor = BACKGROUND_COLOR_DEFAULT;
        String bgcolorParam = param.getStringParam("bgcolor");
        SdeSignatureDialogLog.d(LOG_TAG, "bgcolor=" + bgcolorParam);
        // bgcolor follows the same six-hex-digit rule as strokecolor and keeps the white default
        // when omitted.
        if (bgcolorParam != null && !isParamError) {
            if (isColor(bgcolorParam)) {
                // 色指定のときは無条件で背景色を指定色にする
                backgroundColor = bgcolorParam;
            }
            else {
                isParamError = true;
                notifyResult(
                        getStatusHashMap(
                                "status.NG",
                                sdeGetContext().getResources().getString(R.string.result_msg_invalid_backgroundcolor)),
                        getDataHashMap("", "0", "0"));
                backgroundColor = BACKGROUND_COLOR_DEFAULT;
            }
        }

        // Reached only with valid parameters; the receiver stays registered and waits for the
        // dialog's broadcast.
        if (!isParamError) {
            // エラーがない場合のみ処理を実行
            final int toolbarMargin = scaleDipForPixel(3, context);   // 余白(pixel)
            final int toolbarWidth = scaleDipForPixel(250, context);  // ツールバーの幅(pixel)
            final int toolbarHeight = scaleDipForPixel(40, context);  // ツールバーの高さ(pixel)

            // The dialog must also fit the content area minus margins and toolbar. At density 2.0
            // the margin is 6 and the toolbar height 80, so on a 1080 by 1920 area the width is
            // min(720, 1068) = 720 and the height min(1280, 1828) = 1280.
            int dialogWidth = Math.min(signWidth, display.x - (toolbarMargin * 2));
            int dialogHeight = Math.min(signHeight, display.y - toolbarHeight - (toolbarMargin * 2));
            // Keeps the height positive even when the toolbar and margins take up the whole
            // content height.
            dialogHeight = Math.max(dialogHeight, 1); // 最小で1は確保する
            int dialogMargin = toolbarMargin;

            Intent acIntent = new Intent(context, SdeSignatureDialogActivity.class);

            acIntent.putExtra("width", dialogWidth);
            acIntent.putExtra("height", dialogHeight);
            acIntent.putExtra("strokecolor", penColor);
            acIntent.putExtra("strokewidth", scaleDipForPixel(penThickness,context));
            acIntent.putExtra("bgcolor", backgroundColor);

            acIntent.putExtra("toolbarWidth", toolbarWidth);
            acIntent.putExtra("toolbarHeight", toolbarHeight);
            acIntent.putExtra("dialogMargin", dialogMargin);

            // Tells the activity which action to broadcast its result with, matching the filter
            // registered above.
            acIntent.putExtra("result", ACTION_SIGNATURE_DIALOG_RESULT);
            acIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            context.startActivity(acIntent);
        } else if (sReceiver != null) {
            // No dialog starts after an error, so the receiver registered earlier is removed; the
            // error has already been reported.
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
        SdeSignatureDialogLog.d(LOG_TAG, "signature#OUT");
        // Returns true only when the dialog was started; the signature itself arrives later
        // through the receiver.
        return !isParamError;
    }

    /**
     * ダイアログApl側からブロードキャストで結果を受け取るレシーバの内部クラス
     *
     */
    public class SignatureDialogResultReceiver extends BroadcastReceiver {
        /**
         * Handles both registered actions. A result broadcast unregisters the static receiver,
         * reads the result and data maps from the intent, and forwards them through the enclosing
         * instance's notifyResult. An all_end broadcast only unregisters, so no callback is made
         * in that case.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SdeSignatureDialogLog.d(LOG_TAG, "SignatureDialogResultReceiver:onReceive#IN");

            if(intent != null){
                // Intentからアクション文字列を取り出す
                String action = intent.getAction();

                // SIGNATURE_DIALOG_RESULTからのIntentを受け取った
                if (ACTION_SIGNATURE_DIALOG_RESULT.equals(action)) {
                    // The receiver is unregistered before results are delivered, so a single
                    // registration handles at most one result. Because sReceiver is static, a
                    // second signature() call before a result arrives unregisters the earlier
                    // receiver and replaces it.
                    if (sReceiver != null) {
                        context.unregisterReceiver(sReceiver);
                        sReceiver = null;
                    }
                    HashMap<String, String> resultMap = (HashMap<String, String>) intent.getSerializableExtra("result");
                    HashMap<String, String> dataMap = (HashMap<String, String>) intent.getSerializableExtra("data");
                    // 結果通知。
                    notifyResult(resultMap, dataMap);
                }
                else if ("com.zenlabex.jp.sbrowser4android.all_end".equals(action)) {
                    if (sReceiver != null) {
                        context.unregisterReceiver(sReceiver);
                        sReceiver = null;
                    }

                }
            }
            SdeSignatureDialogLog.d(LOG_TAG, "SignatureDialogResultReceiver:onReceive#OUT");
        }
    }

    /**
     * 終了結果と画像を通知する<br>
     * 正常終了時：シグネチャダイアログで書いた画像とそのサイズを返す<br>
     * 異常終了時：シグネチャダイアログで書いた画像とそのサイズを空にする<br>
     *
     * @param result（ステータス）
     * @param data（戻り値）
     */
    private void notifyResult(HashMap<String, String> result, HashMap<String, String> data) {
        SdeSignatureDialogLog.d(LOG_TAG, "notifyResult#IN " + "(" + result.toString() + "," + data.toString() + ")");

        // The callback must be a bare identifier. For an invalid width the script is, for example,
        // cb({"status":"status.NG","errormsg":"..."},{"image":"","width":"0","height":"0"}), with
        // Gson writing each map as a JSON object in HashMap iteration order.
        if (sCallBack != null && isCallbackName(sCallBack)) {
            // JSONに変換
            Gson gson = new Gson();
            StringBuilder buf = new StringBuilder();

            buf.append(sCallBack);
            buf.append("(");
            buf.append(gson.toJson(result));
            buf.append(",");
            buf.append(gson.toJson(data));
            buf.append(")");
            // 送信先をコールバック。
            sdeCallBackJavaScript(buf.toString());
        }
        SdeSignatureDialogLog.d(LOG_TAG, "notifyResult#OUT");
    }

    /**
     * 指定されたdip値をpixel値に変換する。
     *
     * @param dip
     *            dip値
     * @param context
     *            Context
     *
     * @return pixel値
     */
    private int scaleDipForPixel(int dip, Context context) {
        SdeSignatureDialogLog.d(LOG_TAG, "scaleDipForPixel#IN");
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The cast truncates toward zero, so 3 dip at density 1.5 gives 4.5 and then 4 px; at a
        // density below 1, a dip of 1 can become 0.
        int pixel = (int) (dip * metrics.density);
        SdeSignatureDialogLog.d(LOG_TAG, "scaleDipForPixel#OUT");
        return pixel;
    }

    /**
     * パラメータ(width/height/strokewidth)が数値か判定
     *
     * @param value
     *            チェックする引数
     * @return true:Number形式 / false:Number形式じゃない
     */
    private boolean isNumber(String value) {
        SdeSignatureDialogLog.d(LOG_TAG, "isNumber#IN");
        Matcher match = patternNumber.matcher(value);
        SdeSignatureDialogLog.d(LOG_TAG, "isNumber#OUT");
        // The \A and \z anchors make find() test the whole string: "-12" and "007" pass, while
        // "+5", "1.5" and "" fail.
        return match.find();
    }

    /**
     * パラメータ(strokecolor/bgcolor)が色の文字列か判定
     *
     * @param value
     *            チェックする引数
     * @return true:Hex形式 / false:Hex形式じゃない
     */
    private boolean isColor(String value) {
        SdeSignatureDialogLog.d(LOG_TAG, "isColor#IN");
        Matcher match = patternColor.matcher(value);
        SdeSignatureDialogLog.d(LOG_TAG, "isColor#OUT");
        // Matches exactly six hex digits in either case: "FFaa00" passes, while "#FFaa00" and
        // "fff" fail.
        return match.find();
    }

    /**
     * パラメータ(callback)が関数名か判定
     *
     * @param value
     *            チェックする引数
     * @return true:関数名 / false:関数名じゃない
     */
    private boolean isCallbackName(String value) {
        SdeSignatureDialogLog.d(LOG_TAG, "isCallbackName#IN");
        Matcher match = patternCallbackName.matcher(value);
        SdeSignatureDialogLog.d(LOG_TAG, "isCallbackName#OUT");
        // Accepts names like onSign or _cb2; a leading digit, dots, brackets or spaces make it
        // fail.
        return match.find();
    }

    /**
     * パラメータ値がnullか判定
     *
     * @param value
     *            チェックする引数
     * @return true:NULL値 / false:NULL値じゃない
     */
    private boolean isNullParamValue(String value) {
        SdeSignatureDialogLog.d(LOG_TAG, "isNullParamValue#IN");
        boolean isNullParam = false;
        // Treats null, the strings "null" and "undefined", and the empty string all as an absent
        // value.
        if (value == null || "null".equals(value) || "undefined".equals(value) || "".equals(value)) {
            isNullParam = true;
        }
        SdeSignatureDialogLog.d(LOG_TAG, "isNullParamValue#OUT");
        return isNullParam;
    }

    /**
     * ステータスハッシュ取得
     *
     * @param status ステータス
     * @param error エラーメッセージ
     * @return ハッシュマップ
     */
    private HashMap<String, String> getStatusHashMap(String status, String error) {
        SdeSignatureDialogLog.d(LOG_TAG, "getStatusHashMap#IN");
        HashMap<String, String> data = new HashMap<String, String>();
        // status carries status.OK or status.NG and errormsg carries the message; in this class it
        // is built only for errors.
        data.put("status", status);
        data.put("errormsg", error);
        SdeSignatureDialogLog.d(LOG_TAG, "getStatusHashMap#OUT");
        return data;
    }

    /**
     * データハッシュ取得
     *
     * @param image イメージ
     * @param width 幅
     * @param height 高さ
     * @return ハッシュマップ
     */
    private HashMap<String, String> getDataHashMap(String image, String width, String height) {
        SdeSignatureDialogLog.d(LOG_TAG, "getDataHashMap#IN");
        HashMap<String, String> data = new HashMap<String, String>();
        // All three values are strings; errors use an empty image and "0" for both sizes.
        data.put("image", image);
        data.put("width", width);
        data.put("height", height);
        SdeSignatureDialogLog.d(LOG_TAG, "getDataHashMap#OUT");
        return data;
    }

}
