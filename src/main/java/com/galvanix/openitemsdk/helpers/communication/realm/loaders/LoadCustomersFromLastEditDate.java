/*
 * Fetches customers from customers.ashx into CustomerContract, choosing an incremental request
 * when a last edit date is stored and a filtered full request otherwise. Both branches hand URL,
 * class, message and callback to RealmController. Nothing is requested while the activity is
 * absent or finishing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadCustomersFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadCustomersFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        // Returning early leaves onSuccess uncalled, so anything chained on that callback does not
        // continue.
        if(activity == null || activity.isFinishing()) return;

        RealmController controller = RealmController.getInstance();
        // Read through the realm argument. Only a null date sends the caller's filter, because the
        // incremental URL omits it.
        Date lastEditDate = controller.getLastEditDateUTC(CustomerContract.class, realm);
        if(lastEditDate != null) {
            // The pattern yields year-month-day, T, hours:minutes:seconds in Locale.US, dropping
            // milliseconds and any zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            controller.loadFromService(activity, "{BaseUrl}/data/customers.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, CustomerContract.class, "Loading Customers....", onSuccess);
        } else {
            controller.loadFromService(activity, "{BaseUrl}/data/customers.ashx?limit={Limit}&jsonarray=true&method=list" + filter, CustomerContract.class, "Loading Customers....", onSuccess);
        }
    }
}
