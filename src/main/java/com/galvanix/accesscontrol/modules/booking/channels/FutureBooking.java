/*
 * Opens the booking wizard in its FUTURE mode with no preset visitors and passes it the tab's
 * config.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;

/**
 * Invite a visitor for a later date and time, chosen in the wizard.
 */
public class FutureBooking extends WizardChannel {
    public FutureBooking(BookingsFragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment, launcher, R.string.booking_channel_future, R.string.booking_channel_future_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // Stored before launching so WizardChannel.launch passes this config rather than one built
        // from app data.
        mConfig = config;
        launch(BookingWizard.FUTURE, null);
    }
}
