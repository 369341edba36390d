/*
 * Loads visitor records into Realm through RealmController. When a newest edit date is stored
 * locally, it asks only for visitors changed since then. Otherwise it appends the caller's filter
 * to the same list URL. The progress message and onSuccess are identical in both branches.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadVisitorsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadVisitorsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        RealmController realmController = RealmController.getInstance();
        // A null result means no incremental point exists, so the filter branch runs.
        Date lastEditDate = realmController.getLastEditDateUTC(VisitorRealmContract.class, realm);

        if (lastEditDate != null) {
            String dateStringFormatted =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate);
            String fromLastEditDateParam = "&fromLastEditDate=" + dateStringFormatted;

            realmController.loadFromService(activity,
                    "{BaseUrl}/data/visitors.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDateParam,
                    VisitorRealmContract.class, "Loading Visitors....", onSuccess);
        } else {
            // The filter is appended verbatim, so it should begin with an ampersand to add
            // separate query parameters.
            realmController.loadFromService(activity,
                    "{BaseUrl}/data/visitors.ashx?limit={Limit}&jsonarray=true&method=list" + filter,
                    VisitorRealmContract.class, "Loading Visitors....", onSuccess);
        }
    }
}
