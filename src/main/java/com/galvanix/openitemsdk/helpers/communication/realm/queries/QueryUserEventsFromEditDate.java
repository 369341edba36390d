/*
 * Chooses where the next user page should start by edit date, using the shared paging state in
 * RealmController.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.util.Date;

/**
 * The edit-date filter of a paged user sync. The first page of a run (no initial user time yet)
 * starts the run's clock and asks from the newest stored user edit date; the server echoes that
 * date in its paging headers, and later pages of the same run keep it, so the pages stay one list
 * while the rows they bring in move the newest stored date.
 */
public class QueryUserEventsFromEditDate implements Query {
    @Override
    public Object execute(Realm realm) {
        RealmController controller = RealmController.getInstance();
        // execute is not idempotent: the first call of a run sets initialUserTime, so a second
        // call already takes the header branch. Resetting initialUserTime to null begins a new
        // run.
        if (controller.getInitialUserTime() == null) {
            controller.setInitialUserTime(new Date());
            return RealmController.fromLastEditDate(controller.getLastEditDateUTC(UserContract.class, realm));
        }
        // Null while no X-From-Last-Edit-Date has been read, which yields an empty filter and a
        // full load.
        return RealmController.fromLastEditDate(controller.getLastUserEditDateFromHeader());
    }
}
