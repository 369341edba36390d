/*
 * Each strategy answers with a single RemoteTriggerResult, and one strategy can wrap another, as
 * the BLE-with-online-failover one does; getTag returns the implementation's TAG.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;

import io.reactivex.Single;

/**
 * One way of triggering a remote (a gate over BLE, the server, a visitor check-in).
 */
public interface ITriggerStrategy {
    Single<RemoteTriggerResult> Trigger(Context context, Remote remote);
    String getTag();
}
