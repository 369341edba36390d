/*
 * A stored firearm state, keyed by a numeric FirearmStatusID rather than a guid, with a name.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A firearm state (fixed list from firearmstates.ashx).
 */
public class FirearmStatusContract extends RealmObject {
    @PrimaryKey
    private int FirearmStatusID;
    private String Name;
}
