/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), which
 * is not on the classpath. Real FCM delivers messages through Google Play services, which these
 * machines lack. Here a message is handed to the app's own messaging service with deliver(...):
 * it finds the service the manifest registers for action com.google.firebase.MESSAGING_EVENT,
 * creates it and runs onCreate, onMessageReceived and onDestroy on the calling thread.
 * There is no token refresh from a server, so onNewToken is never called by this stand-in.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {
    /** Action the messaging service is registered for in the manifest. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public FirebaseMessagingService() {
    }

    /** Called for each message delivered to this service. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is generated. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a message to the app's registered messaging service.
     *
     * @param context any context of the app
     * @param message the message
     * @return false if the manifest registers no service for MESSAGING_EVENT
     */
    public static boolean deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        String name = services.get(0).serviceInfo.name;
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(name, true, context.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create messaging service " + name, e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        try {
            // Real FCM makes this call on a background thread, not on the caller's thread.
            service.onMessageReceived(message);
        } finally {
            service.onDestroy();
        }
        return true;
    }
}
