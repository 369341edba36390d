/*
 * A stored row linking a customer (CustomerID) to a contact (ContactGuid, with the contact's name
 * kept alongside), one per CustomerContactGuid; it declares no accessors.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact of a customer as synced from customerscontacts.ashx.
 */
public class CustomerContactContract extends RealmObject {
    @PrimaryKey
    private String CustomerContactGuid;
    private String CustomerID;
    private String ContactGuid;
    private String ContactName;
    private Date LastEditDate;
}
