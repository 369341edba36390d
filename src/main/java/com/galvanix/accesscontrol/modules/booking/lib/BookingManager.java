/*
 * Caches the booking_types resource array as one comma-joined string.
 */
package com.galvanix.accesscontrol.modules.booking.lib;

import android.content.Context;
import android.text.TextUtils;

import com.galvanix.accesscontrol.R;

/**
 * The booking types whose PINs the bookings tab lists (res array booking_types).
 */
public class BookingManager {
    /**
     * Empty until init runs; an array of A and B becomes "A,B".
     */
    private static String sBookingTypes = "";

    public static void init(Context context) {
        sBookingTypes = TextUtils.join(",", context.getResources().getStringArray(R.array.booking_types));
    }

    public static String getBookingTypes() {
        return sBookingTypes;
    }
}
