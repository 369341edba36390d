/*
 * Keeps one RxBleClient in a static field, created on first use, and builds every scan from it.
 */
package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;

/**
 * Scans with RxAndroidBle; one client per process, shared with the BLE trigger.
 */
public class BleRepository implements IBleRepository {
    private static final String TAG = "BleRepository";
    private static RxBleClient sClient;

    /**
     * synchronized so that two threads on first use still create only one client. The application
     * context keeps the static field from holding an activity.
     */
    public static synchronized RxBleClient getClient(Context context) {
        if (sClient == null) {
            sClient = RxBleClient.create(context.getApplicationContext());
        }
        return sClient;
    }

    @Override
    public Observable<ScanResult> Scan(Context context) {
        // Low latency is the default scan mode.
        return Scan(context, ScanSettings.SCAN_MODE_LOW_LATENCY);
    }

    @Override
    public Observable<ScanResult> Scan(Context context, int scanMode) {
        // CALLBACK_TYPE_ALL_MATCHES emits every advertisement, so one device shows up repeatedly.
        // ScanFilter.empty filters nothing out, and the scan runs only while subscribed.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(scanMode)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        return getClient(context).scanBleDevices(settings, ScanFilter.empty());
    }
}
