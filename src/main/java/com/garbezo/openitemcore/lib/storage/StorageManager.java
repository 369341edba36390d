/*
 * Picks the app's storage folder, preferring the app-specific external files folder and falling
 * back to internal storage. It checks the folder by creating it if needed, testing its type and
 * write access, then writing, reading back and deleting a small probe file. One lazily made
 * instance is shared but holds no state, so every call looks the folder up again from the context
 * it is given.
 */
package com.garbezo.openitemcore.lib.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The app's file storage: where it keeps its files and whether that place can be used.
 */
public class StorageManager {
    private static final String TAG = "StorageManager";
    private static final String PROBE = "probe";
    private static StorageManager instance;

    /**
     * synchronized so two threads arriving first at once cannot make two instances.
     */
    public static synchronized StorageManager getInstance() {
        if (instance == null) instance = new StorageManager();
        return instance;
    }

    private File getStorageFolder(Context context) {
        if (context == null) return null;
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to getFilesDir.
        File folder = context.getExternalFilesDir(null);
        return folder != null ? folder : context.getFilesDir();
    }

    /**
     * The absolute path of the app's storage folder; null without a context or folder.
     */
    public String getStorageDirectory(Context context) {
        File folder = getStorageFolder(context);
        return folder == null ? null : folder.getAbsolutePath();
    }

    /**
     * Null when the storage folder exists, is a folder and a file can be written to it and read
     * back; otherwise what is wrong.
     */
    public Throwable validate(Context context) {
        File folder = getStorageFolder(context);
        if (folder == null) return new IOException("No storage directory");
        if (!folder.exists() && !folder.mkdirs()) return new IOException("Cannot create " + folder);
        if (!folder.isDirectory()) return new IOException("Not a directory: " + folder);
        if (!folder.canWrite()) return new IOException("Not writable: " + folder);
        File probe = new File(folder, PROBE);
        try {
            // The probe holds the current milliseconds, so a file left over from an earlier run
            // would not compare equal.
            byte[] written = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(probe)) {
                out.write(written);
            }
            byte[] read = new byte[written.length];
            try (FileInputStream in = new FileInputStream(probe)) {
                // A short read fails like differing bytes; the problem is returned, not thrown.
                if (in.read(read) != written.length || !Arrays.equals(read, written))
                    return new IOException("Read back differs: " + probe);
            }
            return null;
        } catch (IOException e) {
            Log.e(TAG, "validate: " + e);
            return e;
        } finally {
            // Runs on every path, including the returns inside the try, so the probe never
            // outlives the check; a failed delete is ignored.
            probe.delete();
        }
    }
}
