/*
 * Passed to the wizard screen as a serialized intent extra, so every field and each Contact in the
 * list must be serializable. The constructor copies the given contacts into its own list and
 * treats null as none. It reads customerId from config, which therefore must not be null.
 */
package com.galvanix.accesscontrol.modules.booking.wizard;

import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the wizard screen starts from: the booking type, the visitors already chosen (none when
 * the number is typed in) and whether a future date and time are asked for.
 */
public class BookingWizard implements Serializable {
    public static final String QUICK = "QuickBooking";
    public static final String FUTURE = "FutureBooking";
    public static final String GROUP = "GroupBooking";

    public final String bookingType;
    public final ArrayList<Contact> contacts = new ArrayList<>();
    public final String customerId;

    public BookingWizard(String bookingType, List<Contact> contacts, BookingConfig config) {
        this.bookingType = bookingType;
        if (contacts != null)
            this.contacts.addAll(contacts);
        this.customerId = config.customerId;
    }

    public boolean isFuture() {
        // The constant comes first, so a null bookingType is simply not future.
        return FUTURE.equals(bookingType);
    }
}
