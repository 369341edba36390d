/*
 * Binds each RegularContract in the given ordered Realm collection to a row inflated from
 * item_regular_visitor, showing its visitor name and number. The collection is handed to the base
 * class, which supplies getItem.
 */
package com.galvanix.accesscontrol.modules.regulars.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.adapters.RealmRecyclerViewAdapter;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;

import io.realm.OrderedRealmCollection;

/**
 * The regular visitors (name and number), redrawn when the stored regulars change.
 */
public class RegularVisitorsAdapter extends RealmRecyclerViewAdapter<RegularContract, RegularVisitorsAdapter.ViewHolder> {

    public RegularVisitorsAdapter(OrderedRealmCollection<RegularContract> regulars) {
        super(regulars, true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout parameters.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_regular_visitor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null item binds blank text, so a recycled row never keeps another visitor's name or
        // number.
        RegularContract regular = getItem(position);
        holder.tvName.setText(regular == null ? "" : regular.realmGet$VisitorName());
        holder.tvNumber.setText(regular == null ? "" : regular.realmGet$VisitorNumber());
    }

    /**
     * Looks up the two text views once per inflated row, so binding only has to set text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvNumber;

        ViewHolder(View item) {
            super(item);
            tvName = item.findViewById(R.id.tvName);
            tvNumber = item.findViewById(R.id.tvNumber);
        }
    }
}
