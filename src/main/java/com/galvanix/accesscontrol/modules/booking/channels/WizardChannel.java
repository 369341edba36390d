/*
 * Base of the channels that end in the booking wizard. A subclass stores the tab's config in
 * onClick. launch then builds the wizard input from a type, optional contacts and that config, and
 * starts the launcher.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import androidx.activity.result.ActivityResultLauncher;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;

import java.util.List;

/**
 * A channel that ends in the booking wizard; the tab sends the wizard's booking.
 */
abstract class WizardChannel extends BookingChannel {
    private final ActivityResultLauncher<BookingWizard> mLauncher;
    protected BookingConfig mConfig;

    WizardChannel(BookingsFragment fragment, ActivityResultLauncher<BookingWizard> launcher, int name, int description) {
        super(fragment, name, description);
        mLauncher = launcher;
    }

    /**
     * When this instance never stored a config, a new one is built from app data.
     */
    protected void launch(String bookingType, List<Contact> contacts) {
        mLauncher.launch(new BookingWizard(bookingType, contacts,
                mConfig != null ? mConfig : new BookingConfig(AppData.getInstance())));
    }
}
