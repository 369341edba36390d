/*
 * Describes the general channel for messages that name no known channel: a fixed name and ID, a
 * localized description, high importance and no custom sound.
 */
package com.galvanix.accesscontrol.lib.notifications.channels;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.galvanix.accesscontrol.R;

/**
 *
 * Default Notification Channel: messages that name no known channel are posted here
 *
 */

public class DefaultNotificationChannel implements INotificationChannel {

    @Override
    public String getChannelName(Context context) {
        return "General";
    }

    @Override
    public String getChannelDescription(Context context) {
        return context.getResources().getString(R.string.default_channel_desc);
    }

    @Override
    public String getChannelID() {
        return "com.garbezo.default";
    }

    @Override
    public int getNotificationPriority() {
        // Bulk uses default importance and Promotion low, so of the three channels only this one
        // may make sound and appear as a heads-up notification.
        return NotificationManager.IMPORTANCE_HIGH;
    }

    /**
     * @return null: the channel keeps the system default sound
     */
    @Override
    public Uri getChannelSound(Context context) {
        return null;
    }

}
