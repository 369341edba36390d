/*
 * Opens the deliveries form with this channel's purpose-of-visit code and fetches the quick
 * bookings again when the form succeeds. The code comes from setPurposeOfBooking, which also
 * replaces the name and description set in the constructor.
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
 * A booking for one purpose of visit, made in the deliveries form with the purpose fixed.
 */
public class PurposeOfVisitBooking extends BookingChannel {
    /**
     * Kept apart from DeliveryAndCollectionBooking's 702 so that each channel refreshes only for
     * the form it opened.
     */
    public static final int REQUEST_CODE = 701;

    public PurposeOfVisitBooking(BookingsFragment fragment) {
        super(fragment, R.string.booking_channel_deliveries, R.string.booking_channel_deliveries_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // mCode is null if setPurposeOfBooking was never called.
        mFragment.startActivityForResult(new Intent(mFragment.requireActivity(), DeliveriesAndCollectionsActivity.class)
                .putExtra(DeliveriesAndCollectionsActivity.EXTRA_PURPOSE_OF_VISIT_CODE, mCode), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            mFragment.fetchQuickBookings();
    }
}
