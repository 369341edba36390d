/*
 * An Activity Result contract around ZXing's IntentIntegrator. createIntent builds the scanner
 * intent from the fragment passed as input, and parseResult turns the returned intent into a
 * Barcode with its text and saved image path.
 */
package com.garbezo.openitemcore.lib.coms.barcode.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garbezo.openitemcore.lib.coms.barcode.dto.Barcode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans an identity document's PDF417 barcode with the camera and keeps the image of the scan.
 * The result is null when the scan is cancelled or gives no text.
 */
public class ScanBarcode extends ActivityResultContract<Fragment, Barcode> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Fragment fragment) {
        // The result carries an image path only because barcode image saving is enabled here; the
        // Context argument is not used.
        return IntentIntegrator.forSupportFragment(fragment)
                .setDesiredBarcodeFormats(IntentIntegrator.PDF_417)
                .setPrompt("Scan the barcode of the document")
                .setBeepEnabled(false)
                .setBarcodeImageEnabled(true)
                .setOrientationLocked(false)
                .createScanIntent();
    }

    @Override
    public Barcode parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) return null;
        // parseActivityResult answers only for IntentIntegrator's own request code, so that code
        // is passed here rather than the one the launcher used.
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
        if (result == null || result.getContents() == null) return null;
        return new Barcode(result.getContents(), result.getBarcodeImagePath());
    }
}
