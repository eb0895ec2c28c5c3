/*
 * Bridges JavaScript calls to NFC tag reading and writing for MIFARE Ultralight and MIFARE Classic
 * 1K cards. connect checks the device's NFC adapter, registers a broadcast receiver and starts
 * SdeDevNfcCtrlActivity. The receiver takes the activity's result broadcast, unregisters itself,
 * stores the detected Tag and its type, and reports to the callback. read and write both go
 * through execute, which needs an earlier successful connect whose stored type equals params.type.
 * execute then picks an adapter subclass for that type and reports through notifyResult. Tag,
 * type, callback name and receiver are static and shared by all instances. A failed read or write
 * clears the tag and type, so connect must run again.
 */
package com.zenlabex.jp.sde4sd.commons.nfcctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;

import java.util.HashMap;
import java.util.Map;

/**
 * NFCに関連する操作を行う。
 */
public class SdeDevNfcCtrl extends SdeCmnIFBase {
    private static final String LOG_TAG = "SdeDevNfcCtrl";

    // ステータス
    public static final String RESULT_FAILED = "status.NG";
    public static final String RESULT_SUCCESS = "status.OK";

    // 戻り値のキー
    public static final String KEY_ERRORMSG = "errormsg";
    public static final String KEY_STATUS = "status";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";
    public static final String KEY_RESULT = "result";
    public static final String KEY_PAGE = "page";
    public static final String KEY_PAGES = "pages";
    public static final String KEY_SECTOR = "sector";
    public static final String KEY_BLOCK = "block";
    public static final String KEY_KEYA = "keya";
    public static final String KEY_KEYB = "keyb";
    public static final String KEY_BLOCKS = "blocks";
    public static final String KEY_SECTORBLOCKS = "sectorblocks";

    /* NFC通信タイプ */
    public static final String NFC_TYPE_MIFARE_ULTRALIGHT = "MIFAREUltralight";
    public static final String NFC_TYPE_MIFARE_CLASSIC_1K = "MIFAREClassic1K";

    /**
     * Set by the posted task in connect and cleared by unregisterReceiver when the first result
     * broadcast arrives.
     */
    private static SdeDevNfcCtrlActivityReceiver mReceiver;
    /**
     * The empty string marks success both in adapter return values and in getResult.
     */
    protected static final String RESULT_MSG_SUCCESS = "";
    /**
     * Written by the receiver after detection and cleared by connect and by any failed execute, so
     * null means no usable tag.
     */
    private static Tag mTag;
    private static String mType;
    /**
     * Replaced by every connect, read and write call; notifyResult and the receiver send results
     * to whatever name is stored at that moment.
     */
    private static String mCallBack;
    private static final int READ = 1;
    private static final int WRITE = 2;

