/*
 * Full-screen viewer that inflates its view binding, reads the uri string from the launching
 * intent, decodes the image into a bitmap and sets it on the image view.
 */
package com.galvanix.accesscontrol.lib.ui;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.databinding.ActivityFullScreenImageBinding;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo (EXTRA_IMAGE_URI, a file or content uri) over the whole screen; back (the
 * button or the system's) closes it.
 */
public class FullScreenImageActivity extends AppCompatActivity {
    private static final String TAG = "FullScreenImageActivity";
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityFullScreenImageBinding binding = ActivityFullScreenImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String image = getIntent().getStringExtra(EXTRA_IMAGE_URI);
        // ContentResolver opens both file and content uris, and try-with-resources closes the
        // stream even if decoding fails. decodeStream returns null for data it cannot decode,
        // which leaves the view empty.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(image))) {
            binding.imageViewFullScreen.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // Open errors are only logged; the screen still shows without a picture, and back
            // still works.
            Log.e(TAG, "Could not open " + image, e);
        }
        binding.btnBack.setOnClickListener(v -> finish());
    }
}
