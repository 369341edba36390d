/*
 * A stored suggestion row, one per PossibleRegularGuid, with the visitor's name and number, how
 * often they visited and when they last visited. Only the name and number have accessors here.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor the server suggests as a regular (frequent) visitor.
 */
public class PossibleRegularContract extends RealmObject {
    @PrimaryKey
    private String PossibleRegularGuid;
    private String VisitorName;
    private String VisitorNumber;
    /**
     * The visit count has no accessor in this class.
     */
    private int VisitCount;
    private Date LastVisitDate;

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
}
