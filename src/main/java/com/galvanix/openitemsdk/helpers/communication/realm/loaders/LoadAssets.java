/*
 * Starts a full asset download from AssetsEF.ashx into AssetContract by handing a URL template,
 * progress message and callback to the shared RealmController. The realm argument is not used.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.AssetContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadAssets implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    /**
     * filter is appended verbatim after method=list, so any extra parameters need their own
     * leading ampersand. A null filter would be concatenated as the text null.
     */
    public LoadAssets(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/AssetsEF.ashx?limit={Limit}&jsonarray=true&method=list" + filter, AssetContract.class, "Loading Assets....", onSuccess);
    }
}
