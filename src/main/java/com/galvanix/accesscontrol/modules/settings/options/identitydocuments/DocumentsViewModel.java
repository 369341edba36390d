/*
 * Holds the identity document list for a screen as LiveData. It reads the list synchronously from
 * DocumentManager in the constructor and again on each getDocuments call.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * The identity documents screen's list: loaded when the view model is made and again on each
 * getDocuments().
 */
public class DocumentsViewModel extends ViewModel {
    private static final String TAG = "DocumentsViewModel";
    private final MutableLiveData<DocumentsResult> mDocuments = new MutableLiveData<>();
    public final LiveData<DocumentsResult> documents = mDocuments;

    public DocumentsViewModel() {
        getDocuments();
    }

    /** Loads the documents again and posts them to documents. */
    public void getDocuments() {
        try {
            // LiveData.setValue has to run on the main thread, so getDocuments must be called
            // there, and the Realm query runs on that thread too.
            mDocuments.setValue(new DocumentsResult(DocumentManager.getDocuments(), null));
        } catch (Exception e) {
            // Any failure is recorded in Crashlytics and still posted as a result with a null
            // list, so observers always receive a value for each load.
            Crashlytics.getInstance().recordException(e);
            mDocuments.setValue(new DocumentsResult(null, e));
        }
    }
}
