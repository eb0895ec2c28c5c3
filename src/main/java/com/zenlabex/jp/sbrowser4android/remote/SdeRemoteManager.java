/*
 * Logs a user in to the remote management server and reports the outcome to page JavaScript. login
 * reads the login ID, password and callback name from the interface parameters, adds a device UUID
 * read from app storage, and starts an SdeRemoteManagerAsyncTask that POSTs them. The task's
 * callbacks parse the reply with convertJsonToPushSVEntiry, build a status map with
 * getStatusHashMap, and pass it as JSON to sdeCallBackJavaScript as the argument of the named
 * function.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.net.Uri;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SdeRemoteManager extends SdeCmnIFBase {

    private final static String TAG = "SdeRemoteManager";
    /**
     * Values written to the "status" entry of the map sent to JavaScript. The server's own code
     * "0" becomes RESULT_SUCCESS, and any other code, parse failure or connection failure becomes
     * RESULT_FAILED.
     */
    private static final String RESULT_SUCCESS ="status.OK";
    private static final String RESULT_FAILED ="status.NG";

    /**
     * Keys read from SdeCmnIFParam. The value under KEY_CALLBACK is the name of the JavaScript
     * function that later receives the result.
     */
    private static final String KEY_LOGIN_ID = "loginid";
    private static final String KEY_LOGIN_PASSWORD = "password";
    private static final String KEY_CALLBACK = "callback";


    /**
     * ログイン.
     * @param aIfParam Interface定義.
     */
    public void login(SdeCmnIFParam aIfParam) {
        String mLoginId = aIfParam.getStringParam(KEY_LOGIN_ID);
        String mPassword = aIfParam.getStringParam(KEY_LOGIN_PASSWORD);
        // Final so the anonymous callback can capture it. Each reported outcome is sent by calling
        // this function name with the status map as its argument.
        final String mCallBack = aIfParam.getStringParam(KEY_CALLBACK);

        // Null when the UUID file is missing or empty. The value is still added as deviceId.
        String mUuid = getUUID();

        List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();
        mParams.add(new BasicNameValuePair("deviceId", mUuid));
        mParams.add(new BasicNameValuePair("userId", mLoginId));
        mParams.add(new BasicNameValuePair("pw", mPassword));
        SdeRemoteManagerAsyncTask task = new SdeRemoteManagerAsyncTask(new SdeRemoteManagerAsyncTask.SdeMdmAsyncCallback() {
            @Override
            public void onPreExecute() {
                SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
                SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
            }
            @Override
            public void onPostExecute(ByteArrayOutputStream responseValue) {
                SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
                String mResponse = null;
                // The task returns null only after cancel(false), and AsyncTask then calls
                // onCancelled instead of this method. The null branch therefore sends no callback.
                if (responseValue != null) {
                    mResponse = responseValue.toString();
                    // For a non-200 reply the stream holds only the status digits, for example
                    // "404". new JSONObject("404") throws, the converter returns null, and the
                    // branch below reports the push error message.
                    SdeRemoteManagerPushSVEntity mMdmPushSVResult = convertJsonToPushSVEntiry(mResponse);
                    if (mMdmPushSVResult == null) {
                        String errorMsg = sdeGetContext().getResources().getString(R.string.result_msg_ope_push);
                        sdeCallBackJavaScript(mCallBack + "(" + new Gson().toJson(getStatusHashMap(RESULT_FAILED, errorMsg)) + ")");
                        return;
                    }
                    // 正常終了
                    if (mMdmPushSVResult.getStatus().equals("0")) {
                        String[] argument ={RESULT_SUCCESS, ""};
                        Gson gson = new Gson();
                        String errorMsg = "";
                        String mCallBackString = mCallBack + "(" + gson.toJson(getStatusHashMap(argument[0], errorMsg)) + ")";
                        sdeCallBackJavaScript(mCallBackString);
                    } else {
                        // 異常終了
                        String[] argument ={RESULT_FAILED, ""};
                        Gson gson = new Gson();
                        String errorMsg = sdeGetContext().getResources().getString(R.string.result_msg_ope_push);
                        String mCallBackString = mCallBack + "(" + gson.toJson(getStatusHashMap(argument[0], errorMsg)) + ")";
                        sdeCallBackJavaScript(mCallBackString);
                    }
                }
                SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
            }
            @Override
            public void onCancelled() {
                SdeCmnLogTrace.d(TAG, "onCancelled#IN");
                String[] argument ={RESULT_FAILED, ""};
                Gson gson = new Gson();
                // Connection failures reach this method through the task's cancel(false). That is
                // why the connection-error message is used here instead of the push error message.
                String errorMsg = sdeGetContext().getResources().getString(R.string.result_msg_connectin_error);
                String mCallBackString = mCallBack + "(" + gson.toJson(getStatusHashMap(argument[0], errorMsg)) + ")";
                sdeCallBackJavaScript(mCallBackString);
                SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
            }
        }, "POST", mParams);
        // The task uses only this first execute argument, as the request URL.
        task.execute(getPushSVUri(mUuid));
        SdeCmnLogTrace.d(TAG, "challengePushAuthSV#OUT");
    }


    /**
     * Json→SdeRemoteManagerPushSVEntityに変換.
     * @param pResultJson Json
     * @return 変換結果。解析に失敗した場合はnull
     */
    private SdeRemoteManagerPushSVEntity convertJsonToPushSVEntiry(String pResultJson) {
        SdeCmnLogTrace.d(TAG, "convertJsonToPushSVEntiry#IN");
        SdeRemoteManagerPushSVEntity mMdmPushSVResult = new SdeRemoteManagerPushSVEntity();

        try {
            // Expects an object with a "result" object holding "status", "sessionId" and
            // "secretKey". Non-object text or any missing key throws JSONException, so a partly
            // filled entity is never returned.
            JSONObject mPushSVResultJsonObj = new JSONObject(pResultJson);
            JSONObject resultJson = mPushSVResultJsonObj.getJSONObject("result");
            mMdmPushSVResult.setStatus(resultJson.getString("status"));
            mMdmPushSVResult.setSessionId(resultJson.getString("sessionId"));
            mMdmPushSVResult.setSercretKey(resultJson.getString("secretKey"));
        } catch (JSONException e) {
            SdeCmnLogTrace.e(TAG, e.getMessage());
            return null;
        }
        SdeCmnLogTrace.d(TAG, "convertJsonToPushSVEntiry#OUT");
        return mMdmPushSVResult;
    }


    /**
     * URL作成.
     */
    public static String getPushSVUri(String pDevId) {
        SdeCmnLogTrace.d(TAG, "getPushSVUri#IN");
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        // The authority string also carries a path segment, so Uri.Builder places it between the
        // scheme and the path. The result has no query part.
        builder.encodedAuthority("appserver.example/RemoteManage");
        builder.path("/AppManage/PushLogin");
        SdeCmnLogTrace.d(TAG, "getPushSVUri#OUT");
        return builder.build().toString();
    }

    /**
     * uuid読み込み.
     */
    private String getUUID() {
        SdeCmnLogTrace.d(TAG, "getUUID#IN");
        String strUuid = null;
        String filePath = File.separatorChar + "indelible" + File.separatorChar + "uuid.pref";
        SdeRemoteManagerFileManager aRemoteFileManager = new SdeRemoteManagerFileManager(sdeGetContext());
        // Path resolution and reading are left to SdeRemoteManagerFileManager.readFile.
        strUuid = aRemoteFileManager.readFile(filePath);
        // Empty content is treated like a missing file, and both yield null.
        if ((strUuid == null) || (strUuid.equals(""))) {
            return null;
        }
        SdeCmnLogTrace.d(TAG, "getUUID#OUT");
        return strUuid;
    }

    /**
     * statusクラスのマップ作成関数.
     * @param pState :   ステータス
     * @param pErrorMsg ：エラーメッセージ
     * @return          マッピングされたオブジェクト
     */
    private HashMap<String, String> getStatusHashMap(String pState, String pErrorMsg) {
        // Both entries are always present. errormsg is "" on success and a resource message on
        // failure.
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("status", pState);
        mHashMap.put("errormsg", pErrorMsg);
        return mHashMap;
    }
}
