/*
 * Fetches checkpoint records from checkpoints.ashx into AccessContracts through RealmController,
 * either incrementally or in full. If the stored AccessContracts data has a last edit date, only
 * changes from that moment are requested and filter is ignored. Otherwise the caller's filter is
 * appended to a plain list request.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadCheckPointsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadCheckPointsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        RealmController controller = RealmController.getInstance();
        // Looked up in the realm given to bulkWrite. Null means no reference point, which leads to
        // the filtered full load.
        Date lastEditDate = controller.getLastEditDateUTC(AccessContracts.class, realm);
        if(lastEditDate != null) {
            // Formatted as year-month-day, T, then hours, minutes and seconds in Locale.US, with
            // no zone or fraction appended.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            controller.loadFromService(activity, "{BaseUrl}/data/checkpoints.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, AccessContracts.class, "Loading CheckPoints....", onSuccess);
        } else {
            controller.loadFromService(activity, "{BaseUrl}/data/checkpoints.ashx?limit={Limit}&jsonarray=true&method=list" + filter, AccessContracts.class, "Loading CheckPoints....", onSuccess);
        }
    }
}
