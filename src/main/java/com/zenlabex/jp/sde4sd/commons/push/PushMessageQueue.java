/*
 * Process-wide static queue of received pushes. It is filled by the messaging service or from an
 * Intent and drained by script through SdePush.pullMessages. Every method that touches the queue
 * synchronizes on the class, so a pull cannot lose a message added at the same moment.
 */
package com.zenlabex.jp.sde4sd.commons.push;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class PushMessageQueue {
    private static final Queue<PushMessage> messages = new ArrayDeque<>();

    private static final String MESSAGE_ID = "google.message_id";
    private static final String TAG = "PushMessageQueue";

    /**
     * Queues only Intents whose extras hold the FCM message-id key and returns null otherwise. The
     * whole extras bundle, including that key, becomes data; notification stays null.
     */
    static public PushMessage add(Intent intent) {

        if (intent.getExtras() != null &&
                (intent.getExtras().get(MESSAGE_ID) != null)) {
        } else {
            return null;
        }
        PushMessage msg = new PushMessage();
        Bundle data = intent.getExtras();
        msg.data = bundle2map(data);
        return add(msg);
    }

    static public synchronized PushMessage add(PushMessage message){
        messages.add(message);
        return message;
    }

    /**
     * Takes the snapshot and clears the queue under one lock, so each message is returned by
     * exactly one pull.
     */
    static public synchronized PushMessage[] pullAll(){
        PushMessage[] ret = fetchAll();
        messages.clear();
        return ret;
    }

    static public synchronized PushMessage[] fetchAll(){
        // Returns the messages in arrival order without removing them.
        return messages.toArray(new PushMessage[messages.size()]);
    }

    static private Map bundle2map(Bundle bundle) {
        Map map = new HashMap();
        for (String key : bundle.keySet()) {
            Object val = bundle.get(key);
            // Nested Bundles become nested maps, so Gson writes them as JSON objects.
            if (val != null && val instanceof Bundle) {
                val = bundle2map((Bundle)val);
            }
            map.put(key, val);
        }
        return map;
    }
}
