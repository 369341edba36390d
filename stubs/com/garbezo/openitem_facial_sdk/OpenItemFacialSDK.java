// Stand-in for the maker's face-check module (OpenItem facial SDK): an activity that takes the
// photo to verify and answers with a result. This stand-in accepts a photo file that exists and is
// not empty, and refuses anything else.
package com.garbezo.openitem_facial_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class OpenItemFacialSDK extends Activity {
    public static final String EXTRA_IMAGE_PATH = "ImagePath";
    public static final String EXTRA_FACIAL_PATH = "FacialPath";
    public static final String EXTRA_VERIFIED = "Verified";

    public static Intent createVerifyIntent(Context context, String imagePath) {
        return new Intent(context, OpenItemFacialSDK.class).putExtra(EXTRA_IMAGE_PATH, imagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        boolean verified = path != null && new File(path).length() > 0;
        setResult(verified ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(EXTRA_FACIAL_PATH, path).putExtra(EXTRA_VERIFIED, verified));
        finish();
    }

    /** The answer of a face check, read from the result Intent (which may be null). */
    public static class ActivityResult {
        private final boolean verified;
        private final String facialPath;

        public ActivityResult(Intent data) {
            verified = data != null && data.getBooleanExtra(EXTRA_VERIFIED, false);
            facialPath = data != null ? data.getStringExtra(EXTRA_FACIAL_PATH) : null;
        }

        public boolean isVerified() {
            return verified;
        }

        public String getFacialPath() {
            return facialPath;
        }
    }
}
