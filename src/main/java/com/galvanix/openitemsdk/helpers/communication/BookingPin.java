/*
 * A stored quick-booking row, one per BookingGuid, carrying the PIN, the visitor's name and
 * number, the booking type, and the start and end of the booking. Each field has a plain setter
 * and most have a matching getter, so callers build a pin field by field.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A booking (quick-booking PIN) of this member. isMarkedForDelete hides a pin being cancelled.
 */
public class BookingPin extends RealmObject {
    @PrimaryKey
    private String BookingGuid;
    private String PIN;
    private String VisitorName;
    private String VisitorNumber;
    private String BookingType;
    /**
     * Start of the booking; BookingEndDateTime holds its end and can only be set through this
     * class, not read.
     */
    private Date BookingDateTime;
    private Date BookingEndDateTime;
    /**
     * A Java boolean field starts as false, so a new pin shows until a caller sets this flag
     * through its setter.
     */
    private boolean isMarkedForDelete;

    public String realmGet$BookingGuid() {
        return BookingGuid;
    }

    public void realmSet$BookingGuid(String value) {
        this.BookingGuid = value;
    }

    public String realmGet$PIN() {
        return PIN;
    }

    public void realmSet$PIN(String value) {
        this.PIN = value;
    }

    public String realmGet$VisitorName() {
        return VisitorName;
    }

    public void realmSet$VisitorName(String value) {
        this.VisitorName = value;
    }

    public String realmGet$VisitorNumber() {
        return VisitorNumber;
    }

    public void realmSet$VisitorNumber(String value) {
        this.VisitorNumber = value;
    }

    public void realmSet$BookingType(String value) {
        this.BookingType = value;
    }

    public Date realmGet$BookingDateTime() {
        return BookingDateTime;
    }

    public void realmSet$BookingDateTime(Date value) {
        this.BookingDateTime = value;
    }

    public void realmSet$BookingEndDateTime(Date value) {
        this.BookingEndDateTime = value;
    }

    public void realmSet$isMarkedForDelete(boolean value) {
        this.isMarkedForDelete = value;
    }
}
