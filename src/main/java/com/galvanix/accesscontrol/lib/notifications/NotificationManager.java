/*
 * Builds and posts app notifications from incoming remote messages. A process-wide singleton,
 * created once by init, registers six channels with the system on Android O and later when
 * notifications are enabled, and keeps them in a map keyed by channel ID. pushNotification
 * resolves the message's channel through getChannelById, which falls back to a new default
 * channel. It then picks a tap target, adjusts the notification volume, and posts the
 * notification. For emergency messages while the app is in the foreground, it also plays the siren
 * for guards, opens a full-screen activity and swaps in an alarm-style builder. Finally it sends a
 * local broadcast when the message has a GUID. init must run first, because getChannelById
 * dereferences getInstance() without a null check.
 */
package com.galvanix.accesscontrol.lib.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.notifications.channels.BulkNotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.channels.DefaultNotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.channels.EmergencyNotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.channels.EnterNotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.channels.ExitNotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.channels.INotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.channels.PromotionNotificationChannel;
import com.galvanix.accesscontrol.lib.notifications.messages.IRemoteMessage;
import com.galvanix.accesscontrol.modules.inbox.view.message.InboxMessageActivity;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 *
 * Notification Manager
 *
 */

public class NotificationManager {

    private static final String TAG = "NotificationManager";

    /**
     * Action of the local broadcast sent after a message with a GUID is handled; the only extra it
     * carries is MESSAGE_GUID_EXTRA.
     */
    public static final String INTENT_ACTION_NOTIFICATION = "com.garbezo.broadcast.NOTIFICATION";

    /**
     * Application context taken in the constructor, so the singleton keeps no reference to
     * whatever Activity or Service was passed to init.
     */
    private Context mCtx;

    private static NotificationManager mInstance;

    /**
     * Channels added so far, keyed by channel ID; adding a second channel with the same ID
     * replaces the first entry. Below O, or with notifications disabled, the constructor adds none
     * and every lookup falls back to the default channel.
     */
    private Map<String, INotificationChannel> mNotificationChannels;

