/*
 * Downloads the user list page by page. Its paging state lives in the RealmController singleton:
 * start offset, total count, start time, the user-headers flag and the last edit date from the
 * header. Each call requests getLimitUser() records starting at getStartUsers(). The completion
 * callback then either resets that state and calls onSuccess, or advances the offset and loads a
 * fresh instance for the next page. Because every page reads and writes the same controller
 * fields, only one run should be active at a time.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryUserEventsFromEditDate;

import io.realm.Realm;

import java.util.Date;

public class LoadUsersFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadUsersFromLastEditDate(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        String userLimit = "/data/userlist.ashx?limit=";
        final RealmController realmController = RealmController.getInstance();

        // The flag is set on every page and cleared only in the callback once the last page has
        // arrived.
        realmController.setGetUsersHeaders(true);

        // The query result is a string fragment appended after the start offset to narrow the
        // request.
        String eventsQuery = (String) realmController.query(new QueryUserEventsFromEditDate(), realm);

        final String getUserFilter = "&UserTypeIDs=1,3,4,6,9,10,12,13,14,15,16,17,18,30,31,33,49,51,99&start=" +
                Integer.toString(realmController.getStartUsers()) + eventsQuery;

        // The +1 affects only the progress text. The end-of-paging check compares against the raw
        // total.
        int total_users = realmController.getTotalUsers() + 1;

        // getInitialUserTime() must be non-null here. A finished run sets it to null, so it has to
        // be set again before the next run reaches this line.
        long milliseconds = new Date().getTime() - realmController.getInitialUserTime().getTime();
        String message = "Loading User Record " +
                realmController.getStartUsers() + " of " + total_users +
                "\nSeconds Elapsed  " + (milliseconds / 1000);

        // The first page, at offset 0, shows a plain message instead of record counts.
        if (realmController.getStartUsers() == 0)
            message = "Loading Users....";

        realmController.loadFromService(activity,
                "{BaseUrl}" + userLimit + realmController.getLimitUser() + "&jsonarray=true&method=list" + getUserFilter, UserContract.class, message,
                () -> {
                    // Example: with limit 500 and total 1200, pages start at 0, 500 and 1000. At
                    // 1000, 1000 + 500 >= 1200, which ends the run and resets the state.
                    if ((realmController.getStartUsers() + realmController.getLimitUser()) >= realmController.getTotalUsers()) {
                        realmController.setStartUsers(0);
                        realmController.setTotalUsers(0);
                        realmController.setGetUsersHeaders(false);
                        realmController.setInitialUserTime(null);
                        realmController.setLastUserEditDateFromHeader(null);

                        onSuccess.onSuccess();
                    }
                    else {
                        // Each next page is a new loader carrying the same onSuccess, so the
                        // caller's callback fires once, after the last page.
                        realmController.setStartUsers(realmController.getStartUsers() + realmController.getLimitUser());

                        // fetch the next page
                        realmController.load(new LoadUsersFromLastEditDate(activity, onSuccess), realm);
                    }
                });
    }
}
