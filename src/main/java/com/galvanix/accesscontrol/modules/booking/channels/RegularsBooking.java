/*
 * Loads the stored regular visitors, lets the user tick some in a multi-choice dialog, and books
 * them in one request for the rest of today. The request goes through the BookingViewModel scoped
 * to the tab fragment, whose onBooking event the tab observes. The quick bookings are fetched
 * again whatever the outcome.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.results.RequestBookingResult;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.model.BookingViewModel;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Book again for visitors booked before: the ones ticked in the list are booked for today through
 * the tab's view model, whose result the tab shows.
 */
public class RegularsBooking extends BookingChannel {
    /**
     * The booking type sent for these bookings.
     */
    public static final String REGULARS = "RegularsBooking";

    public RegularsBooking(BookingsFragment fragment) {
        super(fragment, R.string.booking_channel_regulars, R.string.booking_channel_regulars_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        List<BookingPin> regulars = new RealmBookingDataSource().getRegularVisitors();
        // With nothing to choose from, a toast is shown instead of an empty dialog.
        if (regulars.isEmpty()) {
            Toast.makeText(mFragment.requireContext(), R.string.booking_no_regulars, Toast.LENGTH_LONG).show();
            return;
        }
        String[] names = new String[regulars.size()];
        // All entries start false; the dialog's listener keeps the array in step with the ticks,
        // and the positive button reads it.
        boolean[] checked = new boolean[regulars.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = regulars.get(i).realmGet$VisitorName() + " (" + regulars.get(i).realmGet$VisitorNumber() + ")";
        new AlertDialog.Builder(mFragment.requireActivity())
                .setTitle(mName)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.booking_book, (dialog, which) -> {
                    List<Contact> contacts = new ArrayList<>();
                    for (int i = 0; i < names.length; i++)
                        if (checked[i])
                            contacts.add(new Contact(regulars.get(i).realmGet$VisitorName(), regulars.get(i).realmGet$VisitorNumber()));
                    // With nothing ticked, the dialog closes without a request.
                    if (!contacts.isEmpty())
                        book(contacts, config);
                })
                .show();
    }

    private void book(List<Contact> contacts, BookingConfig config) {
        // The booking runs from now until 23:59 today, with seconds kept from now; picked at
        // 14:30, it covers 14:30 to 23:59.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        Booking booking = new Booking(REGULARS, contacts, Calendar.getInstance().getTime(), end.getTime());
        booking.customerId = config.customerId;
        // ViewModelProvider on the fragment returns the fragment's own instance, so the result
        // reaches the tab's observer.
        BookingViewModel viewModel = new ViewModelProvider(mFragment).get(BookingViewModel.class);
        // The subscription is held in the view model's disposables and is disposed when the view
        // model is cleared.
        viewModel.disposables.add(viewModel.requestBooking(booking).subscribe((value, error) -> {
            // An error is wrapped with the booking into a result, so the tab gets one event for
            // either success or failure.
            viewModel.onBooking(error != null ? new RequestBookingResult(booking, error) : value);
            mFragment.fetchQuickBookings();
        }));
    }
}
