/*
 * Requests the principals list from principals.ashx as PrincipalContract data through
 * RealmController. It uses a fixed limit of 1000 and no filter or edit-date logic, and it ignores
 * the realm argument.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.PrincipalContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadPrincipalRegistrar implements Loader {
    private IAsyncActivity mActivity;
    private Realm.Transaction.OnSuccess mOnSuccess;

    public LoadPrincipalRegistrar(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess){
        mActivity = activity;
        mOnSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        // The limit is hardcoded rather than left as the {Limit} placeholder, and no
        // caller-supplied parameters can be added.
        RealmController.getInstance().loadFromService(mActivity, "{BaseUrl}/data/principals.ashx?jsonarray=true&limit=1000&method=list", PrincipalContract.class, "Loading Principals....", mOnSuccess);
    }
}
