/*
 * Drives FCMMessagingService with raw RECEIVE intents, then inspects what Robolectric's
 * notification manager, activity queue and local broadcasts hold. Every test starts with a fresh
 * NotificationManager singleton and a registered member, so a message is posted unless the test
 * changes that. The cases cover posting on the requested channel, falling back to the default
 * channel, and dropping messages for a user who is neither registered nor has a member number.
 * They also cover the local broadcast of a message GUID, the full-screen alert for emergencies,
 * and the channels created by init.
 */
package com.galvanix.accesscontrol.lib.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.view.message.InboxMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Push messages delivered to the app's messaging service as Firebase hands them over. */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    private Application app;
    private android.app.NotificationManager system;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        system = app.getSystemService(android.app.NotificationManager.class);
        // The singleton outlives the test's application in the shared sandbox: start it afresh
        // the way AccessControlApplication.onCreate does.
        Field instance = NotificationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // init runs after the reset, so the channels are created against this test's application.
        NotificationManager.init(app);
        // Registered and with a member number: the state in which messages are shown.
        settings().putBoolean("IsRegistered", true).putString("MemberNumber", "1001").commit();
    }

    private android.content.SharedPreferences.Editor settings() {
        return app.getSharedPreferences("AccessControl", Context.MODE_PRIVATE).edit();
    }

    /** Hands a message to the service the way the Firebase client does (RECEIVE intent). */
    private static void deliver(String messageId, String channelId, String title, String body, String guid) {
        Bundle data = new Bundle();
        // The gcm.n.* keys carry the notification's title, body and channel the way FCM lays them
        // out, with gcm.n.e set to 1 marking a notification payload.
        data.putString("from", "1234");
        // A null id, channel or GUID leaves the key out, as when the sender sets none.
        if (messageId != null) data.putString("google.message_id", messageId);
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        if (channelId != null) data.putString("gcm.n.android_channel_id", channelId);
        if (guid != null) data.putString("ContactMessageGuid", guid);
        // A new service is set up for each message.
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
        // Runs anything the service posted to the main thread before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test unless exactly one notification was posted.
     */
    private Notification only() {
        List<Notification> all = shadowOf(system).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void postsOnNamedChannelAndTapOpensInboxMessage() {
        deliver("m-1", "com.garbezo.enter", "Gate", "Visitor at the gate", "G-42");

        Notification n = only();
        assertEquals("com.garbezo.enter", n.getChannelId());
        assertEquals("Gate", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Visitor at the gate", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent shows the intent the PendingIntent wraps, that is, what a tap would
        // start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InboxMessageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("G-42", tap.getStringExtra("MESSAGE_GUID_EXTRA"));
        assertEquals("Visitor at the gate", tap.getStringExtra("MESSAGE_BODY_EXTRA"));
        assertEquals("Gate", tap.getStringExtra("MESSAGE_TITLE_EXTRA"));
        assertEquals(810, tap.getIntExtra("REQUEST_CODE", 0));
    }

    @Test
    public void unknownOrMissingChannelFallsBackToDefaultAndTapOpensLauncher() {
        // Both messages lack a message id, yet two notifications are expected, so posting does not
        // depend on having one.
        deliver(null, "com.example.nothing", "One", "First", null);
        deliver(null, null, "Two", "Second", null);

        List<Notification> all = shadowOf(system).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification n : all) {
            assertEquals("com.garbezo.default", n.getChannelId());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // Without a GUID, a tap opens LaunchActivity instead of a message.
            assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        }
    }

    @Test
    public void unregisteredUserWithoutMemberNumberIsDropped() {
        // Both conditions are removed at once; this case does not show which of them alone drops a
        // message.
        settings().putBoolean("IsRegistered", false).putString("MemberNumber", "").commit();

        deliver("m-3", "com.garbezo.enter", "Gate", "Visitor at the gate", "G-43");

        assertTrue(shadowOf(system).getAllNotifications().isEmpty());
    }

    @Test
    public void messageWithGuidIsBroadcastLocally() {
        List<String> guids = new ArrayList<>();
        // The receiver runs on the main looper, which deliver drains, so guids is filled before
        // the assertion.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                guids.add(intent.getStringExtra("MESSAGE_GUID_EXTRA"));
            }
        }, new IntentFilter("com.garbezo.broadcast.NOTIFICATION"));

        deliver("m-4", "com.garbezo.exit", "Gate", "Left", "G-44");

        assertEquals(List.of("G-44"), guids);
    }

    @Test
    public void emergencyInFrontOpensFullScreenAlert() {
        deliver("m-5", "com.garbezo.emergency", "Panic", "Panic button at unit 7", "G-45");

        // With the app in front, an emergency starts the alert from the application context, hence
        // FLAG_ACTIVITY_NEW_TASK, which Android requires for a start from outside an activity.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenNotificationActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Panic", alert.getStringExtra("contentTitle"));
        assertEquals("Panic button at unit 7", alert.getStringExtra("message"));
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FullScreenNotificationActivity screen = Robolectric.buildActivity(FullScreenNotificationActivity.class, alert).setup().get();
        assertEquals("Panic", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Panic button at unit 7", ((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
        // btnOpen should open the message by its GUID.
        screen.findViewById(R.id.btnOpen).performClick();
        assertEquals("G-45", shadowOf(screen).getNextStartedActivity().getStringExtra("MESSAGE_GUID_EXTRA"));

        // The emergency also posts a notification, which stays after a tap because
        // FLAG_AUTO_CANCEL is not set.
        Notification n = only();
        assertEquals("com.garbezo.emergency", n.getChannelId());
        assertEquals(NotificationCompat.CATEGORY_ALARM, n.category);
        assertEquals(R.drawable.ic_error_56_red, n.getSmallIcon().getResId());
        assertEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void channelsExistAfterInit() {
        // Columns: channel id, name, description string resource name, importance, raw sound
        // resource name; a null sound means the system's default notification sound.
        String[][] expected = {
                {"com.garbezo.emergency", "Panic", "emergency_channel_desc", "5", "alarm_siren"},
                {"com.garbezo.enter", "Enter", "enter_channel_desc", "4", "generic_01"},
                {"com.garbezo.exit", "Exit", "exit_channel_desc", "4", "notification_bleep_blop"},
                {"com.garbezo.bulk", "Bulk", "bulk_channel_desc", "3", "notification_bulk"},
                {"com.garbezo.default", "General", "default_channel_desc", "4", null},
                {"com.garbezo.promotion", "Promotions", "promotion_channel_desc", "2", "notification_promotion"},
        };
        for (String[] e : expected) {
            NotificationChannel channel = system.getNotificationChannel(e[0]);
            assertNotNull(e[0], channel);
            assertEquals(e[1], channel.getName().toString());
            int desc = app.getResources().getIdentifier(e[2], "string", app.getPackageName());
            assertEquals(app.getString(desc), channel.getDescription());
            // Importance 5 is IMPORTANCE_MAX, 4 is HIGH, 3 is DEFAULT and 2 is LOW.
            assertEquals(Integer.parseInt(e[3]), channel.getImportance());
            String sound = e[4] == null ? Settings.System.DEFAULT_NOTIFICATION_URI.toString()
                    : "android.resource://" + app.getPackageName() + "/"
                    + app.getResources().getIdentifier(e[4], "raw", app.getPackageName());
            assertEquals(e[0], sound, String.valueOf(channel.getSound()));
        }
        assertFalse(system.getNotificationChannels().isEmpty());
    }
}
