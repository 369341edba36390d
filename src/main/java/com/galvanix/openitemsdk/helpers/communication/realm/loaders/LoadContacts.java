/*
 * Requests the full contact list from ContactsEF.ashx as ContactContract data by delegating URL,
 * target class, progress text and callback to RealmController. The realm argument is unused.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadContacts implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    /**
     * filter goes straight onto the end of the URL, so it must already be encoded and start with
     * an ampersand if it adds parameters.
     */
    public LoadContacts(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/ContactsEF.ashx?limit={Limit}&jsonarray=true&method=list" + filter, ContactContract.class, "Loading Contacts....", onSuccess);
    }
}
