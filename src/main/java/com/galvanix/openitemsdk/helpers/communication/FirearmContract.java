/*
 * A stored firearm row, one per FirearmGuid, with serial number, make, calibre and last edit date;
 * it declares no accessors.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A firearm as synced from firearms.ashx.
 */
public class FirearmContract extends RealmObject {
    @PrimaryKey
    private String FirearmGuid;
    private String SerialNumber;
    private String Make;
    private String Calibre;
    private Date LastEditDate;
}
