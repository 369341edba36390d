/*
 * Refreshes contacts in the given realm without an activity or callback. It requests only contacts
 * edited since the newest stored edit date when one exists. Otherwise it appends the caller's
 * filter to the list URL. The constructor turns a null or empty filter into an empty string, so
 * concatenation never adds the text null.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshContactsFromLastEditDate implements Loader {
    private static final String TAG = "RefreshContacts";
    private String filter;

    public RefreshContactsFromLastEditDate(String filter) {
        this.filter = filter;

        // The argument is checked rather than the field, but both hold the same value at this
        // point.
        if (StringHelper.isNullOrEmpty(filter))
            this.filter = "";
    }

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();
        // A null result means no stored contact offers a resume point, so the filter branch is
        // used.
        Date lastEditDate = realmController.getLastEditDateUTC(ContactContract.class, realm);

        if (lastEditDate != null) {
            String dateStringFormatted =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate);
            String fromLastEditDateParam = "&fromLastEditDate=" + dateStringFormatted;

            realmController.loadFromService("{BaseUrl}/data/ContactsEF.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDateParam,
                    ContactContract.class, realm);
        } else {
            // The filter is appended verbatim and is ignored entirely in the incremental branch.
            realmController.loadFromService("{BaseUrl}/data/ContactsEF.ashx?limit={Limit}&jsonarray=true&method=list" + filter,
                    ContactContract.class, realm);
        }
    }
}
