/*
 * A stored principal row, one per PrincipalGuid, holding only the name and last edit date, with no
 * accessors.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A principal (registrar) as synced from principals.ashx.
 */
public class PrincipalContract extends RealmObject {
    @PrimaryKey
    private String PrincipalGuid;
    private String PrincipalName;
    private Date LastEditDate;
}
