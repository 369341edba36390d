/*
 * The contract each channel class fulfils so that a system channel can be created from it and
 * chosen by ID. Name and description take a Context because they may come from resources.
 */
package com.galvanix.accesscontrol.lib.notifications.channels;

import android.content.Context;
import android.net.Uri;

/**
 * A notification channel: NotificationManager registers it under its ID and posts the messages
 * that name that ID on it.
 */
public interface INotificationChannel {

    String getChannelName(Context context);

    String getChannelDescription(Context context);

    /**
     * Messages are matched to a channel by this value, so each implementation needs a different
     * one.
     */
    String getChannelID();

    /**
     * @return one of android.app.NotificationManager.IMPORTANCE_*
     */
    int getNotificationPriority();

    /**
     * @return the channel's sound, or null for the system default sound
     */
    Uri getChannelSound(Context context);
}
