/*
 * Holds an optional Realm collection and exposes its size and rows to RecyclerView. When
 * autoUpdate is set and the data is RealmResults, one shared change listener calls
 * notifyDataSetChanged. updateData moves that listener from the old collection to the new one.
 */
package com.galvanix.accesscontrol.modules.adapters;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * A RecyclerView adapter over Realm rows. With autoUpdate, the list is redrawn after every commit
 * that changes the rows; without it, the owner redraws (updateData or notify*).
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final boolean mAutoUpdate;
    @Nullable
    private OrderedRealmCollection<T> mData;
    /**
     * A single instance, so that removeChangeListener finds exactly the listener that was added.
     */
    private final RealmChangeListener<RealmResults<T>> mListener = results -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.mAutoUpdate = autoUpdate;
        this.mData = data;
        listen(data, true);
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /** The row at the position, or null when there is none. */
    @Nullable
    public T getItem(int position) {
        // Out-of-range positions and a null collection both yield null instead of an exception.
        return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows other rows (e.g. search results) and redraws. */
    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        // Detaching from the old results before the swap stops their changes from still redrawing
        // this adapter.
        listen(mData, false);
        mData = data;
        listen(data, true);
        notifyDataSetChanged();
    }

    private void listen(OrderedRealmCollection<T> data, boolean add) {
        // Other collection types, such as RealmList, get no listener here even with autoUpdate.
        if (!mAutoUpdate || !(data instanceof RealmResults)) return;
        RealmResults<T> results = (RealmResults<T>) data;
        if (add) results.addChangeListener(mListener);
        else results.removeChangeListener(mListener);
    }
}
