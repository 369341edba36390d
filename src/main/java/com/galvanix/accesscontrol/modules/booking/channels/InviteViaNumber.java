/*
 * Opens the booking wizard in QUICK mode with no contacts, so the visitor's number is entered in
 * the wizard itself.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;

/**
 * Invite a visitor now by typing the number in the wizard.
 */
public class InviteViaNumber extends WizardChannel {
    public InviteViaNumber(BookingsFragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment, launcher, R.string.booking_channel_number, R.string.booking_channel_number_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // Kept so the wizard receives the tab's config rather than the fallback built from app
        // data.
        mConfig = config;
        launch(BookingWizard.QUICK, null);
    }
}
