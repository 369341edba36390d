/*
 * Keeps an ordered list of BookingChannel objects filled through register() and binds each one to
 * a row layout. Row taps go to a single OnChannelClickListener, which gets the channel and its
 * holder. The holder's getViewAnchor() supplies the row view for anything placed next to it.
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
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookings tab's list of channels: a row shows the channel's name and description; a tap
 * goes to the click listener with the row as anchor.
 */
public class BookingChannelAdapter extends RecyclerView.Adapter<BookingChannelAdapter.ChannelHolder> {

    public interface OnChannelClickListener {
        void onClick(BookingChannel channel, ChannelHolder holder);
    }

    private final Activity mActivity;
    private final List<BookingChannel> mChannels = new ArrayList<>();
    private OnChannelClickListener mListener;

    public BookingChannelAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Appends the channel and reports an insert at the last index, e.g. the third channel
     * registered goes to position 2; returning this lets registrations chain.
     */
    public BookingChannelAdapter register(BookingChannel channel) {
        mChannels.add(channel);
        notifyItemInserted(mChannels.size() - 1);
        return this;
    }

    public List<BookingChannel> getChannels() {
        // The list itself is returned, so changes made through it bypass the adapter's
        // notifications.
        return mChannels;
    }

    public void setOnClickListener(OnChannelClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mActivity).inflate(R.layout.booking_channel_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        BookingChannel channel = mChannels.get(position);
        holder.name.setText(channel.getName());
        holder.description.setText(channel.getDescription());
        // The description view is hidden when its text is null or empty, so a channel without a
        // description takes only the name's height.
        holder.description.setVisibility(channel.getDescription() == null || channel.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after the rows are bound.
            if (mListener != null)
                mListener.onClick(channel, holder);
        });
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    public static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        ChannelHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvChannelName);
            description = view.findViewById(R.id.tvChannelDescription);
        }

        public View getViewAnchor() {
            return itemView;
        }
    }
}
