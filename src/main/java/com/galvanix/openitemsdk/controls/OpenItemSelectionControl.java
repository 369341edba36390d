/*
 * A work item control showing one chosen item: its display text, its photo loaded by Glide from
 * the server's image handler, and a Select button. Taps on the button and on the photo go to the
 * selection listener, and a tap on the text goes to the base input listener, so
 * setOpenItemSelectionControlListener sets both. Every change of selection runs isValid so the
 * text colour shows whether an item is chosen. The photo shown can be written to a JPEG file and
 * opened full screen.
 */
package com.galvanix.openitemsdk.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvanix.accesscontrol.lib.ui.FullScreenImageActivity;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows one chosen item (an access event, user, customer or credential) with its photo, and a
 * select button. The control is valid once an item is chosen.
 */
public class OpenItemSelectionControl extends OpenItemInputControl {
    private static final String TAG = "OpenItemSelectionCtrl";

    public interface OpenItemSelectionControlListener extends OpenItemInputControlListener {
        void onOpenItemSelectionControlSelectClicked(OpenItemSelectionControl child);

        void onOpenItemSelectionControlPhotoTap(OpenItemSelectionControl child);
    }

    /**
     * Public, so it can be assigned directly, but only setDisplayItem and clearSelection also
     * update the text, the photo and the colour.
     */
    public IDisplayItem selectedItem;
    public TextView tvValue;
    public final ImageView ivPhoto;
    public final Button btnSelect;
    /**
     * Kept apart from inputListener for the select and photo callbacks; both fields are set
     * together.
     */
    private OpenItemSelectionControlListener listener;

    public OpenItemSelectionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvValue = new TextView(context);
        ivPhoto = new ImageView(context);
        ivPhoto.setVisibility(GONE);
        btnSelect = new Button(context);
        btnSelect.setText("Select");
        addView(tvValue);
        // The photo is fixed at 240 pixels high, with its width following the image.
        addView(ivPhoto, new LayoutParams(LayoutParams.WRAP_CONTENT, 240));
        addView(btnSelect);
        // Taps before a listener is set are ignored.
        btnSelect.setOnClickListener(v -> {
            if (listener != null) listener.onOpenItemSelectionControlSelectClicked(this);
        });
        ivPhoto.setOnClickListener(v -> {
            if (listener != null) listener.onOpenItemSelectionControlPhotoTap(this);
        });
        tvValue.setOnClickListener(v -> {
            if (listener != null) listener.onOpenItemInputControlValidClick(this, v);
        });
    }

    public void setOpenItemSelectionControlListener(OpenItemSelectionControlListener listener) {
        this.listener = listener;
        // The same object also receives the base value and valid-click callbacks.
        this.inputListener = listener;
    }

    /** True once an item is chosen; the value shows red while none is. */
    public boolean isValid() {
        boolean valid = selectedItem != null;
        // Calling this also colours the text, so the red state is refreshed by every selection
        // change.
        tvValue.setTextColor(valid ? Color.BLACK : Color.RED);
        return valid;
    }

    public IDisplayItem getValue() {
        return selectedItem;
    }

    public void setDisplayItem(IDisplayItem item) {
        setDisplayItem(item, null);
    }

    /**
     * Shows the item and loads its photo; onPhotoShown runs once the photo is shown, or could not
     * be loaded.
     */
    public void setDisplayItem(IDisplayItem item, Runnable onPhotoShown) {
        // The old photo is cleared and hidden first, so a failed or skipped load never leaves the
        // previous item's photo showing.
        selectedItem = item;
        tvValue.setText(item == null ? "" : item._displaySelect());
        ivPhoto.setImageDrawable(null);
        ivPhoto.setVisibility(GONE);
        isValid();
        // Without a base URL no photo request is made, and the callback is posted below.
        if (item != null && !StringHelper.isNullOrEmpty(OpenItemData.getInstance().getBaseUrl())) {
            try {
                ivPhoto.setVisibility(VISIBLE);
                // The photo URL is built from the base URL and the item's _id as PhotoGuid.
                Glide.with(getContext())
                        .load(OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + item._id())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Posted, not run at once, so the callback runs on the UI thread
                                // after Glide has finished this step.
                                if (onPhotoShown != null) post(onPhotoShown);
                                // Returning false lets Glide go on with its usual handling, so a
                                // loaded image is still set into ivPhoto.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (onPhotoShown != null) post(onPhotoShown);
                                return false;
                            }
                        })
                        .into(ivPhoto);
                // Returning here leaves the callback to the Glide listener, so it runs only once.
                return;
            } catch (Exception ex) {
                // If starting the Glide request throws, the error is logged and the callback is
                // still posted below.
                Crashlytics.getInstance().log(Log.ERROR, TAG, "setDisplayItem photo: " + ex.getMessage());
            }
        }
        if (onPhotoShown != null) {
            // Covers a null item, a missing base URL and a failed Glide start, so the callback
            // runs in every case.
            post(onPhotoShown);
        }
    }

    public void clearSelection() {
        // No listener is told about the cleared value.
        selectedItem = null;
        tvValue.setText("");
        ivPhoto.setImageDrawable(null);
        ivPhoto.setVisibility(GONE);
        isValid();
    }

    /**
     * Writes the shown photo as a JPEG to the app's pictures folder and returns its path, or null
     * when no photo is shown.
     */
    public String savePhotoToGallery(Context context) {
        Drawable photo = ivPhoto.getDrawable();
        // Drawables without a real size, which report -1 or 0, cannot be turned into a bitmap, so
        // no file is written.
        if (photo == null || photo.getIntrinsicWidth() <= 0 || photo.getIntrinsicHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(photo.getIntrinsicWidth(), photo.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // The bounds must match the bitmap, or draw would render at the drawable's old bounds.
            photo.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            photo.draw(new Canvas(bitmap));
            // Stored in the app's own external pictures folder; the timestamp gives each save a
            // new file name.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "facial_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 out of 100; the file is written fully before its path is returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (Exception ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "savePhotoToGallery: " + ex.getMessage());
            return null;
        }
    }

    /** Opens the photo shown on the full-screen image screen. */
    public void displayPhotoFullScreen(Activity activity) {
        // Writes a new file on every call; nothing here deletes files from earlier calls.
        String path = savePhotoToGallery(activity);
        if (path == null) {
            return;
        }
        activity.startActivity(new Intent(activity, FullScreenImageActivity.class)
                .putExtra(FullScreenImageActivity.EXTRA_IMAGE_URI, Uri.fromFile(new File(path)).toString()));
    }
}
