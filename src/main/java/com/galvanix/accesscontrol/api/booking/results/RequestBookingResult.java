/*
 * Pairs a booking with the result of sending it: the server's message on success, or the throwable
 * on failure. Each constructor leaves the other field null, so a caller tells success from failure
 * by checking getException for null.
 */
package com.galvanix.accesscontrol.api.booking.results;

import com.galvanix.accesscontrol.modules.booking.lib.Booking;

/**
 * The outcome of a booking request: the server's message to share, or the error.
 */
public class RequestBookingResult {
    private final Booking mBooking;
    private final String mMessage;
    private final Throwable mException;

    public RequestBookingResult(Booking booking, String message) {
        mBooking = booking;
        mMessage = message;
        mException = null;
    }

    public RequestBookingResult(Booking booking, Throwable exception) {
        mBooking = booking;
        mMessage = null;
        mException = exception;
    }

    public Booking getBooking() {
        return mBooking;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getException() {
        return mException;
    }
}
