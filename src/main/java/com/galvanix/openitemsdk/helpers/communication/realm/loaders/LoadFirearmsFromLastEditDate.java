/*
 * Fetches firearms from firearms.ashx into FirearmContract, requesting only changes from the
 * latest stored edit date when one exists and a filtered full list otherwise.
 * RealmController.getInstance() is fetched for each call rather than held in a local.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.FirearmContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadFirearmsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadFirearmsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {

        // Looked up in the realm passed in. A non-null date makes the request incremental and
        // omits filter.
        Date lastEditDate = RealmController.getInstance().getLastEditDateUTC(FirearmContract.class, realm);
        if(lastEditDate != null){
            // Formatted in Locale.US as date, T, time to whole seconds, with no zone designator.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/firearms.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, FirearmContract.class, "Loading Firearms....", onSuccess);
        }else{
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/firearms.ashx?limit={Limit}&jsonarray=true&method=list" + filter, FirearmContract.class, "Loading Firearms....", onSuccess);
        }
    }
}
