package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.galvanix.accesscontrol.databinding.ActivityFullScreenImageBinding;
import com.galvanix.accesscontrol.databinding.AdvancedBookingActivityNewBinding;
import com.galvanix.accesscontrol.lib.ui.FullScreenImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

/** The advanced booking and the full-screen image screens. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedBookingActivityTest {
    private static android.view.View content(Activity activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void bookWithTheAdvancedFields_andShareTheResult() throws Exception {
        BackendServer server = TestBackend.start();
        Intent intent = new Intent().putExtra(AdvancedBookingActivity.EXTRA_PURPOSE_CODE, "LongTermContractor")
                .putExtra(AdvancedBookingActivity.EXTRA_PURPOSE_NAME, "Contractor");
        AdvancedBookingActivity activity = Robolectric.buildActivity(AdvancedBookingActivity.class, intent).setup().get();
        AdvancedBookingActivityNewBinding binding = AdvancedBookingActivityNewBinding.bind(content(activity));
        binding.selectContactVia.setText("+27825550000");
        binding.bookingVisitorType.setText("Contractor", false);
        binding.pAdults.setValue(3);
        binding.swMultiEntryPin.setChecked(true);
        binding.shareBookingVia.setText("Copy", false);
        binding.done.performClick();
        assertTrue(Wait.until(activity::isFinishing));
        JSONObject pin = server.table("BookingPin").getJSONObject(server.table("BookingPin").length() - 1);
        assertEquals("AdvancedBooking", pin.getString("BookingType"));
        assertEquals("LongTermContractor", pin.getString("PurposeOfVisit"));
        assertEquals("3", pin.getString("Adults"));
        assertEquals("true", pin.getString("MultiEntry"));
        assertEquals("Contractor", pin.getString("VisitorType"));
        String copied = activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("Your PIN is " + pin.getString("PIN")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        server.stop();
    }

    @Test
    public void fullScreenImage_showsThePhotoItIsGiven_andBackClosesIt() throws Exception {
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(FullScreenImageActivity.EXTRA_IMAGE_URI, Uri.fromFile(photo).toString());
        FullScreenImageActivity activity = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        ActivityFullScreenImageBinding binding = ActivityFullScreenImageBinding.bind(content(activity));
        assertNotNull(binding.imageViewFullScreen.getDrawable());
        binding.btnBack.performClick();
        assertTrue(activity.isFinishing());
    }
}
