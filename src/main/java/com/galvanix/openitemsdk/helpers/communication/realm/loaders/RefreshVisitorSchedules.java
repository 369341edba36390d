/*
 * Refreshes visitor schedules in the given realm. It appends a date filter built from local data
 * to a fixed list request of up to 9000 schedules. There is no activity, no callback, and no purge
 * of ended schedules.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryVisitorSchedulesFromDate;

import io.realm.Realm;

public class RefreshVisitorSchedules implements Loader {
    private static final String TAG = "RefreshVisitorSchedules";

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");

        QueryVisitorSchedulesFromDate filter = new QueryVisitorSchedulesFromDate();

        // The query returns a string fragment, which is appended directly after method=list.
        String queryToPost =
                (String) RealmController.getInstance().query( filter, realm);

        // The limit is fixed at 9000. Unlike the other visitor schedules load, this URL has no
        // active=true parameter.
        RealmController.getInstance().loadFromService("{BaseUrl}/Data/VisitorSchedulesEF.ashx?jsonarray=true&limit=9000&method=list" + queryToPost,
                RegularContract.class, realm);
    }
}
