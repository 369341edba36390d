/*
 * Follows a message link from InboxMessageActivity into WebActivity and checks how its
 * WebViewClient routes each kind of link, which depends on the Guard and SIPEnabled settings. The
 * settings are changed in order between calls, so each case reads the flags left by the one
 * before. getNextStartedActivity takes intents off a queue, so each check sees the intent the last
 * link started.
 */
package com.galvanix.accesscontrol.controls.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.view.message.InboxMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen, opened from the link of an inbox message as a notification tap shows it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Writes straight to the settings store with commit, so the client reads the new value on its
     * next call.
     */
    private static void setting(String key, boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AccessControl", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    @Test
    public void loadsTargetUrlAndRoutesLinks() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), InboxMessageActivity.class)
                .putExtra("MESSAGE_GUID_EXTRA", "G-1")
                .putExtra("MESSAGE_TITLE_EXTRA", "Notice")
                .putExtra("MESSAGE_BODY_EXTRA", "Water is off today, see http://localhost/notice for times");
        InboxMessageActivity inbox = Robolectric.buildActivity(InboxMessageActivity.class, tap).setup().get();
        // The link button should open the URL found in the message body, which WebActivity is then
        // expected to load.
        inbox.findViewById(R.id.btnLink).performClick();
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());

        // The started intent is replayed into a new WebActivity, as the system would do.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView webview = web.findViewById(R.id.webview);
        assertEquals("http://localhost/notice", shadowOf(webview).getLastLoadedUrl());
        WebViewClient client = shadowOf(webview).getWebViewClient();

        // tel: for a guard, then for a SIP user: the in-app call screen
        setting("Guard", true);
        // Returning true means the client handled the link itself and the WebView does not load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(webview, "tel:0115550100"));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals("com.galvanix.openitemsdk.workitemlist.VoiceClearanceActivity", call.getComponent().getClassName());
        assertEquals("com.garbezo.openitemcore.ACTION_CALL", call.getAction());
        assertEquals("tel:0115550100", call.getDataString());
        // Guard is cleared first, so the call screen in this case comes from SIPEnabled alone.
        setting("Guard", false);
        setting("SIPEnabled", true);
        assertTrue(client.shouldOverrideUrlLoading(webview, "tel:0115550101"));
        call = shadowOf(web).getNextStartedActivity();
        assertEquals("com.galvanix.openitemsdk.workitemlist.VoiceClearanceActivity", call.getComponent().getClassName());
        assertEquals("tel:0115550101", call.getDataString());

        // tel: for anyone else: the dialer; mailto: the mail app
        setting("SIPEnabled", false);
        assertTrue(client.shouldOverrideUrlLoading(webview, "tel:0115550102"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // No component means the intent is implicit and the system chooses the app.
        assertEquals(null, dial.getComponent());
        assertEquals("tel:0115550102", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:desk@localhost"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:desk@localhost", mail.getDataString());

        // other links stay in the page, with the spinner until the page is finished
        assertFalse(client.shouldOverrideUrlLoading(webview, "http://localhost/more"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        client.onPageFinished(webview, "http://localhost/more");
        assertEquals(View.GONE, web.findViewById(R.id.progress_loading).getVisibility());
    }
}
