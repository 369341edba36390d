/*
 * Loads transporter records into Realm through RealmController. It uses an incremental
 * fromLastEditDate query when a newest local edit date exists, and otherwise appends the caller's
 * filter. The endpoint depends on the client configuration key held by OpenItemData. Two specific
 * keys select a grid-list route that carries no limit parameter. Every other key uses the data
 * handler with the {Limit} token.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.TransporterContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadTransportersFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadTransportersFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        Date lastEditDate = RealmController.getInstance().getLastEditDateUTC(TransporterContract.class, realm);
        String article = "{BaseUrl}/data/transporters.ashx?limit={Limit}&jsonarray=true&method=list";
        // The comparison ignores case, so either key in any letter case switches the base URL. The
        // date or filter suffix is then appended to whichever URL was chosen.
        if( "UPAP640".equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey()) || "Rohlig668".equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey()) )
            article = "{BaseUrl}/Transporters/GridList?jsonarray=true&method=list";

        // In this branch the caller's filter is ignored entirely. Only the last edit date narrows
        // the request.
        if (lastEditDate != null) {
            String dateStringFormatted =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate);
            String fromLastEditDateParam = "&fromLastEditDate=" + dateStringFormatted;

            RealmController.getInstance().loadFromService(activity,
                    article + fromLastEditDateParam,
                    TransporterContract.class, "Loading Transporters....", onSuccess);
        } else {
            // The filter is appended verbatim after the existing query string, so it needs its own
            // leading ampersand to form separate parameters.
            RealmController.getInstance().loadFromService(activity,
                    article + filter,
                    TransporterContract.class, "Loading Transporters....", onSuccess);
        }
    }
}
