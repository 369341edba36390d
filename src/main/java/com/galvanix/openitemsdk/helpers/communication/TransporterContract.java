/*
 * A stored transporter row, one per TransporterGuid, with a name and last edit date and no
 * accessors.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A transporter as synced from transporters.ashx (or Transporters/GridList).
 */
public class TransporterContract extends RealmObject {
    @PrimaryKey
    private String TransporterGuid;
    private String TransporterName;
    private Date LastEditDate;
}
