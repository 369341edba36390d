/*
 * Downloads assets from assets.ashx either incrementally or in full, choosing by whether the
 * stored AssetContract data yields a last edit date. With a date, the request carries
 * fromLastEditDate and the caller's filter is dropped. Without one, the filter is appended
 * instead, so it only shapes the first full load.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.AssetContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadAssetsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadAssetsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        // Read through the realm passed to bulkWrite. A null result selects the full load with
        // filter in the else branch.
        Date lastEditDate = RealmController.getInstance().getLastEditDateUTC(AssetContract.class, realm);
        if(lastEditDate != null){
            // Locale.US keeps the digits ASCII. The pattern gives second precision with a literal
            // T and no zone or milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/assets.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, AssetContract.class, "Loading Assets....", onSuccess);
        }else{
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/assets.ashx?limit={Limit}&jsonarray=true&method=list" + filter, AssetContract.class, "Loading Assets....", onSuccess);
        }
    }
}
