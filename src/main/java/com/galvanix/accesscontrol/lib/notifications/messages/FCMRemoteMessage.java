/*
 * Wraps a received Firebase message and exposes its display fields, taking each value from the
 * message's data map when an entry is there and otherwise from its notification payload. Title,
 * body and sound are read only when a notification payload exists, while the GUID falls back to
 * the message id instead. Every getter except getFrom swallows exceptions and then returns an
 * empty string.
 */
package com.galvanix.accesscontrol.lib.notifications.messages;

import com.google.firebase.messaging.RemoteMessage;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class FCMRemoteMessage implements IRemoteMessage {
    private RemoteMessage mMessage;
    /**
     * Never null after construction, because an empty map replaces missing data, so the lookups
     * below need no null check on it.
     */
    private Map<String, String> mData;

    public FCMRemoteMessage(RemoteMessage message) {
        mMessage = message;
        if (message.getData() != null) {
            mData = mMessage.getData();
        } else {
            mData = new HashMap<String, String>();
        }
    }

    @Override
    public String getTitle() {
        String title = "";
        try {
            if (mMessage != null && mMessage.getNotification() != null) {
                // The data entry "title" is looked up with the notification title passed as the
                // fallback. Without a notification payload the result stays empty.
                title = StringHelper.getMapValueWithKeyNotNullOrEmpty(mData, "title", 
                        mMessage.getNotification().getTitle());
            }
        } catch (Exception e) {
        }
        return title;
    }

    @Override
    public String getMessage() {
        String message = "";
        try {
            if (mMessage != null && mMessage.getNotification() != null) {
                message = StringHelper.getMapValueWithKeyNotNullOrEmpty(mData, "message",
                        mMessage.getNotification().getBody());
            }
        } catch (Exception e) {
        }
        return message;
    }

    @Override
    public String getFrom() {
        return mMessage.getFrom();
    }

    @Override
    public String getIcon() {
        String icon = "";
        try {
            if (mMessage != null && mMessage.getNotification() != null) {
                icon = mMessage.getNotification().getIcon();
            }
        } catch (Exception e) {
        }
        return icon;
    }

    @Override
    public String getGUID() {

        try {
            // Lookup order is "ContactMessageGuid", then "contact_message_guid", then the message
            // id, because each inner call supplies the fallback for the outer one.
            return StringHelper.getMapValueWithKeyNotNullOrEmpty(mData, "ContactMessageGuid",
                    StringHelper.getMapValueWithKeyNotNullOrEmpty(mData, "contact_message_guid",
                            mMessage.getMessageId()));
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String getSound() {
        String sound = "";
        try {
            if (mMessage != null && mMessage.getNotification() != null) {
                // "sound" is tried first, then "soundname", then the notification's own sound.
                sound = StringHelper.getMapValueWithKeyNotNullOrEmpty(mData, 
                    "sound", StringHelper.getMapValueWithKeyNotNullOrEmpty(mData, 
                         "soundname", mMessage.getNotification().getSound()));
            }
        } catch (Exception e) {
        }
        return sound;
    }

    @Override
    public String getChannelId() {
        String channelId = "";
        try {
            if (mMessage != null && mMessage.getNotification() != null) {
                channelId = mMessage.getNotification().getChannelId();
            }
        } catch (Exception e) {
        }
        return channelId;
    }
}
