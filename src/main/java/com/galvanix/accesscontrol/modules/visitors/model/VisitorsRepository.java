/*
 * Queries the locally stored regular visitors by a search filter.
 */
package com.galvanix.accesscontrol.modules.visitors.model;

import com.galvanix.openitemsdk.helpers.communication.RegularContract;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The member's regular visitors stored locally.
 */
public class VisitorsRepository {

    /** The regulars whose name or number contains the filter ("" = all), by name. */
    public static RealmResults<RegularContract> QueryVisitors(Realm realm, String filter) {
        // Matches when either field contains the filter; Realm's contains is case-sensitive by
        // default, so "ann" does not match "Ann". For example, filter "12" matches the number
        // "0812345".
        return realm.where(RegularContract.class)
                .beginGroup()
                .contains("VisitorName", filter).or()
                .contains("VisitorNumber", filter)
                .endGroup()
                .findAll().sort("VisitorName", Sort.ASCENDING);
    }
}
