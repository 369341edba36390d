/*
 * Builds the pin reload filter from what is already stored, so only pins edited since then are
 * fetched.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

/**
 * "&fromLastEditDate=..." with the newest edit date of the stored pins, or "" when none is stored.
 */
public class QueryActivePinFromDate implements Query {
    @Override
    public Object execute(Realm realm) {
        // Unlike the user and schedule filters, this one depends only on stored rows and not on
        // response headers, so it still holds after a process restart.
        return RealmController.fromLastEditDate(RealmController.getInstance().getLastEditDateUTC(CaseContract.class, realm));
    }
}
