/*
 * Fetches vehicle records into Realm through RealmController. When a newest edit date is already
 * stored locally, only records changed since then are requested. Otherwise the caller's filter is
 * appended to the same list URL. In both cases onSuccess is handed on to the controller unchanged.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.VehicleContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadVehiclesFromLastEditDate  implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadVehiclesFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        // A null result means the filter branch is used instead of an incremental fromLastEditDate
        // query.
        Date lastEditDate = RealmController.getInstance().getLastEditDateUTC(VehicleContract.class, realm);
        if (lastEditDate != null) {
            String dateStringFormatted =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate);
            String fromLastEditDateParam = "&fromLastEditDate=" + dateStringFormatted;

            RealmController.getInstance().loadFromService(activity,
                    "{BaseUrl}/data/vehicles.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDateParam,
                    VehicleContract.class, "Loading Vehicles....", onSuccess);
        } else {
            // The filter is appended verbatim after method=list, so it must start with an
            // ampersand to add its own parameters.
            RealmController.getInstance().loadFromService(activity,
                    "{BaseUrl}/data/vehicles.ashx?limit={Limit}&jsonarray=true&method=list" + filter,
                    VehicleContract.class, "Loading Vehicles....", onSuccess);
        }
    }
}
