/*
 * Describes the bulk channel: a fixed name and ID, a localized description, default importance,
 * and a custom sound from the app's raw resources. getChannelSound returns that sound only after
 * opening it succeeds, so it never returns a URI that failed to open. On failure it logs and
 * returns null, which INotificationChannel defines as the system default sound.
 */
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
 * Bulk Notification Channel
 *
 */

public class BulkNotificationChannel implements INotificationChannel {

    @Override
    public String getChannelName(Context context) {
        return "Bulk";
    }

    @Override
    public String getChannelDescription(Context context) {
        return context.getResources().getString(R.string.bulk_channel_desc);
    }

    @Override
    public String getChannelID() {
        return "com.garbezo.bulk";
    }

    @Override
    public int getNotificationPriority() {
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public Uri getChannelSound(Context context) {

        // Builds an android.resource URI from the package name and the raw resource's numeric id.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notification_bulk);

        try {

            // Opening the stream checks that the resource resolves; otherwise the default sound is used.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            inputStream.close();

        } catch (Exception e) {

            // The failure is logged with the member number, and returning null leaves the channel
            // on the system default sound.
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "ResourceMissingException", "Bulk Sound Missing Exception");

            return null;

        }

        return uri;

    }

}
