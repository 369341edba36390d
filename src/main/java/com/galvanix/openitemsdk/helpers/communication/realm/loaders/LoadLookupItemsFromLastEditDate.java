/*
 * Loads lookup items from LookupItems.ashx into LookupItemContract, incrementally when a last edit
 * date can be read and as a filtered full list otherwise. Unlike most loaders here, it reads that
 * date from its own default Realm instance, closes that instance, and then treats any lookup
 * failure as no date. It returns without loading while the activity is absent or finishing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadLookupItemsFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadLookupItemsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.onSuccess = onSuccess;
        this.activity = activity;
        this.filter = filter;
    }

    @Override
    public void bulkWrite(Realm realm) {
        // The early return skips the request and the onSuccess callback alike.
        if(activity == null || activity.isFinishing()) return;

        Date lastEditDate;
        // A separate default instance is opened here instead of using the realm argument, and the
        // finally block always closes it after the lookup.
        Realm local = Realm.getDefaultInstance();
        try{
            lastEditDate = RealmController.getInstance().getLastEditDateUTC(LookupItemContract.class, local);
        }catch (Exception ignored){
            // Any exception during the lookup falls back to the full filtered load instead of
            // propagating.
            lastEditDate = null;
        }
        finally {
            local.close();
        }

        if (lastEditDate != null) {
            // Writes the same formatted date to the debug log under the LookupItems tag before
            // building the request.
            Log.d("LookupItems", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/LookupItems.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, LookupItemContract.class, "Loading Lookup Items....", onSuccess);
        } else {
            RealmController.getInstance().loadFromService(activity, "{BaseUrl}/data/LookupItems.ashx?limit={Limit}&jsonarray=true&method=list" + filter, LookupItemContract.class, "Loading Lookup Items....", onSuccess);
        }
    }
}
