/*
 * Loads fingerprint templates from FingerPrintTemplates.ashx into FingerPrintTemplateContract
 * through RealmController. A stored last edit date turns the request into an incremental one, and
 * the caller's filter is then dropped. Without such a date, the list is requested with the filter
 * appended. This loader has no activity check before issuing the request.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.FingerPrintTemplateContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadFingerPrintTemplatesFromLastEditDate implements Loader {
    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadFingerPrintTemplatesFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm)
    {
        RealmController controller = RealmController.getInstance();
        // Read from the realm given to bulkWrite. Null selects the full load in the else branch.
        Date lastEditDate = controller.getLastEditDateUTC(FingerPrintTemplateContract.class, realm);
        if(lastEditDate != null){
            // Locale.US formatting gives ASCII digits at second precision with a literal T and no
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String fromLastEditDate = "&fromLastEditDate=" + format.format(lastEditDate);
            controller.loadFromService(activity, "{BaseUrl}/data/FingerPrintTemplates.ashx?limit={Limit}&jsonarray=true&method=list" + fromLastEditDate, FingerPrintTemplateContract.class, "Loading Fingerprints....", onSuccess);
        }else{
            controller.loadFromService(activity, "{BaseUrl}/data/FingerPrintTemplates.ashx?limit={Limit}&jsonarray=true&method=list" + filter, FingerPrintTemplateContract.class, "Loading Fingerprints....", onSuccess);
        }
    }
}
