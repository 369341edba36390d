/*
 * Refreshes active PIN cases. It asks RealmController for a date filter from local data, downloads
 * matching cases into the given realm, then runs DeleteOldPins against that same realm. It uses
 * the loadFromService overload that takes a realm instead of an activity and callback.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.commands.DeleteOldPins;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryActivePinFromDate;

import io.realm.Realm;

public class RefreshActivePins implements Loader {
    private static final String TAG = "RefreshActivePins";

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");

        RealmController controller = RealmController.getInstance();
        // The query returns a string fragment, which is appended after the fixed limit of 1000.
        String filter = (String) controller.query(new QueryActivePinFromDate(), realm);

        String body = "{BaseUrl}/Data/ActivePINS.ashx?jsonarray=true&method=list&limit=1000" + filter;

        controller.loadFromService(body, CaseContract.class, realm);
        // The cleanup is issued after the load call returns, in the same bulkWrite on the same
        // realm.
        controller.execute(new DeleteOldPins(), realm);
    }
}
