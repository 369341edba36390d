/*
 * Entry points for reading credentials. isHardwareScanner and getHardwareScanner both ask
 * HardwareReader for an installed reader, and a found one is wrapped in a ScannerBase, which is
 * opened with the barcode and tag listeners before it is handed out. getPersonFromBarcode does not
 * depend on the device; it turns barcode text into a credential through StringHelper and turns any
 * exception into a logged null. Callers check isHardwareScanner, or the null result of
 * getHardwareScanner, before using the scanner path.
 */
package com.galvanix.openitemsdk.helpers.scanners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import devices.scanner.HardwareReader;

public class ScanHelper {
    private static final String TAG = "ScanHelper";

    public interface CredentialListener {
        void onCredential(CredentialBase credential);
    }

    public static boolean isHardwareScanner() {
        // Makes the same HardwareReader.getInstalled lookup as getHardwareScanner.
        return HardwareReader.getInstalled() != null;
    }

    /**
     * Opens the device's reader for the listeners, or returns null on a device without one.
     */
    public static ScannerBase getHardwareScanner(ScannerEventListener.BarcodeScannedListener listener, Activity activity, Context context,
                                                 boolean continuous, ScannerBase.RFIDType rfidType, ScannerBase.NfcType nfcType,
                                                 ScannerEventListener.TagScannedListener tagListener, boolean beep, String profile) {
        HardwareReader reader = HardwareReader.getInstalled();
        if (reader == null) {
            return null;
        }
        ScannerBase scanner = new ScannerBase(reader);
        scanner.open(listener, tagListener);
        return scanner;
    }

    /**
     * Returns the credential the barcode text holds (null when it holds none). The listener is for
     * a fuller result that needs the licence decoder; without one there is none to give, and it is
     * not called.
     */
    public static CredentialBase getPersonFromBarcode(Activity activity, byte[] rawData, String barcode, CredentialListener listener) {
        try {
            return StringHelper.GetCredential(barcode);
        } catch (Exception ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "getPersonFromBarcode: " + ex.getMessage());
            return null;
        }
    }
}
