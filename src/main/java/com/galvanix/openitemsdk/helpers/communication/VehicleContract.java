/*
 * Realm model of one vehicle. Server JSON is merged into it by VehicleGuid, so the field names
 * must match the JSON keys.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A vehicle as synced from vehicles.ashx.
 */
public class VehicleContract extends RealmObject {
    @PrimaryKey
    private String VehicleGuid;
    private String Registration;
    private String Make;
    private String Model;
    private Date LastEditDate;
}
