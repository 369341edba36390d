/*
 * Takes a session remote and reports the outcome as a RemoteTriggerResult, the same result type
 * that gate triggers use.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth.repository;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;

import io.reactivex.Single;

public interface IAuthRepository {
    Single<RemoteTriggerResult> requestSessionBasedAuthentication(Remote remote);
}
