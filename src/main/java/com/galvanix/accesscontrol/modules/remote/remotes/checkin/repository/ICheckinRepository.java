/*
 * Returns the raw HTTP result for the caller to judge; the implementation shown posts to the
 * server.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository;

import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

public interface ICheckinRepository {
    /** photoData may be null. */
    Single<HttpResponseResult> doCheckIn(String remoteId, String photoData);
}
