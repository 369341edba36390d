/*
 * Holds the visitors tab's search state: each search runs a Realm query and publishes the results
 * wrapped in a one-shot Event. The Realm instance opened when the model is created serves every
 * query and is closed when the model is cleared.
 */
package com.galvanix.accesscontrol.modules.visitors.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The visitors tab's search: each search gives the matching regulars as one event.
 */
public class VisitorsViewModel extends ViewModel {
    /**
     * Realm instances are bound to the thread that opened them, so onSearch must run on that
     * thread, which is the main thread in practice.
     */
    private final Realm mRealm = Realm.getDefaultInstance();
    private final MutableLiveData<Event<RealmResults<RegularContract>>> mOnSearch = new MutableLiveData<>();

    public void onSearch(String filter) {
        // setValue must be called on the main thread. The Event wrapper lets an observer that is
        // attached again skip a search it has already handled.
        mOnSearch.setValue(new Event<>(VisitorsRepository.QueryVisitors(mRealm, filter)));
    }

    public LiveData<Event<RealmResults<RegularContract>>> onSearch() {
        return mOnSearch;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Closing makes the results in the last event invalid, so observers must not keep them
        // past the model's life.
        mRealm.close();
    }
}
