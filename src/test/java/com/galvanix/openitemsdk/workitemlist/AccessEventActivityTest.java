/*
 * Drives AccessEventActivity through the GuardScreen helpers to check how barcode scans, tag
 * reads, list picks, fingerprints and face checks turn into validation messages, colours, status
 * text and committed work items. setUp starts those helpers fresh for each test and tearDown stops
 * them. Rows stored locally decide offline results, and anything not found locally is looked up on
 * the server, so the status text shows which source answered. Event start and end are given as
 * minute offsets from now, and open takes setting name and value pairs.
 */
package com.galvanix.openitemsdk.workitemlist;

import static com.galvanix.openitemsdk.workitemlist.GuardScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.galvanix.accesscontrol.lib.ui.FullScreenImageActivity;
import android.view.View;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.AccessEventContract;
import com.galvanix.openitemsdk.helpers.communication.FingerPrintTemplateContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import org.json.JSONObject;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Wait;
import devices.fingerprint.FingerprintReader;

@RunWith(RobolectricTestRunner.class)
public class AccessEventActivityTest {
    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void checkInByBarcode_localThenOnline() throws Exception {
        // The event runs from 60 minutes ago to 60 minutes ahead and is stored locally, so the
        // first scan succeeds offline.
        local(AccessEventContract.class, event("ae-L", "STU9", -60, 60, ""));
        AccessEventActivity a = open("AutoCommit", true);
        scan("STU9");
        JSONObject item = committed(1);
        assertEquals("Event Found in Local Database / Offline", a.tv_event_status.getText().toString());
        assertEquals("success", item.getJSONObject("AdditionalData").getString("valid"));
        assertTrue(item.getString("ValidationMessage").startsWith(" StudentNo : STU9\n\rEvent : Dinner"));

        scan("STU1001"); // only on the server
        committed(2);
        // The second scan exists only on the server, so the status switches to the online wording.
        assertEquals("Event Found Online", a.tv_event_status.getText().toString());
    }

    @Test
    public void blockedAndUndesiredAreShownNotCommitted() throws Exception {
        // Blocked and undesired events carry comments that lead the message, which ends in
        // BLOCKED! or WARNING with the important or warning colour.
        local(AccessEventContract.class, event("ae-B", "STU7", -60, 60, ",Blocked:true,Comments:'Owes rent'"),
                event("ae-U", "STU8", -60, 60, ",Undesired:true,Comments:'Noisy'"));
        AccessEventActivity a = open("AutoCommit", true);
        scan("STU7");
        assertTrue(Wait.until(() -> message(a).endsWith("BLOCKED!\n")));
        assertTrue(message(a).startsWith("Owes rent\n"));
        assertTrue(colour(a, R.color.important));
        // A blocked visitor is flagged on the shared current work item.
        assertTrue(OpenItemData.getInstance().currentWorkItem.isVisitorBlocked);
        scan("STU8");
        assertTrue(Wait.until(() -> message(a).endsWith("WARNING\n")));
        assertTrue(colour(a, R.color.warning));
        // Once pending work has settled, no work item has reached the server, even though
        // AutoCommit is on.
        settle();
        assertEquals(0, server.table("WorkItems").length());
    }

    @Test
    public void timeWindow() throws Exception {
        // ae-E opens in 30 minutes and ae-X closed 30 minutes ago. Both give the info colour and a
        // too-early or too-late message instead of success.
        local(AccessEventContract.class, event("ae-E", "STU5", 30, 90, ""), event("ae-X", "STU6", -90, -30, ""));
        AccessEventActivity a = open();
        WorkItem item = OpenItemData.getInstance().currentWorkItem;
        scan("STU5");
        assertTrue(Wait.until(() -> item.validationMessage.toString().startsWith("To early Dinner starts at ")));
        assertTrue(colour(a, R.color.info));
        scan("STU6");
        assertTrue(Wait.until(() -> item.validationMessage.toString().contains("To late Dinner expired at ")));
        assertEquals("info", item.additionalData.get("valid"));
    }

