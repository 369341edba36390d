/*
 * Builds the schedules filter from memory only, so the first load after a process start always
 * asks for everything.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

/**
 * "&fromLastEditDate=..." with the server's newest schedule edit date from the last schedules
 * response (its paging headers), or "" before any (a full load).
 */
public class QueryVisitorSchedulesFromDate implements Query {
    @Override
    public Object execute(Realm realm) {
        // The date comes from the server's X-Last-Edit-Date, recorded only for RegularContract
        // responses while setGetVisitorSchedulesHeaders(true) is in force.
        return RealmController.fromLastEditDate(RealmController.getInstance().getLastVisitorSchedulesEditDateFromHeader());
    }
}
