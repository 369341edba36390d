/*
 * A stored customer row keyed by CustomerID, which RealmHelper finds by that id either locally or
 * after a fetch. As an IDisplayItem it shows its name and reports the kind "Customer".
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A customer (a residence, tenant or site), synced from customers.ashx.
 */
public class CustomerContract extends RealmObject implements IDisplayItem {
    @PrimaryKey
    private String CustomerID;
    private String CustomerName;
    private Date LastEditDate;

    public String realmGet$CustomerID() {
        return CustomerID;
    }

    public void realmSet$CustomerID(String value) {
        this.CustomerID = value;
    }

    /** The text a dropdown shows. */
    @Override
    public String toString() {
        // Returns CustomerName unchanged, so a customer without a name yields null here.
        return CustomerName;
    }

    @Override
    public String _id() {
        return CustomerID;
    }

    @Override
    public String _displaySelect() {
        return CustomerName;
    }

    @Override
    public String _type() {
        return "Customer";
    }
}
