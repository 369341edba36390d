/*
 * Owns its own list of AccessContracts, refilled on each setData, and rebinds every row after
 * that. Each row's look follows its remote's isActive. A tap hands that row's AccessContracts to
 * the OnTriggerListener given at construction, which decides what triggering means.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE checkpoints: name, "rssi/threshold" and a trigger button that works while the remote
 * is active (in range).
 */
public class BleRemoteAdapter extends RecyclerView.Adapter<BleRemoteAdapter.ViewHolder> {
    public interface OnTriggerListener {
        void onTrigger(AccessContracts remote);
    }

    /**
     * The list is owned here: setData copies the caller's elements into it, so later changes to
     * the caller's list show only after another setData.
     */
    private final List<AccessContracts> mRemotes = new ArrayList<>();
    private final OnTriggerListener mListener;

    public BleRemoteAdapter(OnTriggerListener listener) {
        mListener = listener;
    }

    public void setData(List<AccessContracts> remotes) {
        mRemotes.clear();
        // A null list counts as empty and clears every row.
        if (remotes != null) {
            mRemotes.addAll(remotes);
        }
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_ble, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AccessContracts remote = mRemotes.get(position);
        boolean active = remote.isActive();
        holder.tvName.setText(remote.getCheckpointName());
        // A null description shows as "Out of Range", but the color still follows isActive and not
        // the description.
        holder.tvDescription.setText(remote.getDescription() == null ? "Out of Range" : remote.getDescription());
        holder.tvDescription.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), active ? R.color.remote_active : R.color.remote_inactive));
        holder.btnTrigger.setEnabled(active);
        // The listener is set again on each bind because holders are recycled; the lambda captures
        // the remote bound now, so a tap acts on the row actually shown.
        holder.btnTrigger.setOnClickListener(v -> mListener.onTrigger(remote));
    }

    @Override
    public int getItemCount() {
        return mRemotes.size();
    }

    /**
     * Finds the three views once per holder, so binding doesn't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvDescription;
        final Button btnTrigger;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvRemoteName);
            tvDescription = view.findViewById(R.id.tvRemoteDescription);
            btnTrigger = view.findViewById(R.id.btnTriggerRemote);
        }
    }
}
