package com.galvanix.openitemsdk.helpers.scanners;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * The device's hardware scanner. Minimal (issue 10): what the printer test page uses; the guard
 * area owns the full class.
 */
public class ScanHelper {
    private static final String TAG = "ScanHelper";

    /** True on a handheld with a built-in scanner (a Chainway device). */
    public static boolean isHardwareScanner() {
        return "Chainway".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The built-in scanner's handle, or null on a device without one. */
    public static ScannerBase getHardwareScanner(ScannerEventListener.BarcodeScannedListener listener, Activity activity,
                                                 Context context, boolean continuous, ScannerBase.RFIDType rfidType,
                                                 ScannerBase.NfcType nfcType, Object rfidListener, boolean keepOpen,
                                                 Object nfcListener) {
        return isHardwareScanner() ? new ScannerBase(listener) : null;
    }
}
