/*
 * Runs ShareManager.shareVia with each share option under Robolectric and reads back what it left:
 * the next activity the application was asked to start, or the clipboard's primary clip. shareVia
 * returns null on success and returns an exception object for bad input instead of throwing, so
 * the tests check the type of the returned value. The last test shows the share action sheet on a
 * real fragment manager, lets the main looper run so the sheet and its rows exist, then clicks a
 * row and checks both the callback and the started email intent.
 */
package com.galvanix.accesscontrol.lib.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.exceptions.InvalidApplicationException;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.galvanix.accesscontrol.lib.exceptions.NullRecipientNumberException;
import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaCopyToClipboard;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaEmail;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaSMS;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaTelegram;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaWhatsapp;
import com.galvanix.accesscontrol.lib.ui.ShareViaBottomActionSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** Each share option builds its app's intent; empty input returns its error. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * The Robolectric application is the context for every share, and shadowOf(app) records each
     * activity it is asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails the test unless shareVia returns null, then takes the intent that was started.
     * getNextStartedActivity removes it from the queue, so each call sees only its own share.
     */
    private Intent shared(IShareVia option, String recipient, String text) {
        assertNull(ShareManager.shareVia(app, option, recipient, text));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachOptionBuildsItsAppsIntent() {
        // Sharing to WhatsApp needs the app to be installed, so a PackageInfo under
        // cWHATSSAP_APP_ID is registered in the shadow package manager. Telegram is never
        // installed, which is why the second test gets InvalidApplicationException.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = ShareViaWhatsapp.cWHATSSAP_APP_ID;
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        Intent link = shared(new ShareViaWhatsapp(), "+27821234567", "Your \"PIN\" is 12345");
        assertEquals(ShareViaWhatsapp.cWHATSSAP_APP_ID, link.getPackage());
        Uri data = link.getData();
        assertEquals("api.whatsapp.com", data.getHost());
        // The double quotes in the text are dropped before it becomes the link's text parameter,
        // so the expected value has none.
        assertEquals("Your PIN is 12345", data.getQueryParameter("text"));
        // Only the end of the number is checked, so the assertion holds whatever form the leading
        // plus and country code take in the phone parameter.
        assertTrue(data.getQueryParameter("phone").endsWith("821234567"));

        Intent sms = shared(new ShareViaSMS(), "+27821234567", "PIN 12345");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("PIN 12345", sms.getStringExtra("sms_body"));

        // Copying to the clipboard starts no activity, so its result is read from the clipboard,
        // where the quotes are also removed.
        assertNull(ShareManager.shareVia(app, new ShareViaCopyToClipboard(), "+27821234567", "\"PIN\" 12345"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("PIN 12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // getShareViaByTag finds an option on the singleton by its tag.
        assertTrue(ShareManager.getInstance().getShareViaByTag("SMS") instanceof ShareViaSMS);

        // Email uses the five-argument form of shareVia, with a subject passed before the text.
        assertNull(ShareManager.shareVia(app, new ShareViaEmail(), "ann@example.com", "Your visit", "PIN 12345"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:ann@example.com", mail.getDataString());
        assertEquals("Your visit", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anEmptyMessageOrRecipientOrAMissingAppReturnsItsError() {
        // Each bad input comes back as a returned exception: an empty message, an empty recipient
        // and an app that is not installed.
        assertTrue(ShareManager.shareVia(app, new ShareViaSMS(), "+27821234567", "") instanceof NullMessageException);
        assertTrue(ShareManager.shareVia(app, new ShareViaSMS(), "", "PIN") instanceof NullRecipientNumberException);
        // The clipboard option also rejects an empty recipient, even though the copied text is
        // only the message.
        assertTrue(ShareManager.shareVia(app, new ShareViaCopyToClipboard(), "", "PIN") instanceof NullRecipientNumberException);
        assertTrue(ShareManager.shareVia(app, new ShareViaTelegram(), "+27821234567", "PIN") instanceof InvalidApplicationException);
    }

    @Test
    public void anEmailRecipientOffersEmailInTheSheet_aTappedOptionShares() {
        // A plain FragmentActivity, set up to the resumed state, gives the sheet a fragment
        // manager to be shown on.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<IShareVia> used = new AtomicReference<>();
        // The callback keeps the option only when no error came back, so a failed share leaves
        // null.
        ShareManager.showShareViaActionSheet(activity.getSupportFragmentManager(), "ann@example.com", "PIN 777",
                (option, error) -> used.set(error == null ? option : null));
        // Idling the main looper runs the pending fragment transaction, so the sheet exists and
        // getOptions reflects this recipient.
        ShadowLooper.idleMainLooper();
        // Because the recipient is an email address, the option list includes email and leaves out
        // SMS.
        assertTrue(ShareManager.getInstance().getOptions().stream().anyMatch(o -> o instanceof ShareViaEmail));
        assertFalse(ShareManager.getInstance().getOptions().stream().anyMatch(o -> o instanceof ShareViaSMS));

        ShareViaBottomActionSheet sheet = (ShareViaBottomActionSheet) activity.getSupportFragmentManager().findFragmentByTag("ShareVia");
        RecyclerView options = sheet.requireView().findViewById(R.id.rvShareOptions);
        // RecyclerView creates child rows only after measure and layout. A 1000 by 2000 box binds
        // every option, so getChildAt can reach a row by its adapter index.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        // The email option is looked up in the same list the adapter shows, so its index is the
        // row's position.
        int email = ShareManager.getInstance().getOptions().indexOf(ShareManager.getInstance().getShareViaByTag("Email"));
        options.getChildAt(email).performClick();
        assertTrue(used.get() instanceof ShareViaEmail);
        // The click really shares: the mailto intent carries the recipient that was given to the
        // sheet.
        assertEquals("mailto:ann@example.com", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
