/*
 * Shows one possible regular's name and number in a list row and, when a listener is given,
 * reports taps together with the row's position.
 */
package com.galvanix.accesscontrol.modules.visitors.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.utils.RecyclerViewClickListener;
import com.galvanix.openitemsdk.helpers.communication.PossibleRegularContract;

/**
 * A possible regular (name and number); a tap on the row goes to the listener with its position.
 */
public class PossibleRegularViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvName;
    private final TextView tvNumber;

    public PossibleRegularViewHolder(View itemView, @Nullable RecyclerViewClickListener listener) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        tvNumber = itemView.findViewById(R.id.tvNumber);
        // Without a listener the row cannot be clicked. The position is read at tap time, so it
        // follows moves, and it can be RecyclerView.NO_POSITION during a pending layout.
        if (listener != null) itemView.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
    }

    public void bind(@Nullable PossibleRegularContract possibleRegular) {
        // A null item clears both fields so that a recycled row keeps nothing from its earlier
        // item.
        tvName.setText(possibleRegular == null ? "" : possibleRegular.realmGet$VisitorName());
        tvNumber.setText(possibleRegular == null ? "" : possibleRegular.realmGet$VisitorNumber());
    }
}
