/*
 * Loads the support ticket list and exposes it through LiveData and Realm queries.
 * RequestSupportTickets fetches contacts and tickets on an IO thread. Back on the main thread it
 * publishes the contacts and commits the first 50 tickets to Realm, and a background job with its
 * own Realm commits the rest. Results and failures both travel through mOnRequestTickets as a Pair
 * that holds either a Throwable or a RequestTicketResponse. The Realm opened in the constructor
 * serves the query methods until onCleared closes it.
 */
package com.galvanix.accesscontrol.modules.support.model;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.support.repository.RealmLiveData;
import com.galvanix.accesscontrol.modules.support.repository.TicketRepository;
import com.galvanix.accesscontrol.utils.Event;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SupportViewModel extends ViewModel {
    /**
     * Holds the fetch subscription so onCleared can dispose it and drop a response that arrives
     * after the ViewModel is gone.
     */
    CompositeDisposable disposable = new CompositeDisposable();
    static final String TAG = "SupportViewModel";

    MutableLiveData<String> mFilterObservable = new MutableLiveData<>();
    /**
     * Each pair has one non-null side: (error, null) on failure or (null, response) on success. A
     * plain null is also set just before each success.
     */
    MutableLiveData<Event<Pair<Throwable, RequestTicketResponse>>> mOnRequestTickets = new MutableLiveData<>();
    MutableLiveData<Event<Integer>> mOnToggle =  new MutableLiveData<>();

    public String mManual;
    public String mDisclaimer;

    TicketRepository repository;
    Realm mRealm;

    public SupportViewModel() {
        mRealm = Realm.getDefaultInstance();
        this.repository = new TicketRepository(mRealm);
        this.mDisclaimer = AppData.getInstance().getMobileAppSupportDesc();
    }

    public void setFilter(String filter) {
        mFilterObservable.setValue(filter);
    }

    public LiveData<Event<Integer>> onTogglePeakHeight()
    {
        return mOnToggle;
    }

    public int QuerySupportTicketCount() {
        return TicketRepository.QuerySupportTicketCount();
    }

    public void onTogglePeakHeight(int peak)
    {
        mOnToggle.setValue(new Event<>(peak));
    }

    public LiveData<String> onFilterChange()
    {
        return mFilterObservable;
    }

    public void RequestSupportTickets() {

        String baseUrl = AppData.getInstance().getBaseUrl();
        // With an empty base URL nothing is fetched and no event is posted, so observers hear
        // nothing.
        if(!StringHelper.isNullOrEmpty(baseUrl)) {

            this.disposable
                    .add(TicketRepository.fetchSupportTickets()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                                @Override
                                public void onSuccess(HttpResponseResult responseResult) {
                                    try {
                                        // Both keys are required. If either is missing,
                                        // getJSONArray throws and the failure goes out through
                                        // onRequestTickets before any ticket is stored.
                                        JSONArray contacts = responseResult.JSONObjectResult.getJSONArray("Contacts");
                                        JSONArray tickets = responseResult.JSONObjectResult.getJSONArray("Tickets");
                                        // Contacts are parsed before any ticket is written, so a
                                        // bad contact entry means no ticket from this response is
                                        // committed.
                                        processFirst50Tickets(tickets, processContacts(contacts));

                                        // Remaining tickets are committed in the background
                                        if(tickets.length() > 50) {
                                            // Runs on an IO thread, so it opens and closes its own
                                            // Realm, because a Realm instance is bound to the
                                            // thread that opened it. Example: with 120 tickets,
                                            // indices 0 to 49 go in the first commit and the 70 at
                                            // indices 50 to 119 are handled here.
                                            Schedulers.io().scheduleDirect(() -> {
                                                Realm realm = null;
                                                try {
                                                    realm = Realm.getDefaultInstance();


                                                    List<SupportTicket> list = new ArrayList<>();
                                                    for(int x = 50; x < tickets.length(); ++x)
                                                    {
                                                        list.add(new SupportTicket(tickets.getJSONObject(x)));
                                                    }

                                                    // No callbacks are passed, so observers are not told
                                                    // when this batch lands. A JSONException in the loop
                                                    // above skips the whole batch, because the commit
                                                    // comes only after parsing.
                                                    TicketRepository.CommitSupportTickets(
                                                            realm
                                                            , list
                                                            , null, null);
                                                } catch(JSONException ex) {
                                                    // Failures in this batch are only printed; they
                                                    // reach neither LiveData nor Crashlytics.
                                                    ex.printStackTrace();
                                                }
                                                finally {
                                                    if(realm != null) {
                                                        realm.close();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    catch (JSONException e) {
                                        Crashlytics.getInstance().recordException(e);
                                        onRequestTickets(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    onRequestTickets(e);
                                }
                            }));
        }
    }

    private RequestTicketResponse processContacts(JSONArray contacts) throws JSONException {
        RequestTicketResponse response = new RequestTicketResponse();

        // Save Contacts
        response.mContacts = new ArrayList<>();
        for(int x = 0; x < contacts.length(); ++x) {
            SupportContact contact = new SupportContact(contacts.getJSONObject(x));
            response.mContacts.add(contact);
        }
        return response;



    }

    private void processFirst50Tickets(JSONArray tickets, RequestTicketResponse response) throws JSONException {
        Realm realm = Realm.getDefaultInstance();

        try {

            List<SupportTicket> list = new ArrayList<>();

            // Caps the first batch: 30 tickets give max 30 and no background job, while 120 give
            // 50.
            int max = Math.min(tickets.length(), 50);
            for (int x = 0; x < max; ++x) {
                list.add(new SupportTicket(tickets.getJSONObject(x)));
            }

            TicketRepository.CommitSupportTickets(realm, list,
                    result -> {
                        // Because the value is cleared first, observers see a null before the
                        // response event and must handle it.
                        mOnRequestTickets.setValue(null);
                        onRequestTickets(response);

                        // Passes the count committed in this batch, at most 50, to observers of
                        // onTogglePeakHeight.
                        onTogglePeakHeight(list.size());
                    }, error -> {
                        onRequestTickets(error);
                    });
        }
        finally {
            // This Realm is closed when the method returns, whatever CommitSupportTickets has done
            // with it.
            realm.close();
        }
    }

    public void onRequestTickets(Throwable error)
    {
        mOnRequestTickets.setValue(new Event<>(new Pair<>(error, null)));
    }

    public void onRequestTickets(RequestTicketResponse response)
    {
        mOnRequestTickets.setValue(new Event<>(new Pair<>(null, response)));
    }

    public MutableLiveData<Event<Pair<Throwable, RequestTicketResponse>>> onRequestTickets()
    {
        return mOnRequestTickets;
    }

    public RealmLiveData<SupportTicket> getSupportTickets(){
        RealmResults<SupportTicket> results = repository.getAllSupportTickets();
        return new RealmLiveData<>(results);
    }

    /**
     * Returns live results from mRealm, which become unreadable once onCleared closes it.
     */
    public RealmResults<SupportTicket> getSupportTickets(String filter) {
        return repository.getAllSupportTickets(filter);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if(disposable != null && !disposable.isDisposed())
        {
            disposable.dispose();
        }
        // Closed after the subscription is disposed, so a late response cannot reach a closed
        // Realm through this ViewModel.
        mRealm.close();
    }
}
