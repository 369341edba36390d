/*
 * Reads the crop result that rides as a Serializable extra on the returned intent;
 * getActivityResult gives null when there is no intent.
 */
package com.garbezo.openitemcore.ui.cropper;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * The result side of an image crop (request 203; result code 204 = error): the cropped image's
 * uri, or the error, carried under CROP_IMAGE_EXTRA_RESULT.
 */
public class CropImage {
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : (ActivityResult) data.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT);
    }

    public static class ActivityResult implements Serializable {
        private final String mUri;
        private final Exception mError;

        public ActivityResult(Uri uri, Exception error) {
            // android.net.Uri is Parcelable but not Serializable, so the uri is kept as its string
            // and parsed again in getUri.
            mUri = uri == null ? null : uri.toString();
            mError = error;
        }

        public Uri getUri() {
            return mUri == null ? null : Uri.parse(mUri);
        }

        public Exception getError() {
            return mError;
        }
    }
}
