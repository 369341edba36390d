/*
 * Maps between photo files and content URIs of this provider so other apps can read and write
 * them. getPhotoUri turns a file into a URI, and getFile turns a path back into a file.
 */
package com.galvanix.openitemsdk.helpers.contentproviders;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.galvanix.openitemsdk.OpenItemSDK;

import java.io.File;

/**
 * Shares the app's photo files with other apps (the camera writes into them) as content URIs.
 * The URI path is "/root" followed by the file's own path (res/xml/photo_provider_paths.xml).
 */
public class PhotoProvider extends FileProvider {
    /**
     * Must equal the authority the provider is declared with, or getUriForFile fails.
     */
    public static final String AUTHORITY = "com.galvanix.accesscontrol.photoprovider";
    private static final String ROOT = "/root";

    public static Uri getPhotoUri(File file) {
        // FileProvider throws IllegalArgumentException for a file outside the configured paths.
        return getUriForFile(OpenItemSDK.getContext(), AUTHORITY, file);
    }

    /** The file behind a path: a file path as it is, or the path of one of these URIs. */
    public static File getFile(String path) {
        File file = new File(path);
        // An existing file wins, and only a missing one is retried without the prefix; for
        // example, "/root/sdcard/p.jpg" becomes "/sdcard/p.jpg".
        if (!file.exists() && path.startsWith(ROOT + "/"))
            file = new File(path.substring(ROOT.length()));
        // The result may still not exist, so callers must check.
        return file;
    }
}
