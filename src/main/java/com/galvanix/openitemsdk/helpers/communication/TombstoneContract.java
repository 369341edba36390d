/*
 * A stored deletion record naming the table and the guid of the removed row, one per
 * TombstoneGuid, with its own last edit date.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A record of a row archived (deleted) on the server, from Tombstones.ashx.
 */
public class TombstoneContract extends RealmObject {
    @PrimaryKey
    private String TombstoneGuid;
    private String TableName;
    private String RecordGuid;
    private Date LastEditDate;
}
