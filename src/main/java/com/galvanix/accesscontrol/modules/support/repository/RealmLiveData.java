/*
 * Bridges Realm's change notifications to LiveData. The listener is attached only while an
 * observer is active and removed when none is, so a stopped screen does not keep notifications
 * running.
 */
package com.galvanix.accesscontrol.modules.support.repository;

import androidx.lifecycle.LiveData;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Realm results as LiveData: holds the results from the start and sets them again after every
 * commit that changes them, while it has an active observer.
 */
public class RealmLiveData<T extends RealmModel> extends LiveData<RealmResults<T>> {
    private final RealmResults<T> mResults;
    /**
     * A single listener instance is used, so removeChangeListener detaches the same object that
     * addChangeListener attached.
     */
    private final RealmChangeListener<RealmResults<T>> mListener = this::setValue;

    public RealmLiveData(RealmResults<T> results) {
        super(results);
        this.mResults = results;
    }

    @Override
    protected void onActive() {
        // Results that are no longer valid, for instance after their Realm is closed, get no
        // listener, and observers keep the last value.
        if (mResults.isValid()) mResults.addChangeListener(mListener);
    }

    @Override
    protected void onInactive() {
        if (mResults.isValid()) mResults.removeChangeListener(mListener);
    }
}
