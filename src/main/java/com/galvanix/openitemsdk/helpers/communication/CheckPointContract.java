package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A checkpoint as synced from checkpoints.ashx.
 */
public class CheckPointContract extends RealmObject {
    @PrimaryKey
    private String CheckPointGuid;
    private String CheckPointName;
    private String CheckPointType;
    private Date LastEditDate;
}
