/*
 * Supplies the single JPEG quality setting used when photos are encoded.
 */
package com.galvanix.openitemsdk.helpers;

/**
 * Image settings shared by the photo code.
 */
public class ImageHelper {
    /** JPEG quality (0-100) for photos the app stores or sends. */
    public static int getDefaultCompressionQuality() {
        return 80;
    }
}
