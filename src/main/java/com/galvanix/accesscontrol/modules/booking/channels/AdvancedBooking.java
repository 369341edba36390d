/*
 * Booking channel that has the owning BookingsFragment start AdvancedBookingActivity for a result.
 * When that activity returns RESULT_OK, the fragment fetches quick bookings again.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;

/**
 * The advanced booking screen, with the purpose of visit preset when this channel has one.
 */
public class AdvancedBooking extends BookingChannel {
    /**
     * Tags this channel's activity result, so that onActivityResult can tell it apart from other
     * requests.
     */
    public static final int REQUEST_CODE = 703;

    public AdvancedBooking(BookingsFragment fragment) {
        super(fragment, R.string.booking_channel_advanced, R.string.booking_channel_advanced_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // The purpose name is sent only together with a purpose code; without a code, both extras
        // are null.
        mFragment.startActivityForResult(new Intent(mFragment.requireActivity(), AdvancedBookingActivity.class)
                .putExtra(AdvancedBookingActivity.EXTRA_PURPOSE_CODE, mCode)
                .putExtra(AdvancedBookingActivity.EXTRA_PURPOSE_NAME, mCode == null ? null : mName), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            mFragment.fetchQuickBookings();
    }
}
