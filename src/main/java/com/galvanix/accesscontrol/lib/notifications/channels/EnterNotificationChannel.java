package com.galvanix.accesscontrol.lib.notifications.channels;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.LogHelper;

import java.io.InputStream;

/**
 *
 * Enter Notification Channel
 *
 */

public class EnterNotificationChannel implements INotificationChannel {

    /**
     * Get Channel Name
     *
     * @param context
     * @return Channel Name
     */

    @Override
    public String getChannelName(Context context) {
        // Shown to the user in system settings as the channel name.
        return "Enter";
    }

    @Override
    public String getChannelDescription(Context context) {
        return context.getResources().getString(R.string.enter_channel_desc);
    }

    /**
     * Get Channel ID
     *
     * @return Channel ID
     */

    @Override
    public String getChannelID() {
        // Incoming messages name this ID to select the channel; unknown IDs fall back to the
        // default channel.
        return "com.garbezo.enter";
    }

    /**
     * Get Notification Priority
     *
     * @return NotificationManager.IMPORTANCE_HIGH
     */

    @Override
    public int getNotificationPriority() {
        // High importance lets these notifications make sound and pop up; Android fixes it once
        // the channel exists.
        return NotificationManager.IMPORTANCE_HIGH;
    }

    /**
     * Get Channel Sound
     *
     * @return Uri
     */

    @Override
    public Uri getChannelSound(Context context) {

        // Refers to the raw sound resource through an android.resource URI built from the package
        // name.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.generic_01);

        try {

            // Opening the stream checks that the resource resolves. Any failure is logged and null
            // is returned, so callers fall back to default sound.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            inputStream.close();

        } catch (Exception e) {

            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "ResourceMissingException", "Enter Sound Missing Exception");

            return null;

        }

        // A second check needs to be run by caller to verify value returned is valid
        return uri;

    }

}
