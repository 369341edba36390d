/*
 * Loads an image file from a path, can shrink it to a size limit, and returns it as base64 JPEG
 * text through PhotoHelper.
 */
package com.galvanix.accesscontrol.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galvanix.openitemsdk.helpers.PhotoHelper;
import com.galvanix.openitemsdk.helpers.contentproviders.PhotoProvider;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.io.File;

/**
 * Image files as base64 JPEG for upload. The path is a file path or the path of a photo URI.
 */
public class ImageHelper {
    private static final String TAG = "ImageHelper";

    /** The image scaled down so that its longer side is at most maxSize; null on failure. */
    public static String convertToBase64(String path, float maxSize) {
        // The same limit is used for width and height, and the float is rounded first, so 799.6
        // becomes 800.
        return PhotoHelper.bitmapToBase64(PhotoHelper.resize(decode(path), Math.round(maxSize), Math.round(maxSize)));
    }

    /** The image at full size; null on failure. */
    public static String convertToBase64(String path) {
        return PhotoHelper.bitmapToBase64(decode(path));
    }

    private static Bitmap decode(String path) {
        // A null or empty path gives a null bitmap instead of a lookup.
        if (StringHelper.isNullOrEmpty(path)) return null;
        // PhotoProvider maps the path, whether a plain file path or the path part of a photo URI,
        // to a local file.
        File file = PhotoProvider.getFile(path);
        // decodeFile reads the whole image at full resolution and returns null when the file is
        // missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) Log.w(TAG, "Not an image: " + path);
        return bitmap;
    }
}
