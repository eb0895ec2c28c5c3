/*
 * Handles FCM callbacks for the app. onCreate makes sure a default FirebaseApp exists, using the
 * options saved by FirebaseSharedPreferences, and then creates the default notification channel.
 * Each received message is turned into a PushMessage holding the notification title and body and
 * the data map, then appended to PushMessageQueue for script to collect. A refreshed token is only
 * logged.
 */
package com.zenlabex.jp.sde4sd.commons.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * Firebaseサービス受信クラス
 * FirebaseMessagingService継承
 */
public class SdeFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SdeFirebaseMessagingService";

    @Override
    public void onCreate() {
        super.onCreate();
        SdeCmnLogTrace.d(TAG, "onCreate");
        // Firebase must exist before any messaging work, so it is set up first in onCreate.
        initializeApp();
        createNotificationChannel();
    }

    /**
     * 新しいIDトークン生成時のコールバック
     *
     * @param token IDトークン
     */
    @Override
    public void onNewToken(String token) {
        SdeCmnLogTrace.d(TAG, "Refreshed token");
    }

    /**
     * プッシュ通知の受信時のコールバック
     *
     * @param remoteMessage 受信したデータ
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SdeCmnLogTrace.d(TAG, "onMessageReceived");

        PushMessage message = new PushMessage();

        // Data-only messages carry no notification, so that field stays null.
        if (remoteMessage.getNotification() != null) {
            PushMessage.Notification notification = new PushMessage.Notification();
            notification.title = remoteMessage.getNotification().getTitle();
            notification.body = remoteMessage.getNotification().getBody();
            message.notification = notification;
        }
        // An empty data map leaves data null rather than an empty map.
        if (remoteMessage.getData().size() > 0) {
            message.data = remoteMessage.getData();
        }

        // The message is queued even when it has neither notification nor data.
        PushMessageQueue.add(message);
    }

    /**
     * Firebaseの初期化
     * 既にインスタンスが存在する場合はスキップ
     */
    private void initializeApp() {
        SdeCmnLogTrace.d(TAG, "initializeApp");
        try {
            // getInstance throws IllegalStateException when no default app exists; that is the
            // normal path on to initialization below.
            FirebaseApp app = FirebaseApp.getInstance();
            if (app != null) {
                SdeCmnLogTrace.d(TAG, "FirebaseApp instance is already exist");
                return;
            }
        } catch (IllegalStateException e) {
            SdeCmnLogTrace.d(TAG, e.getMessage());
        }
        try {
            // If the preferences cannot be opened, read returns null and that null is passed to
            // initializeApp. An IllegalStateException, for example because the default app already
            // exists, is logged and ignored.
            final FirebaseOptions firebaseOptions = FirebaseSharedPreferences.read(getApplicationContext());
            FirebaseApp.initializeApp(getApplicationContext(), firebaseOptions);
        } catch (IllegalStateException e) {
            SdeCmnLogTrace.d(TAG, e.getMessage());
        }
    }

    /**
     * 通知の優先度によるチャンネルの作成
     * APIレベル26以上が対象
     */
    private void createNotificationChannel() {
        // Create channel to show notifications.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            SdeCmnLogTrace.d(TAG, "createNotificationChannel");
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel with an ID that already exists does not create a duplicate, so
            // calling this on every onCreate is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
