/*
 * Requests the full list of visitor types in one call and passes it, with a progress message and
 * the caller's callback, to RealmController. No edit-date or caller filter applies, and the realm
 * argument is unused.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.VisitorTypeContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadVisitorTypes implements Loader {
    private IAsyncActivity activity;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadVisitorTypes(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        // The limit is fixed at 5000 in the URL rather than left as the {Limit} token.
        String body = "{BaseUrl}/Data/VisitorTypes.ashx?jsonarray=true&limit=5000&method=list";

        RealmController.getInstance().loadFromService(activity,
                    body,
                    VisitorTypeContract.class,
                    "Loading Visitor Types....", onSuccess);

    }
}
