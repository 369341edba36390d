/*
 * Requests active visitor schedules, narrowed by a date filter built from local data, then deletes
 * stored schedules whose end date has already passed. The request goes to RealmController with the
 * caller's callback. The purge runs afterwards in its own transaction on the given realm. Any
 * exception in the purge is written to the Android log and to LogHelper with code 500, and is not
 * rethrown.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryVisitorSchedulesFromDate;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Date;

public class LoadVisitorsSchedules implements Loader {
    private final IAsyncActivity activity;
    private final Realm.Transaction.OnSuccess onSuccess;

    public LoadVisitorsSchedules(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        // add date filter to the visitor schedules request
        QueryVisitorSchedulesFromDate filter = new QueryVisitorSchedulesFromDate();
        // The query object returns the filter as a string fragment, which is appended to the URL.
        String dateFilter = (String) RealmController.getInstance().query(filter, realm);

        RealmController controller = RealmController.getInstance();

        // set the get visitor schedules headers
        controller.setGetVisitorSchedulesHeaders(true);

        String body = "{BaseUrl}/Data/VisitorSchedulesEF.ashx?jsonarray=true&method=list&limit=9000&active=true" + dateFilter;

        // The purge below does not wait for onSuccess. It starts as soon as this call returns.
        controller.loadFromService(activity, body, RegularContract.class, "Loading Regulars....", onSuccess);

        try {
            // EndDate is compared with the current moment, so a schedule that ended a second ago
            // is removed and one ending later is kept.
            RealmQuery<RegularContract> regularsQuery = realm.where(RegularContract.class).lessThan("EndDate", new Date());

            // findAll and the deletes run inside the transaction, since Realm allows object
            // deletion only within a write transaction.
            realm.beginTransaction();

            // remove schedules that have already ended
            RealmResults<RegularContract> pinResults = regularsQuery.findAll();

            for (RegularContract item : pinResults) {
                item.deleteFromRealm();
            }

            realm.commitTransaction();
        } catch (Exception e) {
            // The member number from OpenItemData and status 500 tag the remote log entry.
            Log.e("LoadVisitorsSchedules", "Exception: " + e.toString());
            LogHelper.log(OpenItemData.getInstance().getMemberNumber(),
                    500,
                    "LoadVisitorsSchedules", e.toString());
        }
    }
}
