/*
 * Collects the details of one booking in a form, checks the recipient and the date range, sends
 * the booking, and then shares the PIN message the server returns. onCreate wires the fields. The
 * two date pickers write into mStart and mEnd, item clicks fill mPurposeCode and mCustomerId, and
 * book reads all of them. The activity ends with RESULT_OK after sharing or after the message
 * dialog, or with RESULT_CANCELED from the cancel button; an error from the request leaves it
 * open.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.Stream;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.AdvancedBookingActivityNewBinding;
import com.galvanix.accesscontrol.lib.ResidenceManager;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The advanced booking: purpose of visit (preset by the channel when it has one), residence,
 * visitor type, dates (at most MAX_DAYS apart), adults and minors, a multi-entry PIN, the visitor's
 * number or e-mail and the app to share the PIN message with. Done sends the booking and shares the
 * server's message.
 */
public class AdvancedBookingActivity extends AppCompatActivity {
    /**
     * A purpose name, when given, sets the title and locks the purpose field; the purpose code is
     * the value that is sent.
     */
    public static final String EXTRA_PURPOSE_CODE = "EXTRA_PURPOSE_CODE";
    public static final String EXTRA_PURPOSE_NAME = "EXTRA_PURPOSE_NAME";
    /**
     * The booking type sent for bookings made here.
     */
    public static final String ADVANCED = "AdvancedBooking";
    /**
     * How many days the end may lie after the start, counted from the start's date and time.
     */
    static final int MAX_DAYS = 30;

