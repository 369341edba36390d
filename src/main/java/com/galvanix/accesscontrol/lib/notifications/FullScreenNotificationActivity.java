/*
 * Builds a lock-screen alert from its launch intent. onCreate makes the window show over the
 * keyguard and wake the screen, fills the title and message views from extras, and wires two
 * buttons. Dismiss just finishes. Open is visible only when a MESSAGE_GUID_EXTRA is present; it
 * forwards the GUID, body and title extras to InboxMessageActivity and then finishes.
 */
package com.galvanix.accesscontrol.lib.notifications;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.view.message.InboxMessageActivity;
import com.garbezo.openitemcore.lib.utils.StringHelper;

/**
 * Full-screen emergency alert: shows the title ("contentTitle") and text ("message") of the push
 * message over the lock screen; "Open" shows the inbox message when the push carried a GUID.
 */
public class FullScreenNotificationActivity extends AppCompatActivity {

    private static final String TAG = "FullScreenNotification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setShowWhenLocked and setTurnScreenOn exist from API 27 on; older versions get the same
        // effect from the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.full_screen_notification_activity);

        Intent intent = getIntent();

        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("contentTitle"));
        ((TextView) findViewById(R.id.tvMessage)).setText(intent.getStringExtra("message"));

        findViewById(R.id.btnDismiss).setOnClickListener(v -> finish());

        // Read once here; the click handler uses this captured value instead of reading the intent
        // again.
        String guid = intent.getStringExtra("MESSAGE_GUID_EXTRA");
        View open = findViewById(R.id.btnOpen);
        open.setVisibility(StringHelper.isNullOrEmpty(guid) ? View.GONE : View.VISIBLE);
        open.setOnClickListener(v -> {
            Intent message = new Intent(this, InboxMessageActivity.class);
            message.putExtra("MESSAGE_GUID_EXTRA", guid);
            message.putExtra("MESSAGE_BODY_EXTRA", intent.getStringExtra("MESSAGE_BODY_EXTRA"));
            message.putExtra("MESSAGE_TITLE_EXTRA", intent.getStringExtra("MESSAGE_TITLE_EXTRA"));
            startActivity(message);
            // Finishing after the launch removes the alert, so going back from the inbox message
            // does not return to it.
            finish();
        });
    }
}
