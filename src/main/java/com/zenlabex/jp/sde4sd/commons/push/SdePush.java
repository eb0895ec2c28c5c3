/*
 * Bridge between script and FCM. Each public method reads its parameters, adds work to the shared
 * static TaskQueue and returns true at once. Results reach script later through notifyResult,
 * which calls the named callback with a status object and an escaped string. Every queued task
 * calls source.setResult(null) on each path it can take, including inside completion listeners and
 * exception handlers.
 */
package com.zenlabex.jp.sde4sd.commons.push;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * FCMプッシュ通知のJavaScriptインタフェースクラス
 */
public class SdePush extends SdeCmnIFBase {

    private static final String TAG = "SdePush";
    private static TaskQueue taskQueue = new TaskQueue();

    private static final String RESULT_SUCCESS = "status.OK";
    private static final String RESULT_FAILED = "status.NG";

    /**
     * Firebaseの初期化を行う
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean initializeApp(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "initializeApp#IN");

        // Only these three values go into the FirebaseOptions built below.
        final String projectId = param.getStringParam("projectid");
        final String appId = param.getStringParam("appid_android");
        final String apiKey = param.getStringParam("apikey");
        param.getStringParam("storagebucket");
        param.getStringParam("databaseurl");
        param.getStringParam("gcmsenderid");
        param.getStringParam("gatrackingid");

        // Replaces any default FirebaseApp with one built from the given options and then saves
        // the options so the messaging service can rebuild the app later.
        taskQueue.add(source -> {

            try {
                FirebaseApp app = FirebaseApp.getInstance();
                if (app != null) {
                    SdeCmnLogTrace.d(TAG, "FirebaseApp instance is already exist");
                    // The existing default app is deleted so that initializeApp can create a new
                    // default app with the new options.
                    app.delete();
                }
            } catch (IllegalStateException e) {
                SdeCmnLogTrace.d(TAG, e.getMessage());
            }
            try {
                final FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                        .setProjectId(projectId)
                        .setApplicationId(appId)
                        .setApiKey(apiKey)
                        .build();
                FirebaseApp.initializeApp(sdeGetContext(), firebaseOptions);
                // Saved only after initializeApp succeeds; if it throws IllegalStateException,
                // this step is skipped.
                FirebaseSharedPreferences.write(firebaseOptions, sdeGetContext());
            } catch (IllegalStateException e) {
                SdeCmnLogTrace.e(TAG, e.getMessage(), e);
            }
            // initializeApp sends no callback of its own; script learns of success through the
            // token callback.
            source.setResult(null);
        });

        // 初期化後にトークンを取得する
        getToken(param);
        SdeCmnLogTrace.d(TAG, "initializeApp#OUT");
        return true;
    }

    /**
     * プッシュ通知受信
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean onMessage(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "onMessage#IN");
        SdeCmnLogTrace.d(TAG, "onMessage#OUT");
        return true;
    }

    /**
     * 受信済みプッシュ通知の取得
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean pullMessages(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "pullMessages#IN");
        String callback = param.getStringParam("callback");
        // Empties the queue immediately, outside TaskQueue. An empty queue gives "[]". With no
        // callback nothing is sent, but the messages are still removed.
        PushMessage[] messages = PushMessageQueue.pullAll();
        String result = new Gson().toJson(messages);
        notifyResult(callback, RESULT_SUCCESS, result);
        SdeCmnLogTrace.d(TAG, "pullMessages#OUT");
        return true;
    }


    /**
     * トピック購読の登録
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean subscribeToTopic(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "subscribeToTopic#IN");

        // コールバック関数を取得
        String callback = param.getStringParam("callback");

        // トピックを取得
        String topic = param.getStringParam("topic");

        taskQueue.add(source -> {
            try {
                // getInstance throws IllegalStateException when Firebase is not initialized; the
                // catch below reports status.NG with the topic.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(task -> {
                            String result;
                            if (task.isSuccessful()) {
                                result = RESULT_SUCCESS;
                            } else {
                                result = RESULT_FAILED;
                            }
                            if (!task.isSuccessful()) {
                                SdeCmnLogTrace.w(TAG, "Subscribe To Topic failed", task.getException());
                            }
                            // The topic is passed back as the message so script can tell which
                            // subscription finished.
                            notifyResult(callback, result, topic);
                            source.setResult(null);
                        });
            } catch (IllegalStateException e) {
                SdeCmnLogTrace.e(TAG, e.getMessage(), e);
                notifyResult(callback, RESULT_FAILED, topic);
                source.setResult(null);
            }
        });

        SdeCmnLogTrace.d(TAG, "subscribeToTopic#OUT");
        return true;
    }

    /**
     * トピック購読の解除
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean unsubscribeFromTopic(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "unsubscribeFromTopic#IN");
        String callback = param.getStringParam("callback");
        String topic = param.getStringParam("topic");

        taskQueue.add(source -> {
            try {
                // Works the same way as subscribeToTopic, with the topic echoed back on both
                // success and failure.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                        .addOnCompleteListener(task -> {
                            String result;
                            if (task.isSuccessful()) {
                                result = RESULT_SUCCESS;
                            } else {
                                result = RESULT_FAILED;
                            }
                            if (!task.isSuccessful()) {
                                SdeCmnLogTrace.w(TAG, "Unsubscribe To Topic failed", task.getException());
                            }
                            notifyResult(callback, result, topic);
                            source.setResult(null);
                        });
            } catch (IllegalStateException e) {
                SdeCmnLogTrace.e(TAG, e.getMessage(), e);
                notifyResult(callback, RESULT_FAILED, topic);
                source.setResult(null);
            }
        });

        SdeCmnLogTrace.d(TAG, "unsubscribeFromTopic#OUT");
        return true;
    }

    /**
     * FCMのトークン取得処理
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean getToken(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "getToken#IN");
        String callback = param.getStringParam("callback");

        taskQueue.add(source -> {
            try {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            String token = "";
                            if (task.isSuccessful()) {
                                // The token stays "" when the request fails, so the callback
                                // always receives a string.
                                token = task.getResult();
                            }
                            String result;
                            if (task.isSuccessful()) {
                                result = RESULT_SUCCESS;
                            } else {
                                result = RESULT_FAILED;
                            }
                            if (!task.isSuccessful()) {
                                SdeCmnLogTrace.w(TAG, "Fetching FCM registration token failed", task.getException());
                            }

                            // Log
                            SdeCmnLogTrace.d(TAG, "FCM Token result: " + result);
                            notifyResult(callback, result, token);
                            source.setResult(null);
                        });
            } catch (IllegalStateException e) {
                SdeCmnLogTrace.e(TAG, e.getMessage(), e);
                notifyResult(callback, RESULT_FAILED, "");
                source.setResult(null);
            }
        });
        SdeCmnLogTrace.d(TAG, "getToken#OUT");
        return true;
    }

    /**
     * FCMのトークン削除処理
     *
     * @param param 引数
     * @return 処理結果
     */
    public boolean deleteToken(final SdeCmnIFParam param) {
        SdeCmnLogTrace.d(TAG, "deleteToken#IN");
        String callback = param.getStringParam("callback");

        taskQueue.add(source -> {
            try {
                FirebaseMessaging.getInstance().deleteToken()
                        .addOnCompleteListener(task -> {
                            String result;
                            if (task.isSuccessful()) {
                                result = RESULT_SUCCESS;
                            } else {
                                result = RESULT_FAILED;
                            }
                            if (!task.isSuccessful()) {
                                SdeCmnLogTrace.w(TAG, "Deleting FCM token failed", task.getException());
                            }
                            // The message is always empty; only the status shows whether the
                            // deletion worked.
                            notifyResult(callback, result, "");
                            source.setResult(null);
                        });
            } catch (IllegalStateException e) {
                SdeCmnLogTrace.e(TAG, e.getMessage(), e);
                notifyResult(callback, RESULT_FAILED, "");
                source.setResult(null);
            }
        });
        SdeCmnLogTrace.d(TAG, "deleteToken#OUT");
        return true;
    }

    /**
     * 結果通知
     *
     * @param callback コールバック関数名
     * @param result   結果
     * @param message  メッセージ
     */
    private void notifyResult(String callback, String result, String message) {
        // escapeJsString cannot take null, so a null message becomes "".
        if (message == null) {
            message = "";
        }
        SdeCmnLogTrace.d(TAG, "notifyResult#IN (" + result + ", " + message + ")");

        // Without a callback name, nothing is sent to script.
        if (callback != null) {
            // JavaScriptの文字列リテラル用にエスケープする
            sdeCallBackJavaScript(callback + "({'status':'" + result + "'},'" + escapeJsString(message) + "')");
        }
        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }

    /**
     * JavaScriptの単一引用符文字列リテラル用のエスケープ
     *
     * @param value 文字列
     * @return エスケープ後の文字列
     */
    public static String escapeJsString(String value) {
        // value must not be null. The 16 spare characters leave room for a few escapes before the
        // builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // U+2028 and U+2029 end a line in older JavaScript string literals, so they are
                // written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