    /**
     * nullチェックを行う。
     * @param value JS側から渡された文字列を基に生成された型オブジェクト
     * @param <T>   型
     * @return 引数をそのまま返すか、nullを返す。引数がnullの場合もnullを返す。<br>
     * JS側から undefined/null が渡される事がある為。
     */
    static <T> T fromJsValue(T value) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "fromJsValue#IN");
        // A value whose toString is "null" or "undefined" in any letter case becomes null, so
        // "Undefined" gives null, while "" is returned unchanged.
        if (null != value) {
            String s = value.toString();
            if ("null".equalsIgnoreCase(s) || "undefined".equalsIgnoreCase(s)) {
                return null;
            }
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "fromJsValue#OUT");
        return value;
    }

    /**
     * 接続確認する。<br>
     * コールバック関数はresultのみの引数となる。
     * @param argsi パラメタ群
     * @return 結果が返る場合はtrue。必ずtrue。
     */
    public boolean connect(SdeCmnIFParam argsi) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "connect#IN");

        // Clears the previous detection first, so a read made before the new result broadcast
        // arrives fails as not detected.
        mTag = null;
        mType = null;
        String callback = fromJsValue(argsi.getStringParam("callback"));
        String errorMessage = null;
        mCallBack = callback;
        // With a missing or empty callback nothing is started, yet true is still returned.
        if (null != mCallBack && !mCallBack.isEmpty()) {

            SdeDevNfcCtrlLog.d(LOG_TAG, "connect: start detect");
            final Context context = sdeGetContext();

            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
            // A null adapter means the device has no NFC; a present but disabled adapter gets its
            // own message.
            if (null == adapter) {
                // 非対応端末
                errorMessage = sdeGetContext().getResources().getString(R.string.result_msg_error);
            } else if (!adapter.isEnabled()) {
                // NFC機能無効
                errorMessage = sdeGetContext().getResources().getString(R.string.result_msg_nfc_disabled);
            }
            if (errorMessage != null) {
                // エラーメッセージがnullでない場合、エラー。
                Map<String, Object> result = getResult(errorMessage);
                Map<String, Object> data = new HashMap<>();
                // Errors found here reach JavaScript as the result object plus an empty data
                // object.
                notifyResult(result, data);
            } else {
                // レシーバを生成
                new Handler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mReceiver = new SdeDevNfcCtrlActivityReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(SdeDevNfcCtrlActivity.ACTION_NFC_ACTIVITY_RESULT);
                                // On Android 13 and later the receiver is registered as not
                                // exported, so broadcasts from other apps do not reach it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                                } else {
                                    context.registerReceiver(mReceiver, filter);
                                }
                                Intent intent1 = new Intent(context, SdeDevNfcCtrlActivity.class);
                                // SINGLE_TOP reuses the reading screen if it is already on top
                                // instead of stacking a second one.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent1);
                            }
                        }
                );
            }
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "connect#OUT");
        return true;
    }

    /**
     * NFCカードから読み取りを行う。<br>
     * コールバック関数はresult,dataの２つの引数となる。
     * @param argsi パラメタ群
     * @return 結果が返る場合はtrue。必ずtrue。
     */
    public boolean read(SdeCmnIFParam argsi) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "read#IN");
        execute(READ, argsi);

        SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
        return true;
    }

    /**
     * NFCカードへ書き込みを行う。<br>
     * コールバック関数はresultのみの引数となる。
     * @param argsi パラメタ群
     * @return 結果が返る場合はtrue。必ずtrue。
     */
    public boolean write(SdeCmnIFParam argsi) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "write#IN");
        execute(WRITE, argsi);

        SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
        return true;
    }

    /**
     * 読み取り、書き込みの処理を行う。
     * @param command READ/WRITE
     * @param argsi パラメタ群
     * @return コールバック関数が指定されている場合はtrue。指定されていない場合はfalse。
     */
    private boolean execute(int command, SdeCmnIFParam argsi) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "execute#IN command:" + command);
        boolean ret = true;
        String callback = fromJsValue(argsi.getStringParam("callback"));
        mCallBack = callback;
        // Without a callback nothing runs and false is returned; read and write ignore this value
        // and return true.
        if (null != mCallBack && !mCallBack.isEmpty()) {
            Gson gson = new Gson();
            String paramsJson = argsi.getStringParam(KEY_PARAMS);

            // params arrives as a JSON string and is parsed into a map of generic values.
            Map<String, Object> params = gson.fromJson(paramsJson, new HashMap<String, Object>().getClass());
            Map<String, Object> data = null;
            // Only a read gets a data map; for a write data stays null, and Gson serializes it as
            // null for the second callback argument.
            if (READ == command) {
                // 読み取りの時だけdataを渡す
                data = new HashMap<>();
            }
            String errorMessage = RESULT_MSG_SUCCESS;
            // Checks run in order: tag detected, requested type equals detected type, adapter
            // exists for the type; the first failing check sets the message.
            if (null == mType) {
                // Tagが検出されていない
                errorMessage = sdeGetContext().getResources().getString(R.string.result_msg_nfc_not_detected);
            } else if (
                    !mType.equals(fromJsValue(((String)params.get(KEY_TYPE))))) {
                // 指定したTypeと異なる
                errorMessage = sdeGetContext().getResources().getString(R.string.result_msg_type_mismatch);
            } else {

                // Typeに応じたAdapterを取得
                SdeDevNfcCtrlAdapter adapter = getAdapter(mType, mTag);
                if (null == adapter) {
                    // Typeに応じたAdapterがない
                    errorMessage = sdeGetContext().getResources().getString(R.string.result_msg_unsupported_type);
                } else {
                    if (READ == command) {
                        Map<Object, Object> map = new HashMap<>();
                        errorMessage = adapter.read(params, map);
                        // type and the read values are added only when the adapter returns the
                        // empty success string.
                        if (RESULT_MSG_SUCCESS.equals(errorMessage)) {
                            data.put(KEY_TYPE, mType);
                            data.put(KEY_DATA, map);
                        }
                    } else if (WRITE == command) {
                        errorMessage = adapter.write(params);
                    }
                }

            }
            // Any failure, including a mismatch, drops the stored tag and type, so the page must
            // connect again.
            if (!RESULT_MSG_SUCCESS.equals(errorMessage)) {
                mTag = null;
                mType = null;
            }
            Map<String, Object> result = getResult(errorMessage);
            notifyResult(result, data);
        } else {
            ret = false;
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "execute#OUT");
        return ret;
    }

    /**
     * status,errormsgを含むMapを返す。
     * @param errorMessage エラーになっている場合、エラーメッセージの文字列を指定する。
     * @return status,errormsgを含むMap オブジェクト
     */
    private Map<String, Object> getResult(String errorMessage) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "getResult#IN errorMessage:" + errorMessage);
        Map<String, Object> result = new HashMap<>();
        // A null or empty message gives status.OK; errormsg repeats the message as given, so
        // success carries "" or null.
        if (null == errorMessage || errorMessage.length() < 1) {
            result.put(KEY_STATUS, RESULT_SUCCESS);
        } else {
            result.put(KEY_STATUS, RESULT_FAILED);
        }
        result.put(KEY_ERRORMSG, errorMessage);
        SdeDevNfcCtrlLog.d(LOG_TAG, "getResult#OUT");
        return result;
    }

    /**
     * 無線通信タイプを判定する。戻り値はNFC_TYPE_XXでstaticに定義している。
     * @param tag Tagオブジェクト
     * @return MIFAREUltralight / MIFAREClassic1K。該当しない場合はnull。
     */
    private String getNfcType(Tag tag) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "getNfcType#IN");
        if (null == tag) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "getNfcType#OUT");
            return null;
        }
        /* タグ情報をMifare Ultralightデータ形式で取得 */
        MifareUltralight mifAREUltralight = MifareUltralight.get(tag);
        if (null != mifAREUltralight) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "getNfcType#OUT");
            return NFC_TYPE_MIFARE_ULTRALIGHT;
        }
        /* タグ情報をMifare Classicデータ形式で取得 */
        MifareClassic mifAREClassic = MifareClassic.get(tag);
        if (null != mifAREClassic
                && MifareClassic.TYPE_CLASSIC == mifAREClassic.getType()
                && MifareClassic.SIZE_1K == mifAREClassic.getSize()) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "getNfcType#OUT");
            return NFC_TYPE_MIFARE_CLASSIC_1K;
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "getNfcType#OUT");
        return null;
    }

    /**
     * 無線通信タイプに応じたアダプタを取得する。
     * @param type NFC通信タイプ
     * @param tag Tagオブジェクト
     * @return アダプタ。存在しない場合はnullを返す。
     */
    private SdeDevNfcCtrlAdapter getAdapter(String type, Tag tag) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "getAdapter#IN type" + type);
        SdeDevNfcCtrlAdapter ret = null;
        // A new adapter is built on every call; type strings that match neither constant yield
        // null.
        if (NFC_TYPE_MIFARE_ULTRALIGHT.equals(type)) {
            ret = new SdeDevNfcCtrlMifareUltralight(sdeGetContext(), tag);
        } else if (NFC_TYPE_MIFARE_CLASSIC_1K.equals(type)) {
            ret = new SdeDevNfcCtrlMifareClassic(sdeGetContext(), tag);
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "getAdapter#OUT");
        return ret;
    }

    /**
     * Webの処理を呼び出す。
     * @param result コールバック関数に渡す1つ目のパラメタ。
     * @param data コールバック関数に渡す2つ目のパラメタ。
     */
    private void notifyResult(Map<String, Object> result, Map<String, Object> data) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "notifyResult#IN");

        if (null != mCallBack && !mCallBack.isEmpty()) {
            Gson gson = new Gson();
            // The inner read values are turned into a JSON string first, so JavaScript receives
            // data.data as text, e.g. {"type":"MIFAREUltralight","data":"{...}"}.
            if (null != data && null != data.get(KEY_DATA)) {
                data.put(KEY_DATA, gson.toJson(data.get(KEY_DATA)));
            }
            // webに渡すデータをJSON文字に変換
            sdeCallBackJavaScript(mCallBack + "(" + gson.toJson(result) + "," + gson.toJson(data) + ")");
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "notifyResult#OUT");
    }

    /**
     * ActivityReceiverの登録を解除する。
     */
    private void unregisterReceiver() {
        SdeDevNfcCtrlLog.d(
                LOG_TAG, "unregisterReceiver#IN");
        // The null check and reset make a second call do nothing.
        if (null != mReceiver) {
            sdeGetContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        SdeDevNfcCtrlLog.d(
                LOG_TAG, "unregisterReceiver#OUT");
    }

    /**
     * NfcCtrlActivityから通知を受け取るためのReceiverクラス。
     */
    private class SdeDevNfcCtrlActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "SdeDevNfcCtrlActivityReceiver:onReceive#IN");
            // Unregistering before handling means each connect yields at most one reported result.
            unregisterReceiver();
            if (null == intent) {
                // nop
            } else {
                String action = intent.getAction();
                if (SdeDevNfcCtrlActivity.ACTION_NFC_ACTIVITY_RESULT.equals(action)) {
                    // フラグを取得する
                    boolean nfcAdapterNotFound = intent.getBooleanExtra(
                            SdeDevNfcCtrlActivity.EXTRA_KEY_NFC_ADAPTER_NOT_FOUND, true);
                    boolean nfcCancel = intent.getBooleanExtra(
                            SdeDevNfcCtrlActivity.EXTRA_KEY_NFC_CANCEL, false);
                    Map<String, Object> data = new HashMap<>();
                    String errormsg;
                    // Cancel is checked first and reported as success with an empty type; the tag
                    // and type stay as connect cleared them.
                    if (nfcCancel) {
                        errormsg = RESULT_MSG_SUCCESS;
                        data.put(KEY_TYPE, "");
                    } else {
                        // The activity sends no tag in the not-found case, so the tag and type
                        // become null there too.
                        mTag = intent.getParcelableExtra(SdeDevNfcCtrlActivity.EXTRA_KEY_TAG);
                        mType = getNfcType(mTag);
                        if (nfcAdapterNotFound) {
                            // 非対応端末の為、処理なし
                            errormsg = sdeGetContext().getResources().getString(
                                    R.string.result_msg_unsupported_device);
                        } else if (null == mType) {
                            // 非対応のTypeの為、処理なし
                            errormsg = sdeGetContext().getResources().getString(
                                    R.string.result_msg_unsupported_type);
                        } else {
                            errormsg = RESULT_MSG_SUCCESS;
                            data.put(KEY_TYPE, mType);
                        }
                    }
                    Map<String, Object> result = getResult(errormsg);
                    notifyResult(result, data);
                }
            }
            SdeDevNfcCtrlLog.d(LOG_TAG, "SdeDevNfcCtrlActivityReceiver:onReceive#OUT");
        }
    }
}
