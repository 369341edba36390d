/*
 * Fills in every advanced field of the booking screen, books, and checks both the stored
 * BookingPin row and the PIN message copied to the clipboard. The purpose code and the purpose
 * name arrive as separate extras, and the server stores the code.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;

import com.galvanix.accesscontrol.databinding.AdvancedBookingActivityNewBinding;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

/** The advanced booking screen. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedBookingActivityTest {
    /**
     * View binding needs the inflated layout root, which is the only child of the activity's
     * content frame.
     */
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
        // Passing false as the filter argument sets the dropdown's value without opening its
        // suggestion list.
        binding.bookingVisitorType.setText("Contractor", false);
        // the dates lie side by side, each can be seen and tapped
        assertTrue(binding.startDate.getRight() <= binding.datesArrow.getLeft() && binding.datesArrow.getRight() <= binding.endDate.getLeft());
        binding.pAdults.setValue(3);
        binding.pMinors.setValue(2);
        binding.swMultiEntryPin.setChecked(true);
        // Choosing Copy sends the message to the clipboard, where it is read back after the
        // booking.
        binding.shareBookingVia.setText("Copy", false);
        binding.done.performClick();
        // The screen finishes only once the server has answered.
        assertTrue(Wait.until(activity::isFinishing));
        // The new booking is the last row of the table.
        JSONObject pin = server.table("BookingPin").getJSONObject(server.table("BookingPin").length() - 1);
        assertEquals("AdvancedBooking", pin.getString("BookingType"));
        assertEquals("LongTermContractor", pin.getString("PurposeOfVisit"));
        // getString returns each value as text, so the counts and the flag are compared as
        // strings.
        assertEquals("3", pin.getString("Adults"));
        assertEquals("2", pin.getString("Minors"));
        assertEquals("true", pin.getString("MultiEntry"));
        assertEquals("Contractor", pin.getString("VisitorType"));
        String copied = activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("Your PIN is " + pin.getString("PIN")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        server.stop();
    }
}
