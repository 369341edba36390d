/*
 * Refreshes users page by page in the given realm, without an activity, progress text or final
 * callback. The paging state lives in the RealmController singleton. Each page requests
 * getLimitUser() records from getStartUsers(), narrowed by a date fragment from
 * QueryUserEventsFromEditDate. The callback either resets the state after the last page or
 * advances the offset and loads a new instance for the next one.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryUserEventsFromEditDate;

import io.realm.Realm;

public class RefreshUsersFromLastEditDate implements Loader {
    private static final String TAG = "RefreshUsers";

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        String limit = "/data/userlist.ashx?limit=";
        final RealmController realmController = RealmController.getInstance();

        //init
        realmController.setGetUsersHeaders(true);

        // add date filter to get the latest user events
        String queryToPost = (String) realmController.query(new QueryUserEventsFromEditDate(), realm);

        // The start offset is written before the date fragment. Both come from shared state, so a
        // concurrent user load would change them.
        String getUserFilter = "&UserTypeIDs=1,3,4,6,9,10,12,13,14,15,16,17,18,30,31,33,49,51,99&start=" +
                Integer.toString(realmController.getStartUsers()) + queryToPost;

        realmController.loadFromService(
                "{BaseUrl}" + limit + realmController.getLimitUser() + "&jsonarray=true&method=list" + getUserFilter, UserContract.class,
                () -> {
                    // Example: with limit 500 and total 900, the page at 0 advances to 500. Then
                    // 500 + 500 >= 900 resets every paging field.
                    if ((realmController.getStartUsers() + realmController.getLimitUser()) >= realmController.getTotalUsers()) {
                        realmController.setStartUsers(0);
                        realmController.setTotalUsers(0);
                        realmController.setGetUsersHeaders(false);
                        realmController.setInitialUserTime(null);
                        realmController.setLastUserEditDateFromHeader(null);
                    } else {
                        // Only this branch recurses. Each next page sees the advanced offset
                        // through the controller.
                        realmController.setStartUsers(realmController.getStartUsers() + realmController.getLimitUser());

                        // fetch the next page
                        realmController.load(new RefreshUsersFromLastEditDate(), realm);
                    }
                }, realm);
    }
}
