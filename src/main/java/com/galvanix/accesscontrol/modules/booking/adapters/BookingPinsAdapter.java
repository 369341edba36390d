/*
 * Binds each BookingPin of the live RealmResults passed in to a row showing its PIN, visitor and
 * date, with a cancel control. A change listener attached in the constructor redraws the whole
 * list on every change to the results, and that is how a cancelled PIN leaves the list. Cancelling
 * sends the member number from AppData and the PIN's BookingGuid through RequestBooking.cancelPin.
 */
package com.galvanix.accesscontrol.modules.booking.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import java.text.DateFormat;

import io.realm.RealmResults;

/**
 * The member's PINs, following the Realm results. Cancel asks the server to cancel the PIN; once
 * it confirms, the PIN is marked for delete (so it leaves the list) and the delete listener gets
 * null, else the error.
 */
public class BookingPinsAdapter extends RecyclerView.Adapter<BookingPinsAdapter.PinHolder> {

    public interface OnDeleteListener {
        void onDelete(Throwable e);
    }

    private final Activity mActivity;
    private final RealmResults<BookingPin> mPins;
    /**
     * Optional; with none set, cancel results go unreported.
     */
    private OnDeleteListener mOnDelete;

    public BookingPinsAdapter(Activity activity, RealmResults<BookingPin> pins) {
        mActivity = activity;
        mPins = pins;
        mPins.addChangeListener((results, changeSet) -> notifyDataSetChanged());
    }

    public void setOnDelete(OnDeleteListener onDelete) {
        mOnDelete = onDelete;
    }

    @NonNull
    @Override
    public PinHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PinHolder(LayoutInflater.from(mActivity).inflate(R.layout.booking_pin_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PinHolder holder, int position) {
        BookingPin pin = mPins.get(position);
        // The GUID is read at bind time, so a tap cancels the PIN that this row showed when it was
        // bound.
        String pinGuid = pin.realmGet$BookingGuid();
        holder.pin.setText(pin.realmGet$PIN());
        // Shows the name and the number on two lines of one view.
        holder.visitor.setText(pin.realmGet$VisitorName() + "\n" + pin.realmGet$VisitorNumber());
        // A missing date shows as empty text; any other date is formatted in the default locale as
        // a medium date and a short time.
        holder.date.setText(pin.realmGet$BookingDateTime() == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(pin.realmGet$BookingDateTime()));
        holder.cancel.setOnClickListener(v -> cancel(pinGuid));
    }

    private void cancel(String pinGuid) {
        // The callback gets either a result or an error; a non-null error skips the local mark, so
        // the row stays in the list.
        new RequestBooking().cancelPin(AppData.getInstance().getMemberNumber(), pinGuid).subscribe((result, error) -> {
            if (error == null)
                new RealmBookingDataSource().markForDelete(pinGuid);
            if (mOnDelete != null)
                mOnDelete.onDelete(error);
        });
    }

    @Override
    public int getItemCount() {
        // Counts the live results, so the count already leaves out rows that the query has
        // dropped.
        return mPins.size();
    }

    static class PinHolder extends RecyclerView.ViewHolder {
        final TextView pin;
        final TextView visitor;
        final TextView date;
        final View cancel;

        PinHolder(View view) {
            super(view);
            pin = view.findViewById(R.id.tvPin);
            visitor = view.findViewById(R.id.tvPinVisitor);
            date = view.findViewById(R.id.tvPinDate);
            cancel = view.findViewById(R.id.btnCancelPin);
        }
    }
}
