/*
 * A stored visitor row tied to one access event through AccessEventGuid, one per
 * SecurityCheckVisitorGuid; RealmHelper.loadSecurityCheckVisitors loads these for an event guid.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor of an access event, from SecurityChecksVisitors.ashx.
 */
public class SecurityCheckVisitorContract extends RealmObject {
    @PrimaryKey
    private String SecurityCheckVisitorGuid;
    private String AccessEventGuid;
    private String VisitorName;
    private String PersonIdentifier;
    private Date LastEditDate;
}
