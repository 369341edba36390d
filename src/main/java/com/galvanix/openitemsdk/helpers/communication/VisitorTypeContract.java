/*
 * Realm model of one visitor type, keyed by the integer VisitorTypeID so that a reload overwrites
 * rows instead of adding them.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor type (fixed list from VisitorTypes.ashx).
 */
public class VisitorTypeContract extends RealmObject {
    @PrimaryKey
    private int VisitorTypeID;
    private String Name;
}
