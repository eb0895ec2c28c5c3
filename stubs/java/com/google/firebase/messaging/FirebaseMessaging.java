/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging), which is not
 * on the classpath. Real FCM needs Google Play services and Google's servers, which these machines
 * lack. This stand-in works locally: a registration token is generated once per FirebaseApp
 * (random UUID), kept in the app's SharedPreferences until deleteToken(); topic subscriptions are
 * kept as a set in the same preferences. Nothing is sent to or received from a server; messages
 * reach the app's messaging service only through FirebaseMessagingService.deliver(...).
 * Only the members this project calls are present.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final String PREFERENCES = "com.google.firebase.messaging.standin";
    private static final String KEY_TOKEN = "token|";
    private static final String KEY_TOPICS = "topics|";
    private static final String TOPIC_PREFIX = "/topics/";
    /** Topic names FCM accepts. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging sInstance;

    private final FirebaseApp app;
    private final SharedPreferences preferences;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.preferences = app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the instance for the default FirebaseApp.
     *
     * @throws IllegalStateException if the default FirebaseApp is not initialized
     */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.app != app) {
            sInstance = new FirebaseMessaging(app);
        }
        return sInstance;
    }

    /** Returns the registration token, generating and storing one if there is none yet. */
    public synchronized Task<String> getToken() {
        String key = KEY_TOKEN + app.getPersistenceKey();
        String token = preferences.getString(key, null);
        if (token == null) {
            // A token made here never reaches onNewToken, which real FCM calls for each newly
            // generated token.
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).apply();
        }
        return Tasks.forResult(token);
    }

    /** Forgets the token; subscriptions belong to the token, so they are dropped with it. */
    public synchronized Task<Void> deleteToken() {
        preferences.edit()
                .remove(KEY_TOKEN + app.getPersistenceKey())
                .remove(KEY_TOPICS + app.getPersistenceKey())
                .apply();
        return Tasks.forResult(null);
    }

    /**
     * Succeeds at once for any valid name, while the real call goes to the server and can fail.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return updateTopics(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return updateTopics(topic, false);
    }

    /** A topic FCM would reject fails the task with IllegalArgumentException, as the real API does. */
    private synchronized Task<Void> updateTopics(String topic, boolean subscribe) {
        if (topic != null && topic.startsWith(TOPIC_PREFIX)) {
            topic = topic.substring(TOPIC_PREFIX.length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        String key = KEY_TOPICS + app.getPersistenceKey();
        Set<String> topics = new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        preferences.edit().putStringSet(key, topics).apply();
        return Tasks.forResult(null);
    }
}
