/*
 * Requests active PIN records as CaseContract data from the ActivePINS endpoint, then runs
 * DeleteOldPins against the supplied Realm. When no filter was given, the query-string suffix
 * comes from running QueryActivePinFromDate on a short-lived default Realm. Exceptions from both
 * that query and the delete step are caught and dropped.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.commands.DeleteOldPins;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryActivePinFromDate;

import io.realm.Realm;

public class LoadActivePins implements Loader {
    private IAsyncActivity activity;
    private Realm.Transaction.OnSuccess onSuccess;
    /**
     * Defaults to empty, so the two-argument constructor makes bulkWrite build the suffix from the
     * query instead.
     */
    private String filter = "";

    public LoadActivePins(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    public LoadActivePins(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess, String filter){
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.filter = filter;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        RealmController controller = RealmController.getInstance();
        try (Realm sRealm = Realm.getDefaultInstance()){
            // Only a null or empty filter is replaced. The default Realm is closed when the try
            // block ends, and an exception leaves filter unchanged.
            if(StringHelper.isNullOrEmpty(filter)) filter += controller.query(new QueryActivePinFromDate(), sRealm);
        }catch (Exception ignored){

        }

        // The row limit is fixed at 5000 in the URL, where the other loaders pass the {Limit}
        // placeholder.
        controller.loadFromService(activity, "{BaseUrl}/Data/ActivePINS.ashx?jsonarray=true&limit=5000&method=list" + filter, CaseContract.class, "Loading Pins....", onSuccess);
        try (Realm sRealm = Realm.getDefaultInstance()){
            // Runs after loadFromService has returned, on the realm argument rather than the
            // freshly opened instance. Any exception is ignored.
            controller.execute(new DeleteOldPins(), realm);
        }catch (Exception ignored){
        }
    }
}
