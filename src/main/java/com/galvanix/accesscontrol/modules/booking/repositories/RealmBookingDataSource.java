/*
 * Each method opens the default Realm in try-with-resources, so the instance is closed when the
 * method returns. Writes run inside executeTransaction, which commits all of its changes or none.
 * deleteAll and insert replace the stored set, markForDelete only flags one pin, and
 * getRegularVisitors reads the set back with repeats removed.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.Sort;

/**
 * The local store of the member's PINs (Realm BookingPin).
 */
public class RealmBookingDataSource {

    public void deleteAll() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // Every stored pin is removed, marked or not.
                for (BookingPin pin : r.where(BookingPin.class).findAll()) {
                    pin.deleteFromRealm();
                }
            });
        }
    }

    public void insert(List<BookingPin> pins) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (BookingPin pin : pins) {
                    // copyToRealmOrUpdate overwrites a stored pin with the same primary key rather
                    // than adding a second copy.
                    r.copyToRealmOrUpdate(pin);
                }
            });
        }
    }

    /**
     * Marks the pin so that it drops out of the lists, which show only unmarked pins.
     */
    public void markForDelete(String pinGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                BookingPin pin = r.where(BookingPin.class).equalTo("BookingGuid", pinGuid).findFirst();
                // findFirst gives null for an unknown guid, so that call changes nothing.
                if (pin != null)
                    pin.realmSet$isMarkedForDelete(true);
            });
        }
    }

    /**
     * The visitors booked before, newest first, one per number.
     */
    public List<BookingPin> getRegularVisitors() {
        // LinkedHashMap keeps insertion order, so the newest-first sort survives. For example,
        // pins for A at 10:00, B at 09:30 and A at 09:00 give A (10:00), then B.
        Map<String, BookingPin> visitors = new LinkedHashMap<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (BookingPin pin : realm.where(BookingPin.class).findAll().sort("BookingDateTime", Sort.DESCENDING)) {
                // Pins with no visitor number are skipped, and for a repeated number only the
                // first, newest one is kept.
                if (pin.realmGet$VisitorNumber() != null && !visitors.containsKey(pin.realmGet$VisitorNumber()))
                    visitors.put(pin.realmGet$VisitorNumber(), pin);
            }
        }
        return new ArrayList<>(visitors.values());
    }
}
