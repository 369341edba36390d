/*
 * Lists the values read from a push message, including icon, sound and channel id, so a message
 * can be shown the same way whatever service delivered it.
 */
package com.galvanix.accesscontrol.lib.notifications.messages;

/**
 * A push message as NotificationManager reads it, whatever service delivered it.
 */
public interface IRemoteMessage {

    String getTitle();

    String getMessage();

    String getFrom();

    String getIcon();

    /**
     * The inbox message GUID; a message with one opens InboxMessageActivity and is broadcast locally.
     */
    String getGUID();

    String getSound();

    /**
     * The id of the channel to post on; unknown or null ids fall back to the default channel.
     */
    String getChannelId();
}
