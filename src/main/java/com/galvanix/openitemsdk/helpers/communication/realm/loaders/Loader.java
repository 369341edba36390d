/*
 * Contract for a sync job; bulkWrite receives the Realm passed to the controller's load and does
 * its own fetching and writing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import io.realm.Realm;

/**
 * One sync job of reference data from the server into Realm, run by RealmController.load.
 */
public interface Loader {
    void bulkWrite(Realm realm);
}
