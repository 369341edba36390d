/*
 * Reads the BookingWizard from its launching intent and fills either the visitor fields or the
 * contact list from it. For a future booking it keeps the chosen start in mStart, which the date
 * and time pickers change and book reads. book checks the input, builds the Booking with an end of
 * 23:59 on the start day, and returns it as the result extra before finishing. Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.galvanix.accesscontrol.modules.booking.wizard;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The booking wizard: the visitor's name and number (or the chosen contacts), and for a future
 * booking its date and time. Book returns the Booking; a quick booking runs from now to the end of
 * the day, a future one from the chosen time to the end of that day.
 */
public class BookingWizardActivity extends AppCompatActivity {
    public static final String EXTRA_WIZARD = "EXTRA_WIZARD";
    public static final String EXTRA_BOOKING = "EXTRA_BOOKING";

    private BookingWizard mWizard;
    /**
     * Starts as the moment the activity is created. For a quick booking it is never changed, so
     * that moment becomes the start.
     */
    private final Calendar mStart = Calendar.getInstance();
    private EditText etName;
    private EditText etNumber;
    private Button btnDate;
    private Button btnTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_wizard);
        // The extra must be present, as BookingWizardContract puts it; without it the next uses of
        // mWizard throw.
        mWizard = (BookingWizard) getIntent().getSerializableExtra(EXTRA_WIZARD);
        etName = findViewById(R.id.etVisitorName);
        etNumber = findViewById(R.id.etVisitorNumber);
        btnDate = findViewById(R.id.btnStartDate);
        btnTime = findViewById(R.id.btnStartTime);
        TextView title = findViewById(R.id.tvWizardTitle);
        TextView contacts = findViewById(R.id.tvWizardContacts);

        title.setText(mWizard.isFuture() ? R.string.booking_channel_future : R.string.booking_wizard_title);
        // One contact prefills the editable fields. Several hide the single-visitor inputs and
        // list the contacts read-only. None leaves the fields blank for typing.
        if (mWizard.contacts.size() == 1) {
            etName.setText(mWizard.contacts.get(0).mContactName);
            etNumber.setText(mWizard.contacts.get(0).mContactNumber);
        } else if (mWizard.contacts.size() > 1) {
            findViewById(R.id.lVisitor).setVisibility(View.GONE);
            contacts.setVisibility(View.VISIBLE);
            StringBuilder names = new StringBuilder();
            for (Contact contact : mWizard.contacts)
                names.append(contact).append('\n');
            contacts.setText(names.toString().trim());
        }

        if (mWizard.isFuture()) {
            // Defaults to 08:00:00 on the next day; for example, opened at 17:45 the start is
            // 08:00 tomorrow. The milliseconds keep their current value.
            mStart.add(Calendar.DAY_OF_MONTH, 1);
            mStart.set(Calendar.HOUR_OF_DAY, 8);
            mStart.set(Calendar.MINUTE, 0);
            mStart.set(Calendar.SECOND, 0);
            findViewById(R.id.lWhen).setVisibility(View.VISIBLE);
            btnDate.setOnClickListener(v -> new DatePickerDialog(this, (p, y, m, d) -> {
                // Keeps the hour and minute. DatePickerDialog's month is zero-based like
                // Calendar's, so it passes straight through.
                mStart.set(y, m, d);
                showStart();
            }, mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH)).show());
            // The final true shows a 24-hour clock; seconds stay as already set.
            btnTime.setOnClickListener(v -> new TimePickerDialog(this, (p, h, m) -> {
                mStart.set(Calendar.HOUR_OF_DAY, h);
                mStart.set(Calendar.MINUTE, m);
                showStart();
            }, mStart.get(Calendar.HOUR_OF_DAY), mStart.get(Calendar.MINUTE), true).show());
            // Shows the default start before any picker is used.
            showStart();
        }

        findViewById(R.id.btnWizardCancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btnWizardBook).setOnClickListener(v -> book());
    }

    private void showStart() {
        // Formats in the device's locale and time zone.
        btnDate.setText(DateFormat.getDateInstance().format(mStart.getTime()));
        btnTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(mStart.getTime()));
    }

    private void book() {
        List<Contact> contacts = new ArrayList<>(mWizard.contacts);
        // With one contact or none, the number field is required, and the typed name and number
        // replace any prefilled contact, so edits win. Several contacts are used as given.
        if (contacts.size() <= 1) {
            if (StringHelper.isNullOrEmpty(etNumber.getText())) {
                etNumber.setError(getString(R.string.booking_number_required));
                return;
            }
            contacts.clear();
            contacts.add(new Contact(etName.getText().toString().trim(), etNumber.getText().toString().trim()));
        }
        // Only future bookings are checked, and against the time of the tap.
        if (mWizard.isFuture() && mStart.before(Calendar.getInstance())) {
            btnDate.setError(getString(R.string.future_date_message));
            return;
        }
        // Clones so the end is computed without moving mStart. Only hour and minute change, so the
        // seconds carry over: a quick start at 14:03:27 ends at 23:59:27, and a future start at
        // 08:00:00 ends at 23:59:00.
        Calendar end = (Calendar) mStart.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        Booking booking = new Booking(mWizard.bookingType, contacts, mStart.getTime(), end.getTime());
        // customerId is set after construction, from the value the wizard copied from its config.
        booking.customerId = mWizard.customerId;
        // The Booking travels as a Serializable extra, which BookingWizardContract reads back.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_BOOKING, booking));
        finish();
    }
}
