package com.galvanix.accesscontrol.lib.notifications.channels;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.LogHelper;

/**
 *
 * Emergency Notification Channel
 *
 */

public class EmergencyNotificationChannel implements INotificationChannel {

    /**
     * Get Channel Name
     *
     * @param context
     * @return Channel Name
     */

    @Override
    public String getChannelName(Context context) {
        // Shown to the user in system settings as the channel name.
        return "Panic";
    }

    @Override
    public String getChannelDescription(Context context) {
        return context.getResources().getString(R.string.emergency_channel_desc);
    }

    /**
     * Get Channel ID
     *
     * @return Channel ID
     */

    @Override
    public String getChannelID() {
        // NotificationManager compares incoming channel IDs against this exact string to trigger
        // the foreground alarm and the raised volume.
        return "com.garbezo.emergency";
    }

    /**
     * Get Notification Priority
     *
     * @return NotificationManager.IMPORTANCE_MAX
     */

    @Override
    public int getNotificationPriority() {
        // Highest importance, so the channel can pop up on screen; Android fixes it once the
        // channel exists.
        return NotificationManager.IMPORTANCE_MAX;
    }

    /**
     * Get Channel Sound
     *
     * @return Uri
     */

    @Override
    public Uri getChannelSound(Context context) {

        // Refers to the raw siren resource through an android.resource URI built from the package
        // name.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.alarm_siren);

        try {
            // Opening and closing the stream checks that the resource resolves. Any failure is
            // logged and null is returned, so callers fall back to default sound.
            context.getContentResolver().openInputStream(uri).close();
        } catch (Exception e) {
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "ResourceMissingException", "Emergency Sound Missing Exception");
            return null;
        }

        // A second check needs to be run by caller to verify value returned is valid
        return uri;

    }

}
