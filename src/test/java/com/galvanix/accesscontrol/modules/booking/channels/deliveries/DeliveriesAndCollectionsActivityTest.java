/*
 * Tests the deliveries and collections form against the local test backend: what Book sends to the
 * Cases and CaseAssets tables, the rules tied to the purpose-of-visit code, how photos are
 * collected and uploaded, and the messages for missing input. setUp adds two purpose-of-visit
 * lookup items to Realm on top of the server's own, so the GoodsRemoval and GatePass codes exist,
 * and tests that need no purposes clear them first. Each test opens the form through open(), which
 * puts the purpose code in the intent, and feeds picker and camera results back by calling
 * onActivityResult directly.
 */
package com.galvanix.accesscontrol.modules.booking.channels.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.contentproviders.PhotoProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;
import io.realm.Realm;

/** The deliveries and collections form: booking, the purpose rules, extra photos, a field left empty. */
@RunWith(RobolectricTestRunner.class)
public class DeliveriesAndCollectionsActivityTest {
    private BackendServer server;
    private DeliveriesAndCollectionsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Copies the server's lookup table and appends the two extra purposes to it.
        JSONArray purposes = new JSONArray(server.table("LookupItemContract").toString())
                .put(new org.json.JSONObject("{LookupItemGuid:'g1',LookupGroupName:'PurposeOfVisit',Name:'Goods Removal',Code:'GoodsRemoval',SortOrder:4}"))
                .put(new org.json.JSONObject("{LookupItemGuid:'g2',LookupGroupName:'PurposeOfVisit',Name:'Gate Pass',Code:'GatePass',SortOrder:5}"));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.createOrUpdateAllFromJson(LookupItemContract.class, purposes));
        }
    }

    @After
    public void tearDown() {
        // The purposes are cleared after every test so that none carry over into another test.
        clearPurposes();
        server.stop();
    }

    private static void clearPurposes() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(LookupItemContract.class));
        }
    }

    private void open(String code) {
        // A null code opens the form with no preset purpose, which leaves the purpose field for
        // the user to fill in.
        Intent intent = new Intent().putExtra(DeliveriesAndCollectionsActivity.EXTRA_PURPOSE_OF_VISIT_CODE, code);
        activity = Robolectric.buildActivity(DeliveriesAndCollectionsActivity.class, intent).setup().get();
    }

    private void fill(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Picks a date that many days ahead in the end-date picker, past the picker's 2 s debounce. */
    private void pickEnd(int days) throws InterruptedException {
        Thread.sleep(2100);
        activity.findViewById(R.id.etEndDate).performClick();
        // The click shows a DatePickerDialog, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Calendar.add carries across the end of a month, so a pick 10 days ahead still gives a
        // valid year, month and day.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted callbacks so the form's check of the date happens before the test reads
        // the result.
        ShadowLooper.idleMainLooper();
    }

    /** Hands the form count gallery photos, as the picker does for a multiple pick. */
    private void pickPhotos(int count) throws Exception {
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // Writes three bytes to each file so that every Uri points to an existing, non-empty
            // file.
            File file = new File(activity.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            // The first Uri creates the ClipData and each later one is added as an item, so there
            // is one item per photo.
            if (clip == null) clip = ClipData.newRawUri("photos", Uri.fromFile(file));
            else clip.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        activity.onActivityResult(3, Activity.RESULT_OK, picked);
    }

    private void takePhoto() throws Exception {
        activity.findViewById(R.id.lPhoto).performClick();
        // Item 0 of the photo options dialog starts the camera intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera intent's EXTRA_OUTPUT Uri names the file to be written, and the test writes
        // bytes there as a camera would.
        Uri output = shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(PhotoProvider.getFile(output.getPath()))) {
            out.write(new byte[]{1, 2, 3});
        }
        // Reports success with no data, so the form has to read the photo from the file it named.
        activity.onActivityResult(6442, Activity.RESULT_OK, null);
    }

    private String snackbar() {
        // Waits for the snackbar before reading it. If none appears, the null view makes getText
        // throw.
        Wait.until(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void bookADelivery_theServerKeepsItAndThePinMessageIsOfferedForSharing() throws Exception {
        clearPurposes();
        open(null);
        fill(R.id.etTypeOfService, "Delivery");
        fill(R.id.companies, "Swift Couriers");
        fill(R.id.etDescription, "Parcel");
        activity.findViewById(R.id.btnBook).performClick();
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The stored Description joins the type of service and the description: Delivery plus
        // Parcel gives "Delivery Parcel".
        assertEquals("Delivery Parcel", server.table("Cases").getJSONObject(0).getString("Description"));
        // RefCode is sent as an empty string when none is given.
        assertEquals("", server.table("Cases").getJSONObject(0).getString("RefCode"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(done).getMessage().toString();
        assertTrue(message.contains("PIN: "));
        // The neutral button shares: a chooser wraps a send intent whose text is exactly the
        // dialog's message.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(message, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK is already set after a successful booking, and that is the result the tab
        // receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void purposeRules_goodsRemovalNeedsDescriptionAndPhoto_gatePassLimitsTheDuration_termsKeepBookDisabled() throws Exception {
        open("GoodsRemoval");
        // A purpose passed in the intent locks the purpose field.
        assertFalse(activity.findViewById(R.id.etPurposeOfVisit).isEnabled());
        fill(R.id.etPersonName, "Sam");
        // Goods removal with no description is refused with a snackbar.
        activity.findViewById(R.id.btnBook).performClick();
        assertEquals("Please enter a description", snackbar());
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS); // a warning shows for 5 s
        fill(R.id.etDescription, "Fridge");
        activity.findViewById(R.id.btnBook).performClick();
        assertEquals("Please take or select a photo", snackbar());
        // Neither refusal reached the server.
        assertEquals(0, server.table("Cases").length());

        // Limits a gate pass to 3 days; the setting is committed before the form opens.
        TestBackend.settings().edit().putInt("MobileAppGatePassMaxDurationDays", 3).commit();
        open("GatePass");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lEndDate).getVisibility());
        pickEnd(10);
        // A pick 10 days ahead breaks the limit, and the warning names the 3-day maximum.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" 3 "));
        // A pick 2 days ahead is accepted. The 4-day pick after it is still more than 3 days from
        // today, so the end date stays 2 days ahead.
        pickEnd(2);
        pickEnd(4); // the limit counts from the start date (today), not from the end date picked
        Calendar end = Calendar.getInstance();
        // The accepted date is kept as a Date in the end-date field's tag.
        end.setTime((java.util.Date) activity.findViewById(R.id.etEndDate).getTag());
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        assertEquals(inTwoDays.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));

        open(null);
        AutoCompleteTextView purpose = activity.findViewById(R.id.etPurposeOfVisit);
        // A ListView holding the field's adapter gives onItemClick a parent to read the item from.
        ListView list = new ListView(activity);
        list.setAdapter(purpose.getAdapter());
        assertEquals("Contractor", purpose.getAdapter().getItem(1));
        // Selecting the item at position 1 through the field's click listener, as the dropdown
        // would, leaves Book disabled until the terms box is ticked.
        purpose.getOnItemClickListener().onItemClick(list, null, 1, 1);
        assertFalse(activity.findViewById(R.id.btnBook).isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbTermsConditionsAccept)).setChecked(true);
        assertTrue(activity.findViewById(R.id.btnBook).isEnabled());
    }

    @Test
    public void aCameraPhotoAndGalleryPhotosAreCounted_andUploadedOneByOneAfterTheBooking() throws Exception {
        // With MobileAppGatePassAssets on, the photos are uploaded after the booking.
        TestBackend.settings().edit().putBoolean("MobileAppGatePassAssets", true).commit();
        open("Delivery");
        takePhoto();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPhoto).getVisibility());
        // A single photo shows the image with no count badge.
        assertEquals(View.GONE, activity.findViewById(R.id.tvCount).getVisibility());

        pickPhotos(3);
        // Three gallery photos after the camera photo leave three in all: one is shown and the
        // badge reads +2, and three uploads follow.
        assertEquals("+2", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCount).getVisibility());

        fill(R.id.companies, "Swift Couriers");
        activity.findViewById(R.id.btnBook).performClick();
        // Photos are uploaded one request each after the case is created, and every one carries
        // the case's OperationIdentity.
        assertTrue(Wait.until(() -> server.table("CaseAssets").length() == 3 && ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(server.table("Cases").getJSONObject(0).getString("OperationIdentity"),
                server.table("CaseAssets").getJSONObject(2).getString("OperationIdentity"));
        // After the last upload, the overlay text still shows its counter, 3 of 3.
        assertEquals("Uploading Photo 3 of 3", ((TextView) activity.findViewById(R.id.tvLoading)).getText().toString());
    }

    @Test
    public void aNewGalleryPickReplacesTheEarlierOne_andALaterCameraPhotoDropsTheGalleryPhotos() throws Exception {
        TestBackend.settings().edit().putBoolean("MobileAppGatePassAssets", true).commit();
        open("Delivery");
        pickPhotos(3);
        // The pick of 2 replaces the earlier pick of 3, so 2 assets are uploaded.
        pickPhotos(2);
        fill(R.id.companies, "Swift Couriers");
        activity.findViewById(R.id.btnBook).performClick();
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(2, server.table("CaseAssets").length());

        open("Delivery");
        pickPhotos(2);
        takePhoto();
        AlertDialog photoOptions = ShadowAlertDialog.getLatestAlertDialog();
        fill(R.id.companies, "Swift Couriers");
        activity.findViewById(R.id.btnBook).performClick();
        // The wait ends once a dialog other than the photo options appears; by then the second
        // case is stored, and the assets table still holds 2 rows.
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != photoOptions));
        assertEquals(2, server.table("Cases").length());
        assertEquals(2, server.table("CaseAssets").length());
    }

    @Test
    public void whenTheBookingOrAPhotoUploadFails_theLoadingOverlayGoes() throws Exception {
        TestBackend.settings().edit().putBoolean("MobileAppGatePassAssets", true).commit();
        // An expired membership makes the booking itself fail: an error dialog shows and the
        // loading overlay is hidden.
        server.table("Members").getJSONObject(0).put("MembershipExpiry", "2020-01-01T00:00:00");
        open("Delivery");
        pickPhotos(2);
        fill(R.id.companies, "Swift Couriers");
        activity.findViewById(R.id.btnBook).performClick();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // Removing the expiry lets the booking through, while the asset endpoint now answers 500
        // so the upload fails.
        server.table("Members").getJSONObject(0).remove("MembershipExpiry");
        server.register("/Cases/AddAssetContract/*", request -> BackendServer.Response.result(500, "Storage full"));
        activity.findViewById(R.id.btnBook).performClick();
        // One case is stored, and the overlay is hidden even though the upload failed.
        assertTrue(Wait.until(() -> server.table("Cases").length() == 1 && activity.findViewById(R.id.loading).getVisibility() == View.GONE));
    }

    @Test
    public void withTheClientKey_aPurposeWithoutRemovalTypesIsBookedWithoutOne() {
        // With ClientConfigKey set to the class's key, a purpose that has no removal types is
        // still booked.
        TestBackend.settings().edit().putString("ClientConfigKey", DeliveriesAndCollectionsActivity.SIEMENS).commit();
        clearPurposes();
        open(null);
        fill(R.id.etTypeOfService, "Delivery");
        fill(R.id.companies, "Swift Couriers");
        fill(R.id.etDescription, "Parcel");
        activity.findViewById(R.id.btnBook).performClick();
        assertTrue(Wait.until(() -> server.table("Cases").length() == 1));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefusedAndNothingIsSent() {
        open(null);
        // With nothing filled in, the first check to fail is the purpose of visit.
        activity.findViewById(R.id.btnBook).performClick();
        assertEquals("Please select a purpose of visit", snackbar());
        assertEquals(0, server.table("Cases").length());
    }
}
