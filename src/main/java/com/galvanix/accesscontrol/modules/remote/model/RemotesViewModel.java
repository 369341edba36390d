/*
 * Scoped to the activity, so the screen and every remote fragment share one instance.
 * onException(Throwable) wraps each failure in an Event and posts it, and the screen observes
 * onException(). Because of postValue it can be called from any thread.
 */
package com.galvanix.accesscontrol.modules.remote.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.utils.Event;

/**
 * Shared by the remotes screen and its remote fragments: the fragments report failures here and
 * the screen shows them.
 */
public class RemotesViewModel extends ViewModel {
    private static final String TAG = "RemotesViewModel";
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();

    public void onException(Throwable exception) {
        mOnException.postValue(new Event<>(exception));
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }
}
