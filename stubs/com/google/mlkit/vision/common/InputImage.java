// Stands in for ML Kit's com.google.mlkit.vision.common.InputImage (com.google.mlkit:vision-common):
// only the bitmap-backed image that the passport reader builds and reads back.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class InputImage {

    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The recognizer reads the pixels as they are: rotationDegrees is not applied. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // ML Kit throws on rotations other than 0, 90, 180 or 270; this stub accepts any value.
        return new InputImage(bitmap);
    }

    /** Non-null only for images made by fromBitmap, which are the only ones here. */
    @Nullable
    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
