/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which is not on
 * the classpath. Like the real class it is built from the message Bundle FCM puts in the
 * MESSAGING_EVENT intent: "from" is the sender, "gcm.n.title" / "gcm.n.body" the notification,
 * and every other key not starting with "google." or "gcm." (and not "from", "message_type",
 * "collapse_key") a data entry. Not Parcelable; no Builder.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Sender of the message (sender id or "/topics/<topic>"). */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** Data payload; empty when the message has none. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** Notification payload, or null for a data-only message. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body"));
            }
        }
        return null;
    }

    /**
     * Holds only title and body, while the real class also carries icon, channel, click action and
     * more.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
