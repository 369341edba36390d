/*
 * Fetches tombstone records into Realm through RealmController. When tombstones with an edit date
 * are already stored, it asks only for records changed since the newest one. Otherwise it appends
 * the caller's filter to the same list URL. The constructor turns a null or empty filter into an
 * empty string, so concatenation adds no text for it. Nothing is requested once the activity is
 * finishing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.TombstoneContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadTombstonesFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadTombstonesFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;

        // Without this replacement, a null filter would be concatenated as the text null.
        if (StringHelper.isNullOrEmpty(filter))
            this.filter = "";

        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        // If the activity is null or finishing, bulkWrite returns without a request, and onSuccess
        // is never handed on.
        if (activity != null && !activity.isFinishing()) {
            RealmController realmController = RealmController.getInstance();
            // A null result sends the request down the filter branch instead of the incremental
            // one.
            Date lastEditDate = realmController.getLastEditDateUTC(TombstoneContract.class, realm);

            if (lastEditDate != null) {
                // The output is a four-digit year, month and day, a literal T, then 24-hour time
                // to the second, with no zone or milliseconds. Locale.US keeps the digits ASCII
                // whatever the device locale.
                String dateStringFormatted =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate);
                String fromLastEditDateParam = "&fromLastEditDate=" + dateStringFormatted;

                realmController.loadFromService(activity,
                        "{BaseUrl}/data/Tombstones.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDateParam,
                        TombstoneContract.class, "Checking archived Data....", onSuccess);
            } else {
                if (StringHelper.isNullOrEmpty(filter))
                    filter = "";

                realmController.loadFromService(activity,
                        "{BaseUrl}/data/Tombstones.ashx?limit={Limit}&jsonarray=true&method=list" + filter,
                        TombstoneContract.class, "Checking archived Data....", onSuccess);
            }
        }
    }
}
