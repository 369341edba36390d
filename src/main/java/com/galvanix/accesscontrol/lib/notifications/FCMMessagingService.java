/*
 * Firebase calls onMessageReceived for each incoming message. The service logs the sender, wraps
 * the RemoteMessage in FCMRemoteMessage and passes it to pushNotification. That
 * NotificationManager is the app's own class in this package, not android.app.NotificationManager.
 */
package com.galvanix.accesscontrol.lib.notifications;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galvanix.accesscontrol.lib.notifications.messages.FCMRemoteMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the app's Firebase Cloud Messaging messages and hands each to NotificationManager.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "[onMessageReceived] From: " + remoteMessage.getFrom());
        NotificationManager.pushNotification(new FCMRemoteMessage(remoteMessage));
    }
}
