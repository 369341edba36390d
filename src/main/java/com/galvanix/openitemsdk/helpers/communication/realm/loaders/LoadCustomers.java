/*
 * Requests the full customer list from customers.ashx as CustomerContract data through the
 * RealmController singleton. The realm argument is not consulted.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadCustomers implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    /**
     * filter is concatenated directly after method=list, so extra parameters need a leading
     * ampersand. A null value would appear in the URL as null.
     */
    public LoadCustomers(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/customers.ashx?limit={Limit}&jsonarray=true&method=list" + filter, CustomerContract.class, "Loading Customers....", onSuccess);
    }
}
