/*
 * Requests the user list restricted to a fixed set of user type IDs, with an optional caller
 * filter appended, and passes it to RealmController for storing. It makes a single request and
 * uses no paging offset or edit-date filter.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadUsers implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadUsers(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        String userTypeIdsParam = "&UserTypeIDs=1,3,4,6,9,10,12,13,14,15,16,17,18,30,31,33,49,51,99";
        String article = "{BaseUrl}/data/UserList.ashx?limit={Limit}%s&jsonarray=true";
        // String.format fills %s, placing the type IDs right after the {Limit} token and before
        // jsonarray. Braces are not format syntax, so {BaseUrl} and {Limit} pass through
        // unchanged.
        article = String.format(article, userTypeIdsParam);

        // A null or empty filter adds nothing, so the URL ends at jsonarray=true.
        if (!StringHelper.isNullOrEmpty(filter))
            article += filter;

        RealmController.getInstance().loadFromService(activity,
                        article,
                        UserContract.class, "Loading user database....", onSuccess);
    }
}
