/*
 * An immutable value pairing a scan's decoded text with the path of its saved image, as
 * ScanBarcode returns it.
 */
package com.garbezo.openitemcore.lib.coms.barcode.dto;

/**
 * A scanned barcode: its decoded text and the image file of the scan (may be null).
 */
public class Barcode {
    private final String data;
    private final String barcodeImagePath;

    public Barcode(String data, String barcodeImagePath) {
        this.data = data;
        this.barcodeImagePath = barcodeImagePath;
    }

    public String getData() {
        return data;
    }

    public String getBarcodeImagePath() {
        return barcodeImagePath;
    }
}
