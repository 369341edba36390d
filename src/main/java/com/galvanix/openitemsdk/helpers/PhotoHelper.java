/*
 * Starts the camera or the gallery from a fragment or an activity, and later prepares the chosen
 * image. takePhoto and getFromGallery record in imageUri a file in the app's photos folder before
 * starting the request, and the caller reads getImageUri in onActivityResult. The caller may then
 * shrink that file in place with compressImageFromFile, which uses resize, or encode a bitmap with
 * bitmapToBase64. getImagePath turns a returned URI into a file path.
 */
package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.contentproviders.PhotoProvider;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes photos with the camera app into the app's "photos" folder, picks them from the gallery,
 * and shrinks and encodes them. Results arrive in the fragment's (or else the activity's)
 * onActivityResult with the request code given.
 */
public class PhotoHelper {
    private static final String TAG = "PhotoHelper";
    public static final String PHOTOS_FOLDER = "photos";
    /**
     * Used for the photos folder even when a fragment starts the request.
     */
    private final Activity activity;
    private final Fragment fragment;
    /**
     * A plain file URI kept for the caller; the camera itself is given a provider URI for the same
     * file.
     */
    private Uri imageUri;

    /** Called once the photo file has been compressed (in and out are the same file). */
    public interface CompressListener {
        void onCompressed(File inFile, File outFile);
    }

    public PhotoHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The file the last photo was taken into (a file URI), or null. */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Replaces imageUri before starting, so a second call changes the file the first result would
     * be read against.
     */
    public void takePhoto(String fileName, int requestCode) {
        File file = new File(OpenItemSDK.getAppDirectory(activity, PHOTOS_FOLDER), fileName);
        imageUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Camera apps run in another process, so they get a PhotoProvider content URI with write
        // and read grants rather than the file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoProvider.getPhotoUri(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, requestCode);
    }

    /** Picks one image from the gallery; the result's data is its URI. */
    public void getFromGallery(String fileName, int requestCode) {
        // Sets imageUri to a file named for the pick, although the picked image arrives as the
        // result's own URI.
        imageUri = Uri.fromFile(new File(OpenItemSDK.getAppDirectory(activity, PHOTOS_FOLDER), fileName));
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, requestCode);
    }

    private void start(Intent intent, int requestCode) {
        // A fragment, when given, takes precedence so the result lands in its onActivityResult.
        try {
            if (fragment != null)
                fragment.startActivityForResult(intent, requestCode);
            else
                activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // If no app handles the intent, the failure is recorded and no result ever arrives.
            Crashlytics.getInstance().recordException(e);
        }
    }

    /** Shrinks the photo file in place to fit maxWidth x maxHeight, as JPEG of the given quality. */
    public void compressImageFromFile(Uri uri, int maxWidth, int maxHeight, int quality, CompressListener listener) {
        try {
            File file = PhotoProvider.getFile(uri.getPath());
            // Decoded at full size, then scaled down by resize.
            Bitmap bitmap = resize(BitmapFactory.decodeFile(file.getAbsolutePath()), maxWidth, maxHeight);
            // When the file cannot be decoded, the method returns quietly and the listener is not
            // called.
            if (bitmap == null) return;
            // Overwrites the original file with the JPEG, so the full-size photo is gone
            // afterwards.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            // Both arguments are the same file, since it is rewritten in place.
            if (listener != null) listener.onCompressed(file, file);
        } catch (Exception e) {
            Log.e(TAG, "compressImageFromFile: " + e);
            Crashlytics.getInstance().recordException(e);
        }
    }

    /** Picks several images; the result's clip data holds their URIs. */
    public static void requestMultipleImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // When several images are picked, the result's clip data holds their URIs.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Pictures"), requestCode);
    }

    /** The bitmap scaled down to fit width x height (aspect kept; never enlarged); null stays null. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // The tighter side decides: 4000x3000 into 1024x1024 gives min(0.256, 0.341) = 0.256, so
        // 1024x768; the outer min caps the scale at 1 so small images are never enlarged.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        // The same instance is returned when no shrinking is needed, so callers may get their own
        // bitmap back.
        if (scale >= 1f) return bitmap;
        // max(1, ...) keeps a side from rounding to 0: 10000x1 into 100x100 gives a scale of 0.01,
        // and a height of 0.01 rounds to 0, so it becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The bitmap as base64 JPEG (no line breaks); null for no bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality comes from ImageHelper (80), and NO_WRAP keeps the string on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, ImageHelper.getDefaultCompressionQuality(), out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The file path behind a file or content URI, or null when it has none. */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) return null;
        // File URIs hold the path directly.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // URIs of the app's own provider are mapped back to the file without a query.
        if (PhotoProvider.AUTHORITY.equals(uri.getAuthority()))
            return PhotoProvider.getFile(uri.getPath()).getAbsolutePath();
        // Other content URIs are queried for the MediaStore DATA column, and only the first row is
        // used.
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources accepts a null cursor, which falls through to return null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            // Query errors, such as a missing column, are logged and give null.
            Log.e(TAG, "getImagePath: " + e);
        }
        return null;
    }
}
