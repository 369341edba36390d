/*
 * Carries one barcode read: the reader's raw bytes and the decoded text, both public and mutable.
 */
package com.galvanix.openitemsdk.helpers.scanners;

public class ScannerBaseEventArgs {
    public String BarcodeData;
    public byte[] RawData;

    public ScannerBaseEventArgs(byte[] rawData, String barcodeData) {
        this.RawData = rawData;
        this.BarcodeData = barcodeData;
    }
}