    private NotificationManager(Context context) {

        mCtx = context.getApplicationContext();

        mNotificationChannels = new HashMap<>();



        // System channels exist only from API 26; the enabled check also leaves the map empty when
        // the user has turned notifications off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            android.app.NotificationManager notificationManager = mCtx.getSystemService(android.app.NotificationManager.class);

            if (notificationManager != null && notificationManager.areNotificationsEnabled()) {

                addNotificationChannel(new EmergencyNotificationChannel())
                        .addNotificationChannel(new BulkNotificationChannel())
                        .addNotificationChannel(new DefaultNotificationChannel())
                        .addNotificationChannel(new EnterNotificationChannel())
                        .addNotificationChannel(new ExitNotificationChannel())
                        .addNotificationChannel(new PromotionNotificationChannel());

            }

        }

    }

    /**
     * Add Notification Channel
     *
     * @param channel: INotificationChannel
     */

    public NotificationManager addNotificationChannel(INotificationChannel channel) {

        // Any exception is sent to Crashlytics and swallowed; because the map put sits inside the
        // same try, a channel that failed here is not recorded.
        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                android.app.NotificationManager mNotificationManager =  mCtx.getSystemService(android.app.NotificationManager.class);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                // Importance comes from the channel itself, for example IMPORTANCE_MAX for the
                // emergency channel and IMPORTANCE_HIGH for enter and exit.
                NotificationChannel notificationChannel = new NotificationChannel(channel.getChannelID(), channel.getChannelName(mCtx), channel.getNotificationPriority());

                notificationChannel.setDescription(channel.getChannelDescription(mCtx));

                notificationChannel.enableVibration(true);

                // getChannelSound opens the raw resource on every call and returns null when it
                // cannot; the channel then keeps the system default sound.
                if(channel.getChannelSound(mCtx) != null) {

                    notificationChannel.setSound(channel.getChannelSound(mCtx), audioAttributes);

                } else {

                    Log.d(TAG, "Sound File Missing: " + channel.getChannelName(mCtx));

                }

                // Sound and vibration of a channel ID that already exists on the device are not
                // changed by this call; the system keeps the settings from its first creation.
                mNotificationManager.createNotificationChannel(notificationChannel);

            }

            // Runs below O as well, so a channel added there can still be found by getChannelById
            // for the pre-O sound path in pushNotification.
            mNotificationChannels.put(channel.getChannelID(), channel);

        } catch (Exception e) {

            Crashlytics.getInstance().recordException(e);

        }

        // Returns this so channels can be chained, as the constructor does.
        return this;

    }

    /**
     * Initialize Notification Manager
     *  Should only be called once after Application is created
     *
     * @param context: Context
     */

    public static void init(Context context) {
        // Only the first call creates the instance; contexts passed to later calls are ignored.
        if (mInstance == null) {
            mInstance = new NotificationManager(context);
        }
    }

    /**
     *
     * Get Notification Manager Instance
     *
     * @return: NotificationManager
     */

    public static NotificationManager getInstance() {
        // Null until init has run.
        return mInstance;
    }

    /**
     * Get Notification Channel by ID, falling back to the default channel
     *
     * @param channelId: Channel ID
     *
     */

    public static INotificationChannel getChannelById(String channelId) {

        // An unknown or null ID misses the map, and so does any ID when no channels were
        // registered. Each miss returns a new, unregistered DefaultNotificationChannel.
        if(getInstance().mNotificationChannels.get(channelId) != null) {
            return getInstance().mNotificationChannels.get(channelId);
        }

        return new DefaultNotificationChannel();

    }

    /**
     * Is App in Foreground
     *
     * @return: Is App In Foreground
     */

    public static boolean isAppInForeground(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        // No process list is treated as being in the background.
        if (procInfos == null)
            return false;

        String mPackageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {

            // Only a process named exactly like the package counts, and only at
            // IMPORTANCE_FOREGROUND; visible or service importance returns false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(mPackageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Push Notification
     *
     * @param remoteMessage: IRemoteMessage
     *
     */

    public static void pushNotification(IRemoteMessage remoteMessage) {

        // The message is dropped only when the user is neither registered nor has a member number;
        // either one lets it through.
        if (!OpenItemData.getInstance().getIsRegistered() && StringHelper.isNullOrEmpty(OpenItemData.getInstance().getMemberNumber())) {
            return;
        }

        // Messages arriving before init are silently dropped.
        if(getInstance() == null) {
            return;
        }

        if(getInstance().mCtx == null) {
            return;
        }

        Log.d(TAG, "[pushNotification] Push Notification { MessageGUID: " + remoteMessage.getGUID() + " ChannelID: " + remoteMessage.getChannelId() + " Message: " + remoteMessage.getMessage() + " Sound: "  + remoteMessage.getSound() + " }");

        NotificationManager notificationManager = NotificationManager.getInstance();

        assert notificationManager != null;

        Context ctx = notificationManager.mCtx;

        // The default tap target is LaunchActivity; a non-empty GUID switches it to
        // InboxMessageActivity with the GUID, body and title as extras.
        Intent intent = new Intent(ctx, LaunchActivity.class);

        if(!StringHelper.isNullOrEmpty(remoteMessage.getGUID())) {

            intent = new Intent(ctx, InboxMessageActivity.class);
            intent.putExtra("MESSAGE_GUID_EXTRA", remoteMessage.getGUID());
            intent.putExtra("MESSAGE_BODY_EXTRA", remoteMessage.getMessage());
            intent.putExtra("MESSAGE_TITLE_EXTRA", remoteMessage.getTitle());

        }


        intent.putExtra("REQUEST_CODE", 810);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The application label is the title unless the message carries a non-empty one.
        String contentTitle = getInstance().mCtx.getString(getInstance().mCtx.getApplicationInfo().labelRes);

        if(!StringHelper.isNullOrEmpty(remoteMessage.getTitle())) {
            contentTitle = remoteMessage.getTitle();
        }

        Random rand = new Random();

        // n lies in 1..9999 and serves as the PendingIntent request code. Separate notifications
        // therefore usually get distinct PendingIntents with their own extras, although two
        // messages can still draw the same n.
        int n = rand.nextInt(9999) + 1;

        PendingIntent contentIntent = null;

        // FLAG_IMMUTABLE exists only from API 23, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            contentIntent = PendingIntent.getActivity(OpenItemSDK.getContext(), n, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        } else {

            contentIntent = PendingIntent.getActivity(OpenItemSDK.getContext(), n, intent, PendingIntent.FLAG_ONE_SHOT);

        }

        INotificationChannel notificationChannel = getChannelById(remoteMessage.getChannelId());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getInstance().mCtx, notificationChannel.getChannelID());

        builder.setLargeIcon(BitmapFactory.decodeResource(getInstance().mCtx.getResources(), R.drawable.ic_notification));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(contentTitle)
                .setContentText(remoteMessage.getMessage())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent);

        // The second setDefaults replaces the first, leaving only default lights and vibration and
        // no default sound.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        int streamType = AudioManager.STREAM_NOTIFICATION;

        AudioManager audioManager = (AudioManager) OpenItemSDK.getContext().getSystemService(Context.AUDIO_SERVICE);

        if(audioManager != null) {

            try {

                // For emergencies the notification stream is raised to the alarm stream's maximum.
                // Other channels get half the notification maximum by integer division; for
                // example, a maximum of 7 gives 3.
                if("com.garbezo.emergency".equals(remoteMessage.getChannelId())) {

                    audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_SHOW_UI);

                } else {

                    if(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) > 0)
                        audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2, AudioManager.FLAG_SHOW_UI);
                    else
                        audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_SHOW_UI);


                }

            } catch (Exception ex) {

                // A failed volume change is logged both locally and through LogHelper, and the
                // notification still goes out.
                Log.d(TAG, "Exception: " + ex);

                LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "NotificationException", ex.toString());

            }


        }

        // The full-screen and alarm path runs only when both conditions hold; a background
        // emergency gets the normal builder.
        if(isAppInForeground(notificationManager.mCtx) && "com.garbezo.emergency".equals(remoteMessage.getChannelId())) {

            try {

                // Only guard users hear the siren played directly. The player releases itself on
                // completion, or right away if setup fails.
                if(AppData.getInstance().isGuard()) {
                    MediaPlayer mp = new MediaPlayer();
                    try {
                        mp.setDataSource(ctx, notificationChannel.getChannelSound(ctx));
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.prepare();
                        mp.start();
                    } catch (Exception e) {
                        mp.release();
                        e.printStackTrace();
                    }

                }

                Context context = OpenItemSDK.getContext();

                if(context != null && !UIHelper.isFinishingOrNull(context)) {

                    try {

                        Intent notificationIntent = new Intent(context, FullScreenNotificationActivity.class);
                        notificationIntent.putExtra("contentTitle", contentTitle);
                        notificationIntent.putExtra("message", remoteMessage.getMessage());
                        notificationIntent.putExtra("MESSAGE_GUID_EXTRA", remoteMessage.getGUID());
                        notificationIntent.putExtra("MESSAGE_BODY_EXTRA", remoteMessage.getMessage());
                        notificationIntent.putExtra("MESSAGE_TITLE_EXTRA", remoteMessage.getTitle());
                        // NEW_TASK is needed because the SDK context is not guaranteed to be an
                        // Activity.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(notificationIntent);

                    } catch (Exception e) {

                        e.printStackTrace();
                        Crashlytics.getInstance().recordException(e);

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();

                Crashlytics.getInstance().recordException(e);
            }

            // Replaces the earlier builder entirely, dropping its large icon, visibility and
            // defaults. The alarm notification has high priority and alarm category, and it stays
            // after a tap.
            builder = new NotificationCompat.Builder(getInstance().mCtx, notificationChannel.getChannelID())
                    .setSmallIcon(R.drawable.ic_error_56_red)
                    .setContentTitle(contentTitle)
                    .setContentText(remoteMessage.getMessage())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false);

        } else {

            // Before O the sound is set on the notification itself; from O on, the channel
            // supplies it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                Uri uri = notificationChannel.getChannelSound(getInstance().mCtx);

                if(uri != null) {
                    builder.setSound(uri);
                } else {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }

            }

        }

        android.app.NotificationManager notificationHelper = (android.app.NotificationManager) notificationManager.mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with a null body is never posted. Its ID is the body's hashCode, so a later
        // message with identical text replaces the earlier notification.
        if(notificationHelper != null && builder != null && remoteMessage.getMessage() != null) {

            notificationHelper.notify(remoteMessage.getMessage().hashCode(), builder.build());

        }

        Log.d(TAG, "(onNotification) Notify Listeners...");

        // Listeners are told only about messages that have a GUID, matching the inbox tap target
        // chosen above.
        if(!StringHelper.isNullOrEmpty(remoteMessage.getGUID())) {

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(INTENT_ACTION_NOTIFICATION);
            broadcastIntent.putExtra("MESSAGE_GUID_EXTRA", remoteMessage.getGUID());
            LocalBroadcastManager.getInstance(notificationManager.mCtx).sendBroadcast(broadcastIntent);

        }

    }

}
