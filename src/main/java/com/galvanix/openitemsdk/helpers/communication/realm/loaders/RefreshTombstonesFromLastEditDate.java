/*
 * Refreshes tombstone records in the given realm with a fixed limit of 1000. It resumes from the
 * newest stored edit date when one exists, and otherwise appends the caller's filter. The caller's
 * callback is passed to RealmController together with the realm. The constructor replaces a null
 * or empty filter with an empty string before it is stored.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.TombstoneContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTombstonesFromLastEditDate implements Loader {
    private static final String TAG = "RefreshTombstones";
    private String filter;

    /**
     * This field is handed to loadFromService in both branches.
     */
    private Realm.Transaction.OnSuccess OnSuccess;

    public RefreshTombstonesFromLastEditDate(String filter, Realm.Transaction.OnSuccess OnSuccess) {
        this.filter = filter;

        if (StringHelper.isNullOrEmpty(filter))
            this.filter = "";

        this.OnSuccess = OnSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();
        // A null result selects the filter branch instead of the incremental fromLastEditDate
        // query.
        Date lastEditDate = realmController.getLastEditDateUTC(TombstoneContract.class, realm);

        if (lastEditDate != null) {
            String dateStringFormatted =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate);
            String fromLastEditDateParam = "&fromLastEditDate=" + dateStringFormatted;

            realmController.loadFromService("{BaseUrl}/data/Tombstones.ashx?limit=1000&jsonarray=true&method=list" + fromLastEditDateParam,
                    TombstoneContract.class, OnSuccess, realm);
        } else {
            // The filter is appended after the fixed query string and is empty when the caller
            // gave null or an empty string.
            realmController.loadFromService("{BaseUrl}/data/Tombstones.ashx?limit=1000&jsonarray=true&method=list&method=list" + filter,
                    TombstoneContract.class, OnSuccess, realm);
        }
    }
}
