/*
 * Keeps the result of the face check in a ViewModel, so a screen recreated after rotation can
 * observe it again.
 */
package com.galvanix.openitemsdk.workitemlist;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Screen state that outlives a configuration change.
 */
public class WorkItemViewModel extends ViewModel {
    /** null until a face check answers; then whether it failed. */
    public final MutableLiveData<Boolean> facialVerificationFailed = new MutableLiveData<>();

    /**
     * setValue must run on the main thread; a background caller would need postValue.
     */
    public void onFacialVerification(boolean failed) {
        facialVerificationFailed.setValue(failed);
    }
}
