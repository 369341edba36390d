/*
 * Checks the bookings tab's PIN list against the local test backend: the seeded PINs, a refresh
 * after the server table changes, and how each failure of the fetch is shown. Failures are caused
 * by changing the settings the fetch reads, such as the member number and base URL, or the
 * server's tables, and then calling fetchQuickBookings again. The last test covers the user manual
 * link and the save-as flow of downloadFileScopedStorageOrSAF.
 */
package com.galvanix.accesscontrol.modules.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

/** The bookings tab's PIN list: fetched from the server, refreshed, its errors, the user manual. */
@RunWith(RobolectricTestRunner.class)
public class BookingsFragmentTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // TIMEOUT_MS is static and one test lowers it, so tearDown sets it back to 15000 for later
        // tests.
        RequestBooking.TIMEOUT_MS = 15000;
        server.stop();
    }

    @Test
    public void openingTheTabShowsTheMembersPinsNewestFirst_andRefreshFetchesAgain() throws Exception {
        BookingTabs tab = new BookingTabs();
        assertTrue(Wait.until(() -> tab.pinCount() == 2));
        RecyclerView pins = tab.list(R.id.pins);
        // Rows are sorted newest first, so the seeded PIN with the later booking time is row 0.
        assertEquals("77120", BookingTabs.rowText(pins, 0, R.id.tvPin));
        assertEquals("48213", BookingTabs.rowText(pins, 1, R.id.tvPin));
        // The View All link shows while PINs are listed.
        assertEquals(View.VISIBLE, tab.fragment.requireView().findViewById(R.id.txViewAll).getVisibility());

        // Copies the first row and gives it a new id, PIN and a later booking time, so after the
        // refresh it must sort to the top.
        server.table("BookingPin").put(new JSONObject(server.table("BookingPin").getJSONObject(0).toString())
                .put("BookingGuid", "bp-new").put("PIN", "99999").put("BookingDateTime", "2026-06-01T08:00:00"));
        tab.fragment.fetchQuickBookings();
        assertTrue(Wait.until(() -> tab.pinCount() == 3));
        assertEquals("99999", BookingTabs.rowText(tab.list(R.id.pins), 0, R.id.tvPin));
    }

    @Test
    public void serverErrorTimeoutExpiredUserAndNoConnectionEachShowTheirMessage_anEmptyBaseUrlSignsOut() throws Exception {
        BookingTabs tab = new BookingTabs();
        // Waits for the first fetch so that its result cannot overwrite the failures that follow.
        tab.refreshed();

        // An unknown member number makes the server answer with an error, and its text is shown in
        // a dialog.
        TestBackend.settings().edit().putString("MemberNumber", "M9999").commit();
        tab.fragment.fetchQuickBookings();
        assertTrue(Wait.until(() -> "Member M9999 not found".equals(BookingTabs.dialogMessage())));

        TestBackend.settings().edit().putString("MemberNumber", BackendServer.SEED_MEMBER_NUMBER).commit();
        // A past MembershipExpiry on the seeded member produces the expired message.
        server.table("Members").getJSONObject(0).put("MembershipExpiry", "2020-01-01T00:00:00");
        tab.fragment.fetchQuickBookings();
        assertTrue(Wait.until(() -> String.valueOf(BookingTabs.dialogMessage()).contains("membership has expired")));

        // A listening socket that nobody reads accepts the connection but never answers, so the
        // 300 ms timeout trips and the snackbar asks for a refresh.
        try (ServerSocket silent = new ServerSocket(0)) {
            RequestBooking.TIMEOUT_MS = 300;
            TestBackend.settings().edit().putString("BaseUrl", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            tab.fragment.fetchQuickBookings();
            assertTrue(Wait.until(() -> "Request Timeout. Please Refresh.".equals(tab.snackbar())));
        }

        int closedPort;
        // Binding port 0 and then closing the socket yields a port that refuses connections, which
        // the tab reports as a missing internet connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestBackend.settings().edit().putString("BaseUrl", "http://127.0.0.1:" + closedPort).commit();
        tab.fragment.fetchQuickBookings();
        assertTrue(Wait.until(() -> String.valueOf(BookingTabs.dialogMessage()).toLowerCase().contains("internet")));

        // An empty base URL signs the member out: LaunchActivity is started again and MemberNumber
        // is cleared.
        TestBackend.settings().edit().putString("BaseUrl", "").commit();
        tab.fragment.fetchQuickBookings();
        Intent signedOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), signedOut.getComponent().getClassName());
        assertEquals("", TestBackend.settings().getString("MemberNumber", ""));
    }

    @Test
    public void userManual_aPdfOpensAPdfViewer_anotherUrlABrowser_theHostPassesTheSaveAsResultOn() {
        // A URL ending in .pdf opens as a view intent with the application/pdf type.
        TestBackend.settings().edit().putString("MobileAppAndroidUserManual", "http://127.0.0.1/docs/User%20Guide.pdf").commit();
        BookingTabs tab = new BookingTabs();
        tab.fragment.requireView().findViewById(R.id.tvUserManual).performClick();
        Intent pdf = shadowOf(tab.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());

        TestBackend.settings().edit().putString("MobileAppAndroidUserManual", "http://127.0.0.1/manual").commit();
        // onResume makes the fragment reread the manual setting before the next click.
        tab.fragment.onResume();
        tab.fragment.requireView().findViewById(R.id.tvUserManual).performClick();
        Intent browser = shadowOf(tab.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/manual", browser.getDataString());

        File saved = new File(tab.activity.getCacheDir(), "manual.pdf");
        // Points the manual at a server path that answers with data, so the saved file ends up
        // non-empty.
        TestBackend.settings().edit().putString("MobileAppAndroidUserManual", server.getBaseUrl() + "/Bookings/ActivePins?MemberNumber=M1001").commit();
        tab.fragment.downloadFileScopedStorageOrSAF(tab.activity, "manual.pdf");
        Intent saveAs = shadowOf(tab.activity).getNextStartedActivityForResult().intent;
        // Answers the save-as request with a file Uri in the cache directory, and the download is
        // then written there in the background.
        shadowOf(tab.activity).receiveResult(saveAs, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        assertTrue(Wait.until(() -> saved.length() > 0));
    }
}
