/*
 * Drives the bookings tab end to end against a local test backend. Each test opens the start
 * screen through BookingTabs, clicks a booking channel, plays through the screen that channel
 * opened, then checks both the backend's tables and what the tab shows. Channels report back to
 * the tab through onActivityResult, and the tab then updates its PIN list and opens the share
 * sheet or a dialog. setUp starts the backend before any activity is built, and tearDown empties
 * the LookupItemContract table in Realm so nothing stored by one test carries into the next.
 */
package com.galvanix.accesscontrol.modules.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;
import com.galvanix.accesscontrol.modules.booking.channels.deliveries.DeliveriesAndCollectionsActivity;
import com.galvanix.openitemsdk.helpers.PasscodeActivity;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.garbezo.contactpicker.contact.Contact;
import com.garbezo.contactpicker.core.ContactPickerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;
import io.realm.Realm;

/** Booking through the tab's channels, the passcode gate and cancelling a PIN. */
@RunWith(RobolectricTestRunner.class)
public class BookingChannelsTest {
    /**
     * A fresh backend is started for every test. Its tables are JSON arrays that the tests read
     * and edit directly.
     */
    private BackendServer server;
    /**
     * Each test assigns this, and sharedText reads the share sheet through its activity.
     */
    private BookingTabs tab;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so Realm is always cleared, and the instance closes
        // when the try block ends.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(LookupItemContract.class));
        }
        server.stop();
    }

    /**
     * Searches the BookingPin table row by row for a matching VisitorNumber and returns null when
     * none matches, so a caller's getString then throws and fails the test.
     */
    private JSONObject serverPin(String number) throws Exception {
        for (int i = 0; i < server.table("BookingPin").length(); i++)
            if (number.equals(server.table("BookingPin").getJSONObject(i).optString("VisitorNumber")))
                return server.table("BookingPin").getJSONObject(i);
        return null;
    }

    /**
     * Returns the message the tab handed to the share sheet as its EXTRA_RESULT argument. It stays
     * null until the sheet has been added, which makes it usable as a Wait condition.
     */
    private String sharedText() {
        Fragment sheet = tab.activity.getSupportFragmentManager().findFragmentByTag("ShareVia");
        return sheet == null ? null : sheet.requireArguments().getString("EXTRA_RESULT");
    }

    /**
     * Builds the contact picker's result intent, with the contacts as an ArrayList extra under
     * RESULT_CONTACT_DATA.
     */
    private static Intent picked(Contact... contacts) {
        return new Intent().putExtra(ContactPickerActivity.RESULT_CONTACT_DATA, new ArrayList<>(Arrays.asList(contacts)));
    }

    @Test
    public void inviteByNumberContactAndFutureBooking_reachTheServer_showThePin_andShareTheMessage() throws Exception {
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // so the contact channel has to start the bundled picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tab = new BookingTabs();
        // Waits for the first refresh to end so that the two seeded PINs are listed before
        // booking.
        tab.refreshed();
        tab.click("Invite via Number");
        tab.book(tab.started(), "+27820001111");
        // The two seeded PINs become three once the quick booking is stored, and both the share
        // sheet and the list must have updated.
        assertTrue(Wait.until(() -> sharedText() != null && tab.pinCount() == 3));
        JSONObject pin = serverPin("+27820001111");
        assertEquals("QuickBooking", pin.getString("BookingType"));
        // The PIN is generated by the server, so it is read back from the table instead of being
        // fixed in the test.
        assertTrue(sharedText().contains("Your PIN is " + pin.getString("PIN")));

        // no contacts app here: the bundled picker's answer goes on to the wizard
        tab.click("Invite via Contact");
        Intent picker = tab.started();
        assertEquals(ContactPickerActivity.class.getName(), picker.getComponent().getClassName());
        // receiveResult delivers the picker's answer to the tab's onActivityResult, just as a
        // returning activity would.
        shadowOf(tab.activity).receiveResult(picker, Activity.RESULT_OK, picked(new Contact("Zanele", "+27820002222")));
        Intent wizard = tab.started();
        // No number is typed here, yet the server stores the picked contact's name, so the wizard
        // takes its visitor from the picked contact.
        tab.book(wizard, null);
        assertTrue(Wait.until(() -> tab.pinCount() == 4));
        assertEquals("Zanele", serverPin("+27820002222").getString("VisitorName"));

        tab.click("Future Booking");
        tab.book(tab.started(), "+27820003333");
        assertTrue(Wait.until(() -> tab.pinCount() == 5));
        assertEquals("FutureBooking", serverPin("+27820003333").getString("BookingType"));
        // Only the time suffix is compared, so the date part of the stored booking is not checked.
        assertTrue(serverPin("+27820003333").getString("BookingDateTime").endsWith("T08:00:00"));
    }

    @Test
    public void groupAndRegularsBookings_showTheGroupBookingDialogWithTheMessage() throws Exception {
        tab = new BookingTabs();
        // Waiting for the two seeded PINs stands in for refreshed() as the sign that the first
        // fetch is done.
        assertTrue(Wait.until(() -> tab.pinCount() == 2));
        tab.click("Group Booking");
        assertEquals(ContactPickerActivity.class.getName(), tab.started().getComponent().getClassName());
        // Calls the fragment's onActivityResult directly with request code 3 and two picked
        // contacts, without building the picker activity.
        tab.fragment.onActivityResult(3, Activity.RESULT_OK, picked(new Contact("Ann", "+27821000001"), new Contact("Ben", "+27821000002")));
        tab.book(tab.started(), null);
        // String.valueOf turns a missing dialog's null into the text "null", so startsWith stays
        // false while waiting instead of throwing.
        assertTrue(Wait.until(() -> String.valueOf(BookingTabs.dialogMessage()).startsWith("Group booking")));
        assertTrue(BookingTabs.dialogMessage().contains("Ann: " + serverPin("+27821000001").getString("PIN")));
        assertTrue(BookingTabs.dialogMessage().contains("Ben: "));
        assertTrue(Wait.until(() -> tab.pinCount() == 4)); // the regulars come from the stored pins

        tab.click("Regular Visitors");
        // The regulars list is an AlertDialog of checkable items. Choosing the first two and
        // confirming books both of them.
        AlertDialog regulars = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(regulars).clickOnItem(0);
        shadowOf(regulars).clickOnItem(1);
        regulars.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Wait.until(() -> {
            synchronized (server) { // the server writes its tables under this lock
                // Splitting on the booking type gives one more part than it has occurrences, so
                // three parts means two RegularsBooking rows.
                return server.table("BookingPin").toString().split("RegularsBooking").length == 3;
            }
        }));
        // (?s) lets .* cross line breaks, so both names match even when they sit on separate
        // lines.
        assertTrue(Wait.until(() -> String.valueOf(BookingTabs.dialogMessage()).matches("(?s)Group booking.*Ann: \\d+.*Ben: \\d+")));
    }

    @Test
    public void atTheFirstStart_onePurposeOfVisitChannelEach_theAdvancedCodesOpenTheAdvancedBooking_theResidencesArePicked() throws Exception {
        // Emptying both Realm tables puts the app in its first-start state for this test.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.delete(LookupItemContract.class);
                r.delete(CustomerContract.class);
            });
        }
        // commit writes synchronously, so the linked customers are stored before the activity
        // reads them. Two customers make the form show its residences field.
        TestBackend.settings().edit().putString("LinkedToCustomers", "[\"C100\",\"C200\"]").commit();
        tab = new BookingTabs();
        // Clicks wait until the launch progress view is gone.
        assertTrue(Wait.until(() -> tab.activity.findViewById(R.id.launch_progress).getVisibility() == View.GONE));
        tab.click("Delivery");
        Intent delivery = tab.started();
        assertEquals(DeliveriesAndCollectionsActivity.class.getName(), delivery.getComponent().getClassName());
        // The channel passes its code as the purpose extra, and for the Delivery channel that code
        // equals its name.
        assertEquals("Delivery", delivery.getStringExtra(DeliveriesAndCollectionsActivity.EXTRA_PURPOSE_OF_VISIT_CODE));
        Activity form = Robolectric.buildActivity(DeliveriesAndCollectionsActivity.class, delivery).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.lResidences).getVisibility());
        // booked for today: listed in the tab for the rest of the day
        ((TextView) form.findViewById(R.id.companies)).setText("Swift Couriers");
        // Booking adds a row to Cases, and the fetch that follows adds one PIN to the two seeded
        // ones.
        form.findViewById(R.id.btnBook).performClick();
        assertTrue(Wait.until(() -> server.table("Cases").length() == 1));
        tab.fragment.fetchQuickBookings();
        assertTrue(Wait.until(() -> tab.pinCount() == 3));
        // Both names open the advanced booking screen, each passed on as EXTRA_PURPOSE_NAME.
        for (String advanced : new String[]{"Contractor", "Holiday Rental"}) {
            tab.click(advanced);
            Intent intent = tab.started();
            assertEquals(AdvancedBookingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(advanced, intent.getStringExtra(AdvancedBookingActivity.EXTRA_PURPOSE_NAME));
        }
    }

    @Test
    public void withThePasscodeSwitchOn_aChannelOpensOnlyAfterTheCorrectPasscode_and252Reopens() {
        // With the switch on, a channel first opens PasscodeActivity, and the stored passcode is
        // the value that must be typed.
        TestBackend.settings().edit().putBoolean("PasscodeSwitch", true).putString("Passcode", "1234").commit();
        tab = new BookingTabs();
        for (String entry : new String[]{"0000", "1234"}) {
            tab.click("Invite via Number");
            assertEquals(PasscodeActivity.class.getName(), tab.started().getComponent().getClassName());
            Activity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
            ((TextView) passcode.findViewById(R.id.etPasscode)).setText(entry);
            passcode.findViewById(R.id.btnPasscodeOk).performClick();
            // A wrong passcode starts nothing, so the wizard is reached only on the loop's second
            // pass.
            if (entry.equals("0000")) assertNull(tab.started());
        }
        // After the right passcode, the tab starts the wizard intent carrying EXTRA_WIZARD.
        assertNotNull(tab.started().getSerializableExtra("EXTRA_WIZARD"));
        // A result for request code 252 with no data makes the tab start the wizard again.
        tab.fragment.onActivityResult(252, Activity.RESULT_OK, null);
        assertNotNull(tab.started().getSerializableExtra("EXTRA_WIZARD"));
    }

    @Test
    public void cancelAPin_leavesTheListOnceTheServerConfirms_aFailureSaysSo() throws Exception {
        tab = new BookingTabs();
        assertTrue(Wait.until(() -> tab.pinCount() == 2));
        // The first row is cancelled, and the list drops it only once the server has marked it
        // Cancelled.
        tab.list(R.id.pins).getChildAt(0).findViewById(R.id.btnCancelPin).performClick();
        assertTrue(Wait.until(() -> tab.pinCount() == 1));
        assertTrue(serverPin("+27839876543").getBoolean("Cancelled"));

        // Removing a row from the server table makes the remaining PIN's cancel fail, so the row
        // stays and the snackbar reports the failure.
        server.table("BookingPin").remove(0);
        tab.list(R.id.pins).getChildAt(0).findViewById(R.id.btnCancelPin).performClick();
        assertTrue(Wait.until(() -> "Unable to Cancel Pin. Please retry".equals(tab.snackbar())));
        assertEquals(1, tab.pinCount());
    }
}
