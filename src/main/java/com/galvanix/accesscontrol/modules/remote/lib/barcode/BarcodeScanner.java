/*
 * Sets up zxing's IntentIntegrator to read QR codes only, save the barcode image, skip the beep
 * and allow rotation, then starts the scan activity.
 */
package com.galvanix.accesscontrol.modules.remote.lib.barcode;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the zxing scanner for a fragment; the result, with the path of the saved barcode image,
 * comes back in the fragment's onActivityResult.
 */
public class BarcodeScanner {
    private static final String TAG = "BarcodeScanner";

    public static void Scan(Fragment fragment) {
        // forSupportFragment launches the scan on behalf of this fragment, so the result is routed
        // back to it.
        IntentIntegrator.forSupportFragment(fragment)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setBarcodeImageEnabled(true)
                .setBeepEnabled(false)
                .setOrientationLocked(false)
                .setPrompt("Scan the sign-in code")
                .initiateScan();
    }
}
