/*
 * Turns the server's PIN rows into BookingPin objects and wraps the local store's delete and
 * insert as deferred Completables. FetchBookingPins maps the JSON array emitted by the request
 * through toPins. DeletePins and UpdatePins do nothing until subscribed. The caller must chain
 * them in the order it needs, such as DeletePins then UpdatePins to replace the stored set.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Fetches the member's PINs from the booking server and rewrites the local copies.
 */
public class BookingRepository {
    private final RequestBooking mRequest;

    public BookingRepository(RequestBooking request) {
        mRequest = request;
    }

    public Single<List<BookingPin>> FetchBookingPins(RealmBookingDataSource dataSource, String memberNumber, String bookingTypes) {
        return mRequest.fetchPins(memberNumber, bookingTypes).map(BookingRepository::toPins);
    }

    public Completable DeletePins(RealmBookingDataSource dataSource) {
        return Completable.fromAction(dataSource::deleteAll);
    }

    public Completable UpdatePins(RealmBookingDataSource dataSource, List<BookingPin> pins) {
        return Completable.fromAction(() -> dataSource.insert(pins));
    }

    /**
     * A row without BookingGuid makes getString throw, which fails the whole conversion and so the
     * fetched Single. Other missing fields come back from optString as empty text. Every pin
     * starts unmarked so that it is listed.
     */
    static List<BookingPin> toPins(JSONArray rows) throws Exception {
        List<BookingPin> pins = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            BookingPin pin = new BookingPin();
            pin.realmSet$BookingGuid(row.getString("BookingGuid"));
            pin.realmSet$PIN(row.optString("PIN"));
            pin.realmSet$VisitorName(row.optString("VisitorName"));
            pin.realmSet$VisitorNumber(row.optString("VisitorNumber"));
            pin.realmSet$BookingType(row.optString("BookingType"));
            pin.realmSet$BookingDateTime(parseDate(row.optString("BookingDateTime")));
            pin.realmSet$BookingEndDateTime(parseDate(row.optString("BookingEndDateTime")));
            pin.realmSet$isMarkedForDelete(false);
            pins.add(pin);
        }
        return pins;
    }

    /**
     * Reads the text as device-local time, and a missing or unparseable value gives null. Text
     * after the seconds, such as a fraction or zone, is ignored because parse stops at the end of
     * the pattern. A new formatter per call avoids sharing one SimpleDateFormat across threads,
     * which that class does not support.
     */
    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
