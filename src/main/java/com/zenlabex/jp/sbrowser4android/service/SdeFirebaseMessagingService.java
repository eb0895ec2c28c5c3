/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is only logged. An
 * incoming message is rebroadcast inside the app as a "DO_ACTION" intent, with "title", "body" and
 * "url" extras, when its notification title, its body and its data "URL" entry are all non-empty.
 */
package com.zenlabex.jp.sbrowser4android.service;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.Map;

public class SdeFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SdeCmnLogTrace.d("FIREBASE","[SERVICE] Token = " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {
            String strTitle = "";
            String strContent = "";
            String strUrl = "";

            // タイトル、本文を取得
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                strTitle = notification.getTitle();
                strContent = notification.getBody();
            }

            // 付加情報よりURLを取得
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                // A missing "URL" key gives null here, which TextUtils.isEmpty below treats like
                // an empty string, so no broadcast is sent.
                strUrl = data.get("URL");
            }

            // 送信元をログに残す
            String strFrom = remoteMessage.getFrom();
            SdeCmnLogTrace.d("FIREBASE", "From: " + strFrom);

            // All three values must be non-empty, so a message with only a notification or only
            // data is logged and then dropped.
            if (!TextUtils.isEmpty(strTitle) && !TextUtils.isEmpty(strContent) && !TextUtils.isEmpty(strUrl)) {
                // Broadcastを上げる
                sendMessage( strTitle, strContent, strUrl );
            }

        }
    }

    protected  void sendMessage(String strTitle, String strContent, String strUrl) {
        Intent intent = new Intent();
        intent.putExtra("title", strTitle);
        intent.putExtra("body", strContent);
        intent.putExtra("url", strUrl);
        intent.setAction("DO_ACTION");
        // Limiting the intent to this app's own package keeps the broadcast from reaching
        // receivers in other apps.
        intent.setPackage(getBaseContext().getPackageName());
        getBaseContext().sendBroadcast(intent);
    }
}
