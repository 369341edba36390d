/*
 * Wraps the wizard screen for the Activity Result API. createIntent puts the BookingWizard under
 * BookingWizardActivity.EXTRA_WIZARD, and parseResult reads the Booking back from EXTRA_BOOKING.
 */
package com.galvanix.accesscontrol.modules.booking.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.galvanix.accesscontrol.modules.booking.lib.Booking;

/**
 * Opens the wizard screen; its result is the Booking, or null when it was cancelled.
 */
public class BookingWizardContract extends ActivityResultContract<BookingWizard, Booking> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, BookingWizard wizard) {
        return new Intent(context, BookingWizardActivity.class).putExtra(BookingWizardActivity.EXTRA_WIZARD, wizard);
    }

    @Override
    public Booking parseResult(int resultCode, Intent intent) {
        // Back navigation also gives RESULT_CANCELED, so it yields null just like Cancel; a
        // missing intent is treated the same way.
        if (resultCode != Activity.RESULT_OK || intent == null)
            return null;
        return (Booking) intent.getSerializableExtra(BookingWizardActivity.EXTRA_BOOKING);
    }
}
