/*
 * Syncs customer contacts from customerscontacts.ashx into CustomerContactContract via
 * RealmController. It requests only changes from the latest stored edit date when that date
 * exists, and otherwise the list with the caller's filter. The call is abandoned when the activity
 * is null or finishing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.CustomerContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadCustomerContactsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadCustomerContactsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        // Early exit means neither request is made and onSuccess is not called, so any chained
        // loading waiting on that callback stops here.
        if(activity == null || activity.isFinishing()) return;

        RealmController controller = RealmController.getInstance();
        // Queried on the realm passed in. When it is null, the else branch issues the full request
        // with filter.
        Date lastEditDate = controller.getLastEditDateUTC(CustomerContactContract.class, realm);
        if(lastEditDate != null) {
            // Locale.US keeps the formatted digits ASCII. The output has no time-zone suffix or
            // milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            controller.loadFromService(activity, "{BaseUrl}/data/customerscontacts.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, CustomerContactContract.class, "Loading Customer Contacts....", onSuccess);
        } else {
            controller.loadFromService(activity, "{BaseUrl}/data/customerscontacts.ashx?limit={Limit}&jsonarray=true&method=list" + filter, CustomerContactContract.class, "Loading Customer Contacts....", onSuccess);
        }
    }
}
