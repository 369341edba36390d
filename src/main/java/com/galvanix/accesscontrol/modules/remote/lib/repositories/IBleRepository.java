/*
 * Implemented by BleRepository; the one-argument Scan leaves the choice of mode to the
 * implementation.
 */
package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;

import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;

/**
 * BLE scanning; scanMode is one of ScanSettings.SCAN_MODE_*.
 */
public interface IBleRepository {
    Observable<ScanResult> Scan(Context context);
    Observable<ScanResult> Scan(Context context, int scanMode);
}
