package com.galvanix.openitemsdk.helpers.scanners;

/**
 * What a scan gave. Minimal (issue 10); the guard area owns the full class.
 */
public class ScannerBaseEventArgs {
    public String BarcodeData;
}
