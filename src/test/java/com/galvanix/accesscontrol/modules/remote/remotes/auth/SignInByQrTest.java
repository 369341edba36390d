/*
 * Drives QR sign-in through the real screens. The launch screen opens Remotes, and the auth
 * module's scan button starts the barcode capture activity. A faked scan result carrying a session
 * code and a small PNG path is then handed back to the activity. The test backend answers
 * according to the session code, and the test waits for the matching text on screen before
 * checking the PasswordlessSessions table. When a disclaimer setting exists, tapping scan first
 * shows a dialog, and the scanner starts only once it is accepted.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.remote.RemotesActivity;
import com.galvanix.accesscontrol.modules.remote.RemotesFragment;
import com.galvanix.accesscontrol.modules.remote.Screens;
import com.google.zxing.client.android.Intents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

@RunWith(RobolectricTestRunner.class)
public class SignInByQrTest {
    private BackendServer server;
    private RemotesActivity activity;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the Remotes tile on the launch screen and builds RemotesActivity from the intent that
     * click started, so every call yields a newly created remotes screen that reads the current
     * settings.
     */
    private void openRemotes() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.launch_modules).findViewWithTag("Remotes").performClick();
        Intent started = shadowOf(launch).getNextStartedActivity();
        shadowOf(launch).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(RemotesActivity.class, started).setup().get();
    }

    /**
     * Looks up the auth module by tag among the remotes fragment's child fragments and clicks its
     * scan button. It then waits until either a for-result intent is started or a dialog appears.
     * It returns null in the dialog case, which is how the disclaimer path shows up. The
     * one-element array lets the lambda store the intent it polled.
     */
    private ShadowActivity.IntentForResult tapScan() {
        RemotesFragment host = (RemotesFragment) activity.getSupportFragmentManager().findFragmentByTag(RemotesFragment.TAG);
        host.getChildFragmentManager().findFragmentByTag("AuthRemoteModule").getView().findViewById(R.id.btn_scan_passwordless_auth).performClick();
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        Wait.until(() -> (scan[0] = shadowOf(activity).getNextStartedActivityForResult()) != null || ShadowDialog.getLatestDialog() != null);
        return scan[0];
    }

    /**
     * The scan result carries both the decoded text and a path to the barcode image, so an 8×8 PNG
     * is written to a temp file first. Delivering the result with RESULT_OK through the shadow is
     * what the activity sees as a finished scan.
     */
    private void scan(ShadowActivity.IntentForResult scanner, String contents) throws Exception {
        File image = File.createTempFile("barcode", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent data = new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, image.getPath());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, data);
    }

    private boolean shows(String text) {
        return Screens.shows(activity.findViewById(R.id.root), text);
    }

    @Test
    public void scannedSessionIsSignedIn() throws Exception {
        openRemotes();
        ShadowActivity.IntentForResult scanner = tapScan();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.intent.getComponent().getClassName());
        scan(scanner, "SESSION-PENDING-1");
        assertTrue(Wait.until(() -> shows("User Authenticated")));
        JSONObject session = server.table("PasswordlessSessions").getJSONObject(0);
        assertEquals("Authenticated", session.getString("Status"));
        assertEquals("M1001", session.getString("MemberNumber"));
        // The session row must carry photo data, not an empty string.
        assertFalse(session.getString("PhotoData").isEmpty());
    }

    @Test
    public void serverRefusalsAreShownAndDisclaimerComesFirst() throws Exception {
        openRemotes();
        // Each refusal is a fresh scan on the same screen. The backend answers by session code,
        // and a code it does not know produces the generic unknown-response text.
        scan(tapScan(), "SESSION-EXPIRED");
        assertTrue(Wait.until(() -> shows("Session has expired. Please refresh the code")));
        scan(tapScan(), "SESSION-FAILED");
        assertTrue(Wait.until(() -> shows("Session could not be verified")));
        scan(tapScan(), "NO-SUCH-SESSION");
        assertTrue(Wait.until(() -> shows("Unknown Server Response")));

        // commit writes the setting synchronously, so the reopened screen finds the disclaimer
        // when scan is tapped.
        TestBackend.settings().edit().putString("MobileAppRemoteAuthDisclaimer", "Only sign in on your own screen").commit();
        openRemotes();
        // With a disclaimer set, tapping scan shows a dialog instead of starting the scanner, so
        // tapScan returns null here.
        assertNull(tapScan());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.shows(dialog.getWindow().getDecorView(), "Only sign in on your own screen"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper delivers the work posted by the positive button before the
        // started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
