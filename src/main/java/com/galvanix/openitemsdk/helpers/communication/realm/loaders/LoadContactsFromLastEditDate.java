/*
 * Loads contacts from ContactsEF.ashx into ContactContract, requesting only records changed from
 * the latest stored edit date when one exists and a filtered full list otherwise. Nothing happens
 * when the activity is absent or finishing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadContactsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadContactsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        // Returning here skips loadFromService entirely, so onSuccess is never invoked and a
        // caller waiting on it gets no callback.
        if(activity == null || activity.isFinishing()) return;

        RealmController controller = RealmController.getInstance();
        // Taken from the realm argument. A non-null date switches to the incremental request,
        // which leaves filter out.
        Date lastEditDate = controller.getLastEditDateUTC(ContactContract.class, realm);
        if(lastEditDate != null) {
            // The date is rendered as yyyy-MM-dd'T'HH:mm:ss with Locale.US, giving second
            // precision and no zone marker.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            controller.loadFromService(activity, "{BaseUrl}/data/ContactsEF.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, ContactContract.class, "Loading Contacts....", onSuccess);
        } else {
            controller.loadFromService(activity, "{BaseUrl}/data/ContactsEF.ashx?limit={Limit}&jsonarray=true&method=list" + filter, ContactContract.class, "Loading Contacts....", onSuccess);
        }
    }
}
