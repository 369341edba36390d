/*
 * Runs the passwordless sign-in in two steps. onPasswordlessSignIn builds a Remote from the
 * scanned session and posts it as an event for the screen. doPasswordlessSignIn then hands a
 * Remote to the repository and returns its answer as a Single. The repository is created in the
 * constructor, so every instance uses RemoteAuthRepository.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.repository.IAuthRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.repository.RemoteAuthRepository;
import com.galvanix.accesscontrol.utils.Event;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Turns a scanned session code into a remote and signs the session in.
 */
public class AuthRemoteViewModel extends ViewModel {
    private static final String TAG = "AuthRemoteViewModel";
    private final IAuthRepository mRepository;
    private final MutableLiveData<Event<Remote>> mOnPasswordlessSignIn = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();

    public AuthRemoteViewModel() {
        // There is no constructor argument, so the default ViewModel factory can create this
        // class.
        mRepository = new RemoteAuthRepository();
    }

    /** The session id becomes the remote's id; the barcode image goes with it as "PhotoData". */
    public void onPasswordlessSignIn(String sessionId, String photoData) {
        Remote.Builder builder = new Remote.Builder()
                .setRemoteID(sessionId)
                .setRemoteName("Passwordless Sign In");
        // With no photo, no "PhotoData" extra is added at all.
        if (photoData != null) {
            builder.putExtra("PhotoData", photoData);
        }
        Remote remote = builder.build(null);
        remote.setRemoteType("Passwordless Session Remote");
        // postValue makes this callable from a scanner callback off the main thread; observers
        // receive the event on the main thread.
        mOnPasswordlessSignIn.postValue(new Event<>(remote));
    }

    public LiveData<Event<Remote>> onPasswordlessSignIn() {
        return mOnPasswordlessSignIn;
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }

    /** Runs off the main thread and delivers on it. */
    public Single<RemoteTriggerResult> doPasswordlessSignIn(Remote remote) {
        // Nothing is sent until someone subscribes; the subscriber owns the subscription and has
        // to dispose it.
        return mRepository.requestSessionBasedAuthentication(remote)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
