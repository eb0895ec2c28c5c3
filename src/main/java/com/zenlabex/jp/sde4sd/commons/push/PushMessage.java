/*
 * One received push as Gson serializes it; notification or data stays null when absent.
 */
package com.zenlabex.jp.sde4sd.commons.push;

import java.util.Map;

/**
 * FCM受信の1メッセージ内容を格納する構造体
 */
public class PushMessage {
    public static class Notification {
        String title;
        String body;
    }

    Notification notification;
    Map<String, String> data;
}
