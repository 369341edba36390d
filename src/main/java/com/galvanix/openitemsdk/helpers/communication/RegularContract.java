/*
 * A stored visitor schedule row, one per VisitorScheduleGuid, with the visitor's name, number and
 * person identifier, the customer, a window from StartDate to EndDate, and a LastEditDate. Every
 * field except the key and PersonIdentifier has a getter and a setter; PersonIdentifier can only
 * be read through this class.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor schedule (a "regular") from VisitorSchedulesEF.ashx; ended ones (EndDate passed) are purged.
 */
public class RegularContract extends RealmObject {
    @PrimaryKey
    private String VisitorScheduleGuid;
    private String VisitorName;
    private String VisitorNumber;
    private String PersonIdentifier;
    private String CustomerID;
    /**
     * StartDate and EndDate bound the schedule, but the purge of ended rows looks at EndDate
     * alone.
     */
    private Date StartDate;
    private Date EndDate;
    private Date LastEditDate;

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

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    public String realmGet$CustomerID() {
        return CustomerID;
    }

    public void realmSet$CustomerID(String value) {
        this.CustomerID = value;
    }

    public Date realmGet$StartDate() {
        return StartDate;
    }

    public void realmSet$StartDate(Date value) {
        this.StartDate = value;
    }

    public Date realmGet$EndDate() {
        return EndDate;
    }

    public void realmSet$EndDate(Date value) {
        this.EndDate = value;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date value) {
        this.LastEditDate = value;
    }
}
