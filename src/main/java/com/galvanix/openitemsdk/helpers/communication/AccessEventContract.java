/*
 * A stored access event row that RealmHelper searches by UserGuid, UserName or PersonIdentifier,
 * optionally narrowed to one CustomerID, and sorts newest first by EventTime. As an IDisplayItem
 * it gives selection lists its guid as the id, a combined person and event text, and the fixed
 * kind "AccessEvent".
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An event a person may attend (an access event), found through RealmHelper locally or online.
 * IsLocalDate false means the start and end times and the event time are UTC.
 */
public class AccessEventContract extends RealmObject implements IDisplayItem {
    /**
     * The guid is the primary key, so the store holds at most one row per event, and _id returns
     * the same value.
     */
    @PrimaryKey
    private String AccessEventGuid;
    private String UserGuid;
    private String UserName;
    private String PersonIdentifier;
    private String ContactTel;
    private String EventName;
    private String CustomerID;
    private String UserGroups;
    private String Comments;
    private int NumberOfGuests;
    private Date CustomerStartTime;
    private Date CustomerEndTime;
    private Date PrincipalStartTime;
    private Date PrincipalEndTime;
    /**
     * RealmHelper sorts its search results on this field, newest first, and reports the first of
     * them as the exact match.
     */
    private Date EventTime;
    /**
     * RealmHelper.findBlockedAccessEvent looks for rows that have this flag set and a matching
     * UserName.
     */
    private boolean Blocked;
    private boolean Undesired;
    private boolean IsLocalDate;
    private Date LastEditDate;

    public String realmGet$AccessEventGuid() {
        return AccessEventGuid;
    }

    public String realmGet$UserName() {
        return UserName;
    }

    public String realmGet$ContactTel() {
        return ContactTel;
    }

    public String realmGet$EventName() {
        return EventName;
    }

    public String realmGet$CustomerID() {
        return CustomerID;
    }

    public String realmGet$UserGroups() {
        return UserGroups;
    }

    public String realmGet$Comments() {
        return Comments;
    }

    public int realmGet$NumberOfGuests() {
        return NumberOfGuests;
    }

    public Date realmGet$CustomerStartTime() {
        return CustomerStartTime;
    }

    public Date realmGet$CustomerEndTime() {
        return CustomerEndTime;
    }

    public Date realmGet$PrincipalStartTime() {
        return PrincipalStartTime;
    }

    public Date realmGet$PrincipalEndTime() {
        return PrincipalEndTime;
    }

    public Date realmGet$EventTime() {
        return EventTime;
    }

    public boolean realmGet$Blocked() {
        return Blocked;
    }

    public boolean realmGet$Undesired() {
        return Undesired;
    }

    public boolean getIsLocalDate() {
        return IsLocalDate;
    }

    @Override
    public String _id() {
        return AccessEventGuid;
    }

    @Override
    public String _displaySelect() {
        // The parts are joined as plain strings, so a null part shows as the text "null"; for
        // example, UserName "user1" and EventName "Meeting" give "user1 - Meeting".
        return UserName + " - " + EventName;
    }

    @Override
    public String _type() {
        return "AccessEvent";
    }
}
