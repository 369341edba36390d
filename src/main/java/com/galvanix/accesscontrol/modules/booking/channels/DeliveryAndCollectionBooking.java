/*
 * Opens the deliveries form for a result and fetches the tab's quick bookings again when the form
 * reports success.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.channels.deliveries.DeliveriesAndCollectionsActivity;

/**
 * A delivery, collection or service booking in the deliveries form.
 */
public class DeliveryAndCollectionBooking extends BookingChannel {
    /**
     * Differs from PurposeOfVisitBooking's 701, so when both channels see the same result only the
     * one that opened the form refreshes.
     */
    public static final int REQUEST_CODE = 702;

    public DeliveryAndCollectionBooking(BookingsFragment fragment) {
        super(fragment, R.string.booking_channel_deliveries, R.string.booking_channel_deliveries_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        mFragment.startActivityForResult(new Intent(mFragment.requireActivity(), DeliveriesAndCollectionsActivity.class), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // A cancelled or failed form, meaning any result other than RESULT_OK, leaves the list as
        // it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            mFragment.fetchQuickBookings();
    }
}
