/*
 * Ensures firearm states exist locally. If any FirearmStatusContract row is already stored, the
 * download is skipped and onSuccess fires at once. Otherwise the full list from firearmstates.ashx
 * is requested through RealmController.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.FirearmStatusContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

public class LoadFirearmStates implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadFirearmStates(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        // findAll loads every row just to test emptiness. A single existing row is enough to skip
        // the download entirely, so stored states are never refreshed by this loader.
        RealmResults<FirearmStatusContract> check = realm.where(FirearmStatusContract.class).findAll();
        if(!check.isEmpty()){
            // Called directly on the calling thread, so onSuccess must be non-null here.
            onSuccess.onSuccess();
        }else{
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/firearmstates.ashx?limit={Limit}&jsonarray=true&method=list" + filter, FirearmStatusContract.class, "Loading Firearm states....", onSuccess);
        }
    }
}
