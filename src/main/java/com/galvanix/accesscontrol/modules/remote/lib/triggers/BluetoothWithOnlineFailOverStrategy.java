/*
 * Wraps another trigger strategy so that a gate is first triggered over BLE, and is tried online
 * only when that attempt ends with a result other than RESULT_OK. Trigger chains the two steps
 * with flatMap, so the POST to Remotes/Trigger starts only after the BLE Single has succeeded with
 * a non-OK result. If the BLE Single errors instead, flatMap never runs and the error passes on
 * without a failover. The online step turns the HTTP response into a RemoteTriggerResult, so a
 * server refusal arrives as a result carrying an exception rather than as a stream error.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnknownServerException;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Tries the gate over BLE first; when that fails, asks the server to open it.
 */
public class BluetoothWithOnlineFailOverStrategy implements ITriggerStrategy {
    private static final String TAG = "BluetoothWithOnlineFailOverStrategy";
    /**
     * The strategy tried first; an OK result from it is returned as it stands.
     */
    private final ITriggerStrategy mBluetooth;

    public BluetoothWithOnlineFailOverStrategy(ITriggerStrategy bluetooth) {
        mBluetooth = bluetooth;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        return mBluetooth.Trigger(context, remote).flatMap(bleResult -> {
            if (bleResult.getResult() == RemoteTriggerResult.Result.RESULT_OK) {
                return Single.just(bleResult);
            }
            // The BLE exception goes to Logcat and to the remote's own log before failing over, so
            // the reason for the online attempt stays on record.
            Log.d(TAG, "BLE Trigger Failed, Failing Over Online: " + bleResult.getException());
            remote.log("Online Fail Over { BLE: " + bleResult.getException() + " }");
            return triggerOnline(remote);
        });
    }

    /**
     * Whatever happens, it produces a result typed BluetoothWithOnlineFailOver; the outcome is
     * judged by the JSON ReturnCode, not the HTTP status.
     */
    private Single<RemoteTriggerResult> triggerOnline(Remote remote) {
        Map<String, Object> params = new HashMap<>();
        params.put("RemoteID", remote.getRemoteID());
        params.put("membershipNumber", AppData.getInstance().getMemberNumber());
        return HttpClientHelper.volleyPOSTWithObservable(APIHelper.getBaseUrlWithPathString("Remotes/Trigger"), params, HttpClientHelper.DEFAULT_TIMEOUT_MS)
                .map(httpResponseResult -> {
                    RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote)
                            .setType(RemoteStrategy.RemoteType.BluetoothWithOnlineFailOver)
                            .build();
                    // A transport error ends here, before ReturnCode or Message is read, so the
                    // result carries no response code.
                    if (httpResponseResult.Error != null) {
                        result.setException(httpResponseResult.Error);
                        result.setMessage("Remote Trigger Unsuccessful. Please Retry");
                        return result;
                    }
                    // Any ReturnCode other than 200 marks a failure: a 403 with Message "Denied"
                    // gets a ServerMessageException carrying "Denied", while an empty Message gets
                    // an UnknownServerException. The message is kept on success too.
                    int returnCode = httpResponseResult.JSONObjectResult.optInt("ReturnCode");
                    String message = httpResponseResult.JSONObjectResult.optString("Message");
                    result.setResponseCode(returnCode);
                    result.setMessage(message);
                    if (returnCode != 200) {
                        result.setException(message.isEmpty() ? new UnknownServerException() : new ServerMessageException(message));
                    }
                    return result;
                });
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