    private AdvancedBookingActivityNewBinding binding;
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Both calendars start as now; onCreate moves the end one day on.
     */
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    /**
     * Null until the intent or a pick supplies one; it is then sent as empty.
     */
    private String mPurposeCode;
    /**
     * Null until a residence is picked; book then falls back to the app's customer ID.
     */
    private String mCustomerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AdvancedBookingActivityNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mPurposeCode = getIntent().getStringExtra(EXTRA_PURPOSE_CODE);
        String purposeName = getIntent().getStringExtra(EXTRA_PURPOSE_NAME);
        // Without a purpose name, the generic title is shown.
        binding.tvTitle.setText(StringHelper.isNullOrEmpty(purposeName) ? getString(R.string.advanced_booking_title) : purposeName);
        String[] purposes = Stream.of(LookupItemRepository.LookUpPurposeOfVisit_IDisplayItem())
                .map(IDisplayItem::_displaySelect).toArray(String[]::new);
        binding.selectPurposeOfVisit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, purposes));
        if (!StringHelper.isNullOrEmpty(purposeName)) {
            // Passing false shows the name without filtering the dropdown; the field is then
            // disabled so the preset purpose cannot change.
            binding.selectPurposeOfVisit.setText(purposeName, false);
            binding.purposeOfVisit.setEnabled(false);
        }
        binding.selectPurposeOfVisit.setOnItemClickListener((parent, v, position, id) -> {
            // Maps the picked display text back to its lookup item; an unknown text clears the
            // code.
            LookupItemContract purpose = LookupItemRepository.LookUpPurposeOfVisit((String) parent.getAdapter().getItem(position));
            mPurposeCode = purpose == null ? null : purpose.realmGet$Code();
        });

        if (ResidenceManager.hasLinkedResidences()) {
            binding.etResidences.setAdapter(ResidenceManager.getAdapter(this));
            // The active residence is only shown here; mCustomerId stays null until the user picks
            // from the list.
            binding.etResidences.setText(ResidenceManager.getActiveResidence().toString(), false);
            binding.etResidences.setOnItemClickListener((parent, v, position, id) ->
                    mCustomerId = ((CustomerContract) parent.getAdapter().getItem(position)).realmGet$CustomerID());
        } else {
            // Without linked residences, the field is hidden and the app's customer ID is used.
            binding.residences.setVisibility(View.GONE);
        }

        String[] visitorTypes = getResources().getStringArray(R.array.advanced_booking_visitor_types);
        binding.bookingVisitorType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, visitorTypes));
        // The first visitor type is preselected, and its text is sent as it is.
        binding.bookingVisitorType.setText(visitorTypes[0], false);

        // The default range runs from now until the same time tomorrow.
        mEnd.add(Calendar.DAY_OF_MONTH, 1);
        binding.maxDuration.setText(getString(R.string.advanced_booking_max_duration, MAX_DAYS));
        binding.startDate.setOnClickListener(v -> pickDate(mStart));
        binding.endDate.setOnClickListener(v -> pickDate(mEnd));
        showDates();

        // At least one adult and at most twenty; minors may be zero.
        binding.pAdults.setMinValue(1);
        binding.pAdults.setMaxValue(20);
        binding.pMinors.setMinValue(0);
        binding.pMinors.setMaxValue(20);
        // The disclaimer shows only while the multi-entry switch is on.
        binding.tvMultiPinDisclaimer.setVisibility(View.GONE);
        binding.swMultiEntryPin.setOnCheckedChangeListener((button, checked) ->
                binding.tvMultiPinDisclaimer.setVisibility(checked ? View.VISIBLE : View.GONE));
        binding.swAfterhours.setVisibility(View.GONE);
        binding.mock.setVisibility(View.GONE);

        // The recipient field takes either a number or an e-mail address, so its input is not
        // limited to phone digits.
        binding.selectContactVia.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        binding.selectContactViaLayout.setHint(getString(R.string.advanced_booking_recipient));
        binding.shareBookingVia.setAdapter(ShareManager.getAdapter(this));

        // Cancel reports RESULT_CANCELED without sending anything.
        binding.cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        binding.done.setOnClickListener(v -> book());
    }

    /**
     * Sets only the date and keeps the calendar's time of day. It also keeps the start from
     * passing the end: moving the start past the end drags the end to it, and moving the end
     * before the start drags the start back. With a start on the 10th and an end on the 11th,
     * picking the 15th as the start puts both on the 15th.
     */
    private void pickDate(Calendar date) {
        new DatePickerDialog(this, (picker, year, month, day) -> {
            date.set(year, month, day);
            // == compares identity, since the calendar passed in is always one of the two fields.
            if (date == mStart && mEnd.before(mStart))
                mEnd.setTime(mStart.getTime());
            if (date == mEnd && mEnd.before(mStart))
                mStart.setTime(mEnd.getTime());
            showDates();
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        // Dates are shown in the default locale's date format.
        binding.startDate.setText(DateFormat.getDateInstance().format(mStart.getTime()));
        binding.endDate.setText(DateFormat.getDateInstance().format(mEnd.getTime()));
    }

    private void book() {
        String recipient = binding.selectContactVia.getText().toString().trim();
        // An empty recipient marks the field and stops; a filled one clears any earlier error.
        if (recipient.isEmpty()) {
            binding.selectContactViaLayout.setError(getString(R.string.booking_number_required));
            return;
        }
        binding.selectContactViaLayout.setError(null);
        // Cloned so that the limit check does not move mStart.
        Calendar latest = (Calendar) mStart.clone();
        latest.add(Calendar.DAY_OF_MONTH, MAX_DAYS);
        // With a start at 09:00 on the 1st, latest is 09:00 thirty days on; an end an hour past
        // that fails, and an end at exactly that time passes.
        if (mEnd.after(latest)) {
            DialogHelper.showAlertDialog(this, getString(R.string.error), getString(R.string.advanced_booking_max_duration, MAX_DAYS));
            return;
        }
        // The recipient goes in as the contact's number, with an empty name.
        Booking booking = new Booking(ADVANCED, Collections.singletonList(new Contact("", recipient)), mStart.getTime(), mEnd.getTime());
        booking.purposeOfVisit = mPurposeCode == null ? "" : mPurposeCode;
        booking.visitorType = binding.bookingVisitorType.getText().toString();
        booking.adults = binding.pAdults.getValue();
        booking.minors = binding.pMinors.getValue();
        booking.multiEntry = binding.swMultiEntryPin.isChecked();
        booking.customerId = mCustomerId != null ? mCustomerId : AppData.getInstance().getCustomerID();

        // Disabled while the request runs so a second tap cannot send a duplicate; the callback
        // enables it again.
        binding.done.setEnabled(false);
        mDisposable.add(new RequestBooking().requestBooking(booking).subscribe((message, error) -> {
            binding.done.setEnabled(true);
            if (error != null) {
                // On error, the message is shown and the form stays open for another try.
                DialogHelper.showAlertDialog(this, getString(R.string.error), error.getMessage());
                return;
            }
            // The share target is looked up by the dropdown's text. A null return from shareVia
            // counts as shared and ends the activity. No target, or any other return, shows the
            // message in a dialog that only OK closes.
            IShareVia option = ShareManager.getInstance().getShareViaByTag(binding.shareBookingVia.getText().toString());
            if (option != null && ShareManager.shareVia(this, option, recipient, message) == null) {
                finishWithSuccess();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.DeliveriesCollections_Success_Title).setMessage(message)
                        .setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> finishWithSuccess()).show();
            }
        }));
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request keeps its callback from touching this finished activity's
        // views.
        mDisposable.dispose();
    }
}
