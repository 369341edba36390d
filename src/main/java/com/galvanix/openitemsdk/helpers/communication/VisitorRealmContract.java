/*
 * Realm model of one visitor, merged from server JSON by VisitorGuid. The field names must equal
 * the JSON keys, and LastEditDate is the field the newest-edit query looks up.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor as synced from visitors.ashx.
 */
public class VisitorRealmContract extends RealmObject {
    @PrimaryKey
    private String VisitorGuid;
    private String VisitorName;
    private String VisitorNumber;
    private String PersonIdentifier;
    private Date LastEditDate;
}
