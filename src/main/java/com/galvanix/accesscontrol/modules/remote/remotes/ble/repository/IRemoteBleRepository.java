/*
 * Declares the BLE remote operations the module and view model rely on. These are Realm queries
 * over access contracts, marking contracts active or inactive from scan sightings, and BLE
 * scanning with an optional scan mode.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;

import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.List;

public interface IRemoteBleRepository {
    /**
     * The returned collection belongs to the given realm, so the caller must keep that realm open
     * while using it.
     */
    OrderedRealmCollection<AccessContracts> RequestRemotes(Realm realm, String filter, boolean hideOOR);
    Single<Long> EnableRemote(String remoteDevice, String remoteAddress, int rssi);
    Single<Long> DisableRemotes();
    Observable<ScanResult> Scan(Context context);
    Observable<ScanResult> Scan(Context context, int scanSettingsScanMode);
    /**
     * Finds remotes by device name or by address and returns plain copies rather than managed
     * objects.
     */
    List<AccessContracts> RequestRemotes(String remoteDevice, String remoteAddress);
}
