/*
 * Builds a result typed Bluetooth and fails it at once when the remote has no address. Otherwise
 * it connects, writes the member number, and reports success or failure through that same result.
 * The returned Single never errors, so callers read getResult instead of handling onError.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.polidea.rxandroidble2.Timeout;

import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Opens a gate over BLE: connects to the address the gate was last seen at and writes the member
 * number to the gate's trigger characteristic. A failed connection or write is carried in the
 * result, not as an error.
 */
public class BluetoothStrategy implements ITriggerStrategy {
    private static final String TAG = "BluetoothStrategy";
    /**
     * The characteristic on the gate that the payload is written to.
     */
    public static final UUID GATE_TRIGGER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Connection attempts give up after this many seconds.
     */
    private static final int CONNECT_TIMEOUT_S = 10;

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote)
                .setType(RemoteStrategy.RemoteType.Bluetooth)
                .build();
        // Without an address nothing is attempted, and the failed result is returned immediately.
        if (remote.getMacAddress() == null) {
            result.setException(new InvalidRemoteException());
            result.setMessage("Remote Out of Range");
            return Single.just(result);
        }
        remote.log("BLE Trigger { Address: " + remote.getMacAddress() + " }");
        // The member number is sent as text; for example, 1042 becomes the four UTF-8 bytes of
        // "1042".
        byte[] payload = String.valueOf(AppData.getInstance().getMemberNumber()).getBytes(StandardCharsets.UTF_8);
        // autoConnect false connects directly within the timeout. firstOrError takes the first
        // write and then disposes the connection stream, which closes the connection.
        return BleRepository.getClient(context)
                .getBleDevice(remote.getMacAddress())
                .establishConnection(false, new Timeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS))
                .flatMapSingle(connection -> connection.writeCharacteristic(GATE_TRIGGER, payload))
                .firstOrError()
                .map(written -> {
                    result.setMessage(remote.getRemoteName() + " Triggered");
                    return result;
                })
                .onErrorReturn(throwable -> {
                    // Timeouts, dropped connections and failed writes all end here and become a
                    // failed result rather than an error.
                    Log.d(TAG, "BLE Trigger Failed: " + throwable);
                    Crashlytics.getInstance().log(TAG + ": " + throwable);
                    result.setException(throwable);
                    result.setMessage("Remote Trigger Unsuccessful. Please Retry");
                    return result;
                });
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
