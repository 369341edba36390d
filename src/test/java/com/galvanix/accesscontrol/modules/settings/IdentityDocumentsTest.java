/*
 * Tests the Identity Documents settings dialog. An ID can come from a scanned barcode, typed
 * digits or a photo sent for OCR. Each path must save it in the server's PersonIdentifiers table
 * and the local PersonIdentifier setting, confirmed by a snackbar. Native graphics and a
 * 2000dp-tall screen let real bitmaps be drawn and the dialog's views be laid out. Every test
 * starts a backend, empties the local DocumentContract table and grants the camera permission. The
 * last test drives the list adapter directly to check how a reused row resets.
 */
package com.galvanix.accesscontrol.modules.settings;

import static com.galvanix.accesscontrol.modules.settings.SettingsScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.databinding.SettingDocumentItemBinding;
import com.galvanix.accesscontrol.databinding.SettingIdentityDocumentBinding;
import com.galvanix.accesscontrol.modules.settings.options.identitydocuments.DocumentsAdapter;
import com.galvanix.openitemsdk.helpers.communication.DocumentContract;
import com.galvanix.openitemsdk.helpers.contentproviders.PhotoProvider;
import com.google.zxing.client.android.Intents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import backend.BackendServer;
import backend.TestBackend;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class IdentityDocumentsTest {
    /**
     * The ID every saving path must produce. awaitSaved compares both the server row and the local
     * setting against it.
     */
    private static final String ID = "8001015009087";
    private BackendServer backend;
    private SettingsActivity activity;
    private View dialog;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(DocumentContract.class));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds the settings screen, opens the Identity Documents row and binds to the
     * DocumentsFragment's view. The dialog field keeps that view so snackbars can be found under
     * its root.
     */
    private SettingIdentityDocumentBinding openDocuments() {
        activity = open();
        openRow(activity, "Identity Documents");
        dialog = activity.getSupportFragmentManager().findFragmentByTag("DocumentsFragment").requireView();
        return SettingIdentityDocumentBinding.bind(dialog);
    }

    /**
     * The repeated check makes the test fail here if the snackbar never shows. Only then are the
     * server row and the setting compared with ID.
     */
    private void awaitSaved(String snackbar) throws Exception {
        idleUntil(() -> snackbars(dialog.getRootView()).contains(snackbar));
        assertTrue(snackbars(dialog.getRootView()).contains(snackbar));
        assertEquals(ID, backend.table("PersonIdentifiers").getJSONObject(0).getString("PersonIdentifier"));
        assertEquals(ID, TestBackend.settings().getString("PersonIdentifier", null));
    }

    /**
     * Draws the text in default black on white at size 48, with its baseline at half the height,
     * and saves it as a JPEG at quality 95. The OCR test thus gets a photo whose text can be read.
     */
    private File image(String text, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        canvas.drawText(text, 20, height / 2f, paint);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void scannedIdCardIsStoredOnTheServerAndLocallyAndListed() throws Exception {
        SettingIdentityDocumentBinding b = openDocuments();
        b.btnScan.performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A pipe-separated record: surname, given names, then further fields, with the ID as the
        // fifth field.
        String card = "DOE|JANE MARIE|F|RSA|" + ID + "|01 JAN 1980|RSA|CITIZEN|12 MAR 2018";
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, card)
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, image("barcode", 400, 120).getPath());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        awaitSaved("Document Saved Successfully");

        JSONObject row = backend.table("PersonIdentifiers").getJSONObject(0);
        assertEquals("JANE MARIE DOE", row.getString("VisitorName"));
        assertFalse(row.getString("PhotoData").isEmpty());
        try (Realm realm = Realm.getDefaultInstance()) {
            // The raw barcode text is stored locally as a Credential document.
            DocumentContract stored = realm.where(DocumentContract.class).equalTo("Type", "Credential").findAll().get(0);
            assertEquals(card, stored.realmGet$Document());
        }
        View item = b.rvDocuments.getChildAt(0);
        // The row shows the document type, the name as given names followed by surname, and the
        // identifier with everything after its first six digits masked by #.
        assertEquals(Arrays.asList("SAIDCard", "JANE MARIE DOE", "800101#######"), Arrays.asList(texts(item, R.id.documentType).get(0),
                texts(item, R.id.displayName).get(0), texts(item, R.id.identifier).get(0)));
        assertNotNull(((ImageView) item.findViewById(R.id.ivCertificate)).getDrawable());
    }

    @Test
    public void typedIdNumberIsCheckedThenSaved() throws Exception {
        setting("MobileAppEnterPersonIdentifier", true);
        SettingIdentityDocumentBinding b = openDocuments();
        // This number differs from ID only in its last digit and is rejected before anything
        // reaches the server.
        b.etIDNumber.setText("8001015009088");
        b.btnSubmit.performClick();
        idle();
        assertEquals(Arrays.asList("Invalid ID Number"), snackbars(dialog.getRootView()));
        assertEquals(0, backend.table("PersonIdentifiers").length());

        b.etIDNumber.setText(ID);
        b.btnSubmit.performClick();
        awaitSaved("ID Number Saved Successfully");
    }

    @Test
    public void idPhotoGoesToOcrAndItsIdentityIsStored() throws Exception {
        setting("MobileAppPhotoPersonIdentifier", true);
        SettingIdentityDocumentBinding b = openDocuments();
        b.btnTakePhoto.performClick();
        // Picks the first item of the photo chooser, which leads to the camera intent read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Moves the drawn image to the file behind the camera's output URI, as if the camera had
        // saved it there. The result therefore carries no data intent.
        File photo = PhotoProvider.getFile(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(image("ID No " + ID, 800, 160).renameTo(photo));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        awaitSaved("ID Number Saved Successfully");
    }

    @Test
    public void emptyListOffersManualEntryAndPhotoUploadAsTheSettingsAllow() {
        SettingIdentityDocumentBinding b = openDocuments();
        // With no documents and default settings only the empty-state layout shows, because manual
        // entry and photo upload each need their own setting.
        assertEquals(View.GONE, b.loading.getVisibility());
        assertEquals(View.VISIBLE, b.noDocumentsLayout.getVisibility());
        assertEquals(View.GONE, b.manualEnter.getVisibility());
        assertEquals(View.GONE, b.photoUpload.getVisibility());

        setting("MobileAppEnterPersonIdentifier", true);
        // Reopens the dialog so it reads the newly changed setting.
        b = openDocuments();
        assertEquals(View.VISIBLE, b.manualEnter.getVisibility());
        assertEquals(View.GONE, b.photoUpload.getVisibility());
    }

    private static DocumentContract document(String text, String image) {
        DocumentContract document = new DocumentContract();
        document.realmSet$Document(text);
        document.realmSet$ImageBase64(image);
        return document;
    }

    @Test
    public void recycledRowShowsItsOwnNameAndNoBarcodeOfTheDocumentBefore() {
        // The holder is created from a null-built adapter and bound directly, reusing one row for
        // three documents as recycling would.
        DocumentsAdapter.DocumentViewHolder row = new DocumentsAdapter(null)
                .onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        SettingDocumentItemBinding item = SettingDocumentItemBinding.bind(row.itemView);
        // A bare ID number yields no name, so the name line is hidden.
        row.bind(document(ID, null));
        assertEquals(View.GONE, item.displayName.getVisibility());

        // A pipe record gives the row a name and a barcode image.
        row.bind(document("DOE|JANE MARIE|F|RSA|" + ID, null));
        assertEquals(View.VISIBLE, item.displayName.getVisibility());
        assertEquals("JANE MARIE DOE", item.displayName.getText().toString());
        assertNotNull(item.ivCertificate.getDrawable());

        // Text containing '<' is shown unchanged as the name. The image view must end up empty
        // rather than keep the previous document's barcode, even though this document has image
        // data.
        row.bind(document("P<ZAFDOE<<JOHN", "aGVsbG8="));
        assertEquals("P<ZAFDOE<<JOHN", item.displayName.getText().toString());
        assertNull(item.ivCertificate.getDrawable());
    }
}