    @Test
    public void utcEventEndIsConvertedLikeItsStart() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is process-wide, so it is restored in finally to keep later tests
        // unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg")); // UTC+2
        try { // stored 3 h to 1 h ago in UTC: open from 1 h ago to 1 h ahead here
            local(AccessEventContract.class, event("ae-Z", "STU6", -180, -60, "").replace("IsLocalDate:true", "IsLocalDate:false"));
            AccessEventActivity a = open();
            scan("STU6");
            assertTrue(Wait.until(() -> message(a).startsWith(" StudentNo : STU6")));
            // Success shows the end time was shifted as well. Unshifted, the event would have
            // ended an hour ago and not given success.
            assertTrue(colour(a, R.color.success));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void residenceMode() throws Exception {
        AccessEventActivity a = open("ShowResidence", true, "DisplayNameCustomer", "Residence");
        // A ticket that names its own CustomerID, scanned before any residence is chosen, is
        // refused with a prompt, and the user field stays hidden.
        String ticket = "{AccessEventGuid:'ae-R',UserName:'STU4',EventName:'Dinner',CustomerID:'C200',IsLocalDate:true}";
        scan(ticket);
        assertEquals("Please select a Residence", dialog());
        assertEquals(View.GONE, a.input_user.getVisibility());

        a.input_customerid.btnSelect.performClick();
        pick(a, "Oak Residence");
        assertEquals(View.VISIBLE, a.input_user.getVisibility());
        // Picking Oak Residence records C100 as the previous customer, so the ticket's C200 then
        // fails the residence match.
        assertEquals("C100", OpenItemData.getInstance().previousCustomerID);
        scan(ticket);
        assertTrue(Wait.until(() -> message(a).startsWith(" Residence Does not match.\n")));
        assertTrue(colour(a, R.color.info));
    }

    @Test
    public void userWithoutEvent() throws Exception {
        // Expiry dates are epoch milliseconds: one day ahead counts as valid, one day behind as
        // expired.
        long day = 86400000L, now = System.currentTimeMillis();
        local(UserContract.class, "{UserGuid:'u-9',UserName:'STAFF9',ExpiryDate:" + (now + day) + "}",
                "{UserGuid:'u-8',UserName:'STAFF8',ExpiryDate:" + (now - day) + "}");
        AccessEventActivity a = open("AllowScanningUserNames", true);
        scan("STAFF9");
        assertTrue(Wait.until(() -> message(a).startsWith("Valid Until : ") && message(a).contains("Identity : STAFF9")));
        assertTrue(colour(a, R.color.success));
        scan("STAFF8");
        assertTrue(Wait.until(() -> message(a).startsWith("Expired : ")));
        assertTrue(colour(a, R.color.warning));
        reader.tag("TAG-000123", "UHF"); // a credential without a user
        assertTrue(Wait.until(() -> message(a).startsWith("Event Not Found")));
        assertTrue(message(a).contains("CardNumber: TAG-000123"));
        // For a credential with no user, the status line reports the credential type.
        assertEquals("CredentialType: Tag", a.tv_event_status.getText().toString());
        assertTrue(colour(a, R.color.warning));

        // With ValidateForAccessEvents also on, an unknown user name gives "Not Found" in the
        // important colour instead of the "Event Not Found" warning.
        AccessEventActivity b = open("AllowScanningUserNames", true, "ValidateForAccessEvents", true);
        scan("NOBODY1");
        assertTrue(Wait.until(() -> message(b).equals("Not Found :NOBODY1")));
        assertTrue(colour(b, R.color.important));
    }

    @Test
    public void checkInByTagAndByListPick() throws Exception {
        local(AccessEventContract.class, event("ae-T", "TAG-777777", -60, 60, ""));
        AccessEventActivity a = open();
        // The tag value is also the event's user name, so the tag read finds the local event just
        // as a barcode scan would.
        reader.tag("TAG-777777", "UHF");
        assertTrue(Wait.until(() -> message(a).startsWith(" StudentNo : TAG-777777")));
        assertTrue(colour(a, R.color.success));

        a.input_user.btnSelect.performClick();
        // Picking from the user list selects the server event ae-0001 and sets the guest hint to
        // that event's allowed range.
        pick(a, "STU1001 - Residence Entry");
        assertTrue(Wait.until(() -> message(a).startsWith(" StudentNo : STU1001")));
        assertEquals("ae-0001", a.input_user.selectedItem._id());
        assertEquals("Between 0 and 2", a.input_numberofguests.etValue.getHint().toString());
    }

    @Test
    public void fingerprintMatchIsRequired() throws Exception {
        FingerprintReader finger = new FingerprintReader();
        // Registers this reader so the activity's fingerprint requests reach it.
        FingerprintReader.attach(finger);
        local(UserContract.class, "{UserGuid:'u-f',UserName:'TAG-F00001'}");
        // The template belongs to u-f, the user whose tag opens ae-F.
        local(FingerPrintTemplateContract.class, "{FingerPrintTemplateGuid:'fp-9',UserGuid:'u-f',Template:'AQIDBAUGBwg='}");
        local(AccessEventContract.class, event("ae-F", "TAG-F00001", -60, 60, ""));
        AccessEventActivity a = open("ValidateFingerprint", true, "AutoCommit", true);
        reader.tag("TAG-F00001", "UHF");
        assertTrue(Wait.until(() -> a.fp_container.getVisibility() == View.VISIBLE));
        assertEquals("Fingerprint Match is Required", dialog());
        // validate() fails while a match is still required, so AutoCommit cannot commit yet.
        assertFalse(a.validate());

        // A sample that does not match turns the image red. The tag is read again before the
        // matching sample, which then commits with success and restores the normal fingerprint
        // image.
        finger.placeFinger(new byte[]{9, 9});
        assertTrue(Wait.until(() -> shadowOf(a.fp_image.getDrawable()).getCreatedFromResId() == R.drawable.fingerprint_red));
        reader.tag("TAG-F00001", "UHF");
        finger.placeFinger(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        assertEquals("success", committed(1).getJSONObject("AdditionalData").getString("valid"));
        assertEquals(R.drawable.fingerprint, shadowOf(a.fp_image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void facialVerificationFailure() throws Exception {
        local(AccessEventContract.class, event("ae-P", "STU3", -60, 60, ""));
        AccessEventActivity a = open("PerformFacialVerification", true, "CancelOnFacialRejection", true);
        WorkItem item = OpenItemData.getInstance().currentWorkItem;
        scan("STU3"); // no photo to check
        // With CancelOnFacialRejection on, the failure cancels the item, records the exception,
        // clears the selection and puts a new current work item in its place.
        assertTrue(Wait.until(() -> item.isCancelled));
        assertTrue(item.validationMessage.toString().contains("Facial Verification Failure"));
        assertTrue(OpenItemData.getInstance().exceptions.contains("FacialVerificationFailure"));
        assertNull(a.input_user.selectedItem);
        WorkItem next = OpenItemData.getInstance().currentWorkItem;
        assertNotSame(item, next);

        // A cancelled face-check result marks the view model as failed and cancels the new item
        // too.
        a.onActivityResult(ScanBaseActivity.REQUEST_FACIAL_VERIFICATION, Activity.RESULT_CANCELED, null); // the face check refused
        assertEquals(Boolean.TRUE, a.mViewModel.facialVerificationFailed.getValue());
        assertTrue(next.isCancelled);
    }

    @Test
    public void photoTapOpensThePhotoFullScreen() throws Exception {
        AccessEventActivity a = open();
        scan("STU1001"); // its event's photo is on the server
        assertTrue(Wait.until(() -> a.input_user.ivPhoto.getDrawable() != null));
        a.input_user.ivPhoto.performClick();
        // Tapping the photo starts FullScreenImageActivity. Robolectric only records the intent,
        // so the screen is built from it to check that it shows the image and closes on back.
        Intent intent = shadowOf(a).getNextStartedActivity();
        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        ImageView image = full.findViewById(com.galvanix.accesscontrol.R.id.image_view_full_screen);
        assertTrue(image.getDrawable() != null);
        full.findViewById(com.galvanix.accesscontrol.R.id.btn_back).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void guestCountAboveZeroCommits() throws Exception {
        local(AccessEventContract.class, event("ae-G", "STU2", -60, 60, ""));
        AccessEventActivity a = open("ShowNumberOfPassengers", true);
        scan("STU2");
        assertTrue(Wait.until(() -> message(a).startsWith(" StudentNo : STU2")));
        // The hint shows the allowed range for ae-G. Entering 2, within that range, commits the
        // item with NumberOfPassengers 2 and needs no further action.
        assertEquals("Between 0 and 3", a.input_numberofguests.etValue.getHint().toString());
        a.input_numberofguests.etValue.setText("2");
        assertEquals(2, committed(1).getInt("NumberOfPassengers"));
    }
}
