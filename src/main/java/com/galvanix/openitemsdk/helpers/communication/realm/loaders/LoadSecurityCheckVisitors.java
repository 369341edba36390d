/*
 * Requests the visitor list for one access event and hands it to the shared RealmController, along
 * with the response type, a progress message and the caller's callback. The event GUID is appended
 * to the query string exactly as given. The realm argument is not used.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.SecurityCheckVisitorContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadSecurityCheckVisitors implements Loader {
    private IAsyncActivity activity;
    private String eventGuid;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadSecurityCheckVisitors(IAsyncActivity activity, String eventGuid, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.eventGuid = eventGuid;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        // The local variable shadows the field, and the ampersand lets the GUID join the query
        // string as a separate parameter after method=list.
        String eventGuid = "&AccessEventGuid=" + this.eventGuid;
        RealmController.getInstance().loadFromService(activity,
                "{BaseUrl}/data/SecurityChecksVisitors.ashx?limit={Limit}&jsonarray=true&method=list" + eventGuid,
                SecurityCheckVisitorContract.class, "Loading Visitors....", onSuccess);
    }
}
