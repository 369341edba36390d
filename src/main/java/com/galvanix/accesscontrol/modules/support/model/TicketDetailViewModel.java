/*
 * Backs a single ticket's detail view. It loads the ticket from Realm by GUID, watches it for
 * changes, fetches fresh details from the server and posts replies. Each result is delivered once
 * through Event-wrapped LiveData: the ticket for init, an error message or null for replies, and a
 * Throwable/details pair for detail requests. Two sets of fields track the status: the state and
 * ID last known from the ticket or the server, and a "changed" copy that starts equal and follows
 * the user's pick.
 */
package com.galvanix.accesscontrol.modules.support.model;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.modules.support.repository.TicketRepository;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;

public class TicketDetailViewModel extends ViewModel {

    /**
     * Opened in the constructor on the calling thread. The ticket lookup in init and the details
     * update both use it, and onCleared closes it.
     */
    public Realm mRealm;
    private MutableLiveData<Event<SupportTicket>> mOnInit;
    private MutableLiveData<Event<String>> mOnPostReply;
    private MutableLiveData<Event<String>> mOnTicketRefresh;
    private MutableLiveData<Event<String>> mOnTicketCommit;
    /**
     * On each event exactly one side of the pair is non-null: the error, or the parsed details.
     */
    private MutableLiveData<Event<Pair<Throwable, SupportTicketDetails>>> mOnDetails;
    private MutableLiveData<Event<String>> mOnStateChange;
    private CompositeDisposable mDisposable;

    private static final String TAG = "TicketDetailModel";

    public SupportTicket mSupportTicket;
    public SupportTicketDetails mTicketDetails;
    public String mTicketState;
    public int mTicketStateId;
    public String mTicketChangedState;
    public int mTicketChangedStateId;
    public int mStatusID;


    public TicketDetailViewModel() {
        this.mRealm = Realm.getDefaultInstance();
        this.mDisposable = new CompositeDisposable();
        this.mOnInit = new MutableLiveData<>();
        this.mOnPostReply = new MutableLiveData<>();
        this.mOnTicketRefresh = new MutableLiveData<>();
        this.mOnTicketCommit = new MutableLiveData<>();
        this.mOnDetails = new MutableLiveData<>();
        this.mOnStateChange = new MutableLiveData<>();
    }

    public void init(String ticketGuid) {
        mSupportTicket = TicketRepository.getTicket(mRealm, ticketGuid);

        if(mSupportTicket != null) {
            this.mTicketState = mSupportTicket.getState();
            this.mTicketStateId = mSupportTicket.getStateId();
            // The changed state starts equal to the current one, so comparing the two shows
            // whether the user picked a different state.
            this.mTicketChangedState = mTicketState;
            this.mTicketChangedStateId = mTicketStateId;

            // Every later change to the stored ticket republishes it through mOnInit, so observers
            // may receive several init events.
            mSupportTicket.addChangeListener((supportTicket) -> {
                onInit(supportTicket);
            });
        }

        // Runs even when no ticket matches the GUID, so observers then get an event holding null
        // and the state fields keep their earlier values.
        onInit(mSupportTicket);
    }

    private void onInit(SupportTicket ticket) {
        mOnInit.setValue(new Event<>(ticket));
    }

    public void postReply(String id, int newState, String textReply, String photoGUID, String contactGUID){
        Log.d("PostReply", "Post Reply View Model");

        this.mDisposable.add(
                TicketRepository.PostReply(id, newState, textReply, photoGUID, contactGUID)
                    .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                        @Override
                        public void onSuccess(HttpResponseResult response){
                            Log.d("PostReply", "On Success");
                            if(response != null){
                                if(response.Error == null){
                                     // A null message means success, and any non-null string is an
                                     // error to show.
                                     mOnPostReply.setValue(new Event<>(null));
                                } else {
                                    // getMessage can be null; in that case toString still supplies
                                    // at least the exception's class name.
                                    mOnPostReply.setValue(new Event<>(response.Error.getMessage() != null ? response.Error.getMessage() : response.Error.toString()));
                                }
                            } else {
                                // A null response is treated as a network failure, not as success.
                                mOnPostReply.setValue(new Event<>("Network Error"));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("PostReply", "On Error");
                            mOnPostReply.setValue(new Event<>(e.getMessage() != null ? e.getMessage() : e.toString()));
                        }
                    })
        );
    }

    public LiveData<Event<String>> onPostReply(){
        return this.mOnPostReply;
    }

    public LiveData<Event<SupportTicket>> onInit(){
        return this.mOnInit;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if(this.mRealm != null) {
            this.mRealm.close();
        }

        if(this.mDisposable != null && !this.mDisposable.isDisposed()) {
            this.mDisposable.dispose();
            // mDisposable is null after this, so postReply and requestTicketDetails must not be
            // called once onCleared has run.
            this.mDisposable = null;
        }

    }

    /**
     * The details are stored on the ticket with the given GUID.
     */
    public void requestTicketDetails(String ticketGUID) {
        this.mDisposable.add(
                TicketRepository.RequestTicketDetails(ticketGUID)
                        .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                            @Override
                            public void onSuccess(HttpResponseResult response){
                                if(response!= null) {
                                    if(response.Error == null) {
                                        // The constructor catches its own JSON errors, so
                                        // malformed fields yield a partly filled object here
                                        // rather than reaching onError.
                                        SupportTicketDetails details = new SupportTicketDetails(response.JSONObjectResult);

                                        // The stored ticket is updated before the state fields are
                                        // reset and before observers are notified.
                                        TicketRepository.UpdateTicketDetails(mRealm, ticketGUID, details);

                                        mTicketState = details.SupportTicketStatusName;
                                        mTicketStateId = details.SupportTicketStatusID;

                                        // Fresh server details replace any state the user picked
                                        // but had not yet posted.
                                        mTicketChangedState = details.SupportTicketStatusName;
                                        mTicketChangedStateId = details.SupportTicketStatusID;

                                        mOnDetails.setValue(new Event<>(new Pair<>(null, details)));

                                    } else {
                                        mOnDetails.setValue(new Event<>(new Pair<> (response.Error, null)));
                                    }
                                } else {
                                    Crashlytics.getInstance().log("Failed to Receive a Valid Result.");
                                    // Substitutes a new exception so observers get a non-null
                                    // error on this failure path as well.
                                    mOnDetails.setValue(new Event<>(new Pair<> (new Exception("Network Connection Error"), null)));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mOnDetails.setValue(new Event<>(new Pair<> (e, null)));
                            }
                        })
        );
    }



    public MutableLiveData<Event<Pair<Throwable, SupportTicketDetails>>> onTicketDetails()
    {
        return mOnDetails;
    }

    public void onStateChange(String result) {
        // Only the label changes here; mTicketChangedStateId keeps the value from init or from the
        // last details response.
        mTicketChangedState = result;
        mOnStateChange.setValue(new Event<>(result));
    }

    public MutableLiveData<Event<String>> onStateChange() {
        return mOnStateChange;
    }
}
