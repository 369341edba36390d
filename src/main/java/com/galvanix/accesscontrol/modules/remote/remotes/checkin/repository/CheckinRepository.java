/*
 * Builds the form parameters and hands them to the shared HTTP helper with its default timeout. It
 * returns the raw HttpResponseResult, so judging ReturnCode or an error is left to the caller. The
 * member number is read from AppData each time doCheckIn is called.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a visitor check-in to the server: the remote's id, the member number and the photo when
 * there is one.
 */
public class CheckinRepository implements ICheckinRepository {
    private static final String TAG = "CheckinRepository";

    @Override
    public Single<HttpResponseResult> doCheckIn(String remoteId, String photoData) {
        Map<String, Object> params = new HashMap<>();
        params.put("RemoteID", remoteId);
        params.put("membershipNumber", AppData.getInstance().getMemberNumber());
        // With no photo, the key is left out instead of being sent as null.
        if (photoData != null) {
            params.put("PhotoData", photoData);
        }
        return HttpClientHelper.volleyPOSTWithObservable(APIHelper.getBaseUrlWithPathString("Visitors/RemoteCheckin"), params, HttpClientHelper.DEFAULT_TIMEOUT_MS);
    }
}
