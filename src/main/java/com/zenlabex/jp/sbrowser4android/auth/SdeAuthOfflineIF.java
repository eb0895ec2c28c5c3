/*
 * Bridge for JavaScript: it checks the "password" parameter against offline_password, saves the
 * result with SdeUiSharedData, and calls the JavaScript function named by "callback" with a JSON
 * status object.
 */
package com.zenlabex.jp.sbrowser4android.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;

import java.util.HashMap;
import java.util.Map;

/**
 * オフライン用パスワード入力認証を行うクラス
 * 
 */
public class SdeAuthOfflineIF extends SdeCmnIFBase {

    public SdeAuthOfflineIF() {        
    }

    // オブジェクトの内部処理
    public boolean auth(SdeCmnIFParam ifParam) {
        // Returned as true whatever the result; the outcome reaches the page only through the
        // callback.
        boolean ret = true;
        Map<String, String> result = new HashMap< String , String >();

        Context context = this.sdeGetContext();
        String password = ifParam.getStringParam("password");

        SdeAuthOffline offline = new SdeAuthOffline(context);
        boolean authResult = offline.checkSession(password);

        // The state is stored on failure as well, so a failed attempt clears any earlier success.
        SdeUiSharedData.setAuthState(context, authResult);

        String callback = ifParam.getStringParam("callback");
        Gson gson = new Gson();

        if (authResult) {
            result.put("status", "status.OK");
            SdeUiSharedData.setAuthState(context, true);
        } else {
            result.put("status", "status.NG");            
        }

        // With callback "onAuth" and a wrong password, this runs onAuth({"status":"status.NG"}).
        sdeCallBackJavaScript(callback + "(" + gson.toJson(result) + ")");
        return ret;
    }
}
