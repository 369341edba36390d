/*
 * Sends bookings and publishes each outcome to the bookings tab. Channels subscribe to
 * requestBooking and pass the outcome to onBooking, and the tab observes onVisitorBooking.
 */
package com.galvanix.accesscontrol.modules.booking.model;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.api.booking.results.RequestBookingResult;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.utils.Event;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends bookings and hands their results to the bookings tab as one-shot events.
 */
public class BookingViewModel extends ViewModel {
    /**
     * Public so that callers such as RegularsBooking can hold their subscriptions here; they are
     * disposed in onCleared.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<Event<RequestBookingResult>> mOnVisitorBooking = new MutableLiveData<>();
    public final LiveData<Event<RequestBookingResult>> onVisitorBooking = mOnVisitorBooking;

    /**
     * Pairs the server's message with the booking; an error passes through the Single unchanged,
     * and the caller wraps it.
     */
    public Single<RequestBookingResult> requestBooking(Booking booking) {
        return new RequestBooking().requestBooking(booking)
                .map(message -> new RequestBookingResult(booking, message));
    }

    public void onBooking(RequestBookingResult result) {
        // LiveData.setValue may only run on the main thread, so calls from other threads use
        // postValue, which delivers the value later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            mOnVisitorBooking.setValue(new Event<>(result));
        else
            mOnVisitorBooking.postValue(new Event<>(result));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
