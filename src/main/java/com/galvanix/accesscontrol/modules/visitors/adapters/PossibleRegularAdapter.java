/*
 * Binds a Realm collection of PossibleRegularContract items to RecyclerView rows inflated from
 * item_regular_visitor_add. The click listener is passed to each view holder when the holder is
 * created, and binding hands each holder its item.
 */
package com.galvanix.accesscontrol.modules.visitors.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.adapters.RealmRecyclerViewAdapter;
import com.galvanix.accesscontrol.utils.RecyclerViewClickListener;
import com.galvanix.openitemsdk.helpers.communication.PossibleRegularContract;

import io.realm.OrderedRealmCollection;

public class PossibleRegularAdapter extends RealmRecyclerViewAdapter<PossibleRegularContract, PossibleRegularViewHolder> {

    private RecyclerViewClickListener mOnClickListener;

    public PossibleRegularAdapter(OrderedRealmCollection<PossibleRegularContract> items) {
        super(items, true);
    }

    /**
     * Only holders created after this call get the listener, so it must be set before the list
     * first lays out.
     */
    public void setOnItemClickListener(RecyclerViewClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public PossibleRegularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_regular_visitor_add, parent, false);
        return new PossibleRegularViewHolder(v, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(PossibleRegularViewHolder holder, int position) {
        // Position indexes the Realm collection passed to the constructor.
        holder.bind(getItem(position));
    }


}
