/*
 * Implements BLE remote storage over Realm and forwards scanning to an IBleRepository. A remote is
 * an AccessContracts row whose CheckpointType is one of the BT types and whose Visible flag is
 * set; getRemoteQuery builds that filter. EnableRemote records each scan sighting as RSSI,
 * description, MAC address, Active and LastSeen. DisableRemotes later clears Active on rows unseen
 * for more than DISABLE_REMOTE_TIMEOUT_S seconds, and the hide-out-of-range query uses the same
 * window. Both writers open and close their own default Realm and report a count through a Single.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.garbezo.openitemcore.lib.utils.DateHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteBleRepository implements IRemoteBleRepository {
    private static final String TAG = "RemoteBleRepository";
    private final IBleRepository mRepository;
    /**
     * One window shared by DisableRemotes and the in-range filter.
     */
    private static final int DISABLE_REMOTE_TIMEOUT_S = 5;

    public RemoteBleRepository(IBleRepository repository) {
        mRepository = repository;
    }

    @Override
    public OrderedRealmCollection<AccessContracts> RequestRemotes(Realm realm, String checkpointName, boolean hideOOR) {
        // Returns null when building or running the query throws; the exception is only recorded.
        OrderedRealmCollection<AccessContracts> remotes = null;
        try {
            RealmQuery<AccessContracts> remoteQuery = getRemoteQuery(realm);

            // A partial match, so "Gate" matches "North Gate".
            if (!StringHelper.isNullOrEmpty(checkpointName)) {
                remoteQuery.and().contains("CheckpointName", checkpointName);
            }

            if (hideOOR) {
                Date current = new Date();
                // Counts as in range when active, or when LastSeen falls within the last
                // DISABLE_REMOTE_TIMEOUT_S seconds, e.g. the last 5 seconds.
                remoteQuery.and().beginGroup()
                        .equalTo("Active", true)
                        .or()
                        .greaterThan("LastSeen", DateHelper.add(current, -DISABLE_REMOTE_TIMEOUT_S, TimeUnit.SECONDS).getTime())
                        .endGroup();
            }
            // Description holds text such as "-70/-80", so the order is by characters, not
            // numbers: "-100/-80" comes before "-60/-80".
            remotes = remoteQuery.findAll().sort("Description", Sort.ASCENDING);
        } catch (Exception exception) {
            Crashlytics.getInstance().recordException(exception);
        }
        return remotes;
    }

    private RealmQuery<AccessContracts> getRemoteQuery(Realm realm) {
        // Builds (CheckpointType = t0 OR t1 OR ...) AND Visible = true, with or() placed only
        // between type tests.
        RealmQuery<AccessContracts> remoteQuery = realm.where(AccessContracts.class).beginGroup();
        for (int i = 0; i < AccessContracts.BT_CHECKPOINT_TYPES.size(); i++) {
            if (i > 0) remoteQuery = remoteQuery.or();
            remoteQuery = remoteQuery.equalTo("CheckpointType", AccessContracts.BT_CHECKPOINT_TYPES.get(i));
        }
        remoteQuery = remoteQuery.endGroup().and().equalTo("Visible", true);
        return remoteQuery;
    }

    @Override
    public Single<Long> EnableRemote(String remoteDevice, String macAddress, int rssi) {
        // Nothing runs until the Single is subscribed to.
        return Single.create(emitter -> {
            Realm realm = Realm.getDefaultInstance();
            if (null != realm) {
                // The write runs on a background thread. The callbacks count and close through the
                // outer realm, which was opened on the subscribing thread.
                realm.executeTransactionAsync(r -> {
                            // A non-empty device name takes priority over the MAC address. This
                            // lookup skips the checkpoint-type and Visible filter.
                            RealmResults<AccessContracts> results = !StringHelper.isNullOrEmpty(remoteDevice) ?
                                    r.where(AccessContracts.class).contains("ShortName", remoteDevice).findAll()
                                    : r.where(AccessContracts.class).contains("Address", macAddress).findAll();
                            if (results != null && results.size() > 0) {
                                for (AccessContracts remote : results) {
                                    // Skip remotes updated within the last 1.5 seconds
                                    if (System.currentTimeMillis() - remote.getLastSeen() < 1500) continue;
                                    // With RSSI -70 and SignalThreshold -80 the text is "-70/-80".
                                    // Auto-triggerable remotes show AutoTriggerThreshold instead.
                                    String description = rssi + "/" + remote.getSignalThreshold();
                                    if (remote.isAutoTriggerable()) {
                                        description = rssi + "/" + remote.getAutoTriggerThreshold();
                                    }
                                    remote.setRssi(rssi);
                                    remote.setDescription(description);
                                    remote.setMacAddress(macAddress);
                                    // Active only when RSSI reaches the signal threshold: -70 >=
                                    // -80 is active, -85 is not.
                                    remote.setActive(rssi >= remote.getSignalThreshold());
                                    remote.setLastSeen(System.currentTimeMillis());
                                }
                            }
                        }, () -> {
                            // Counts every active AccessContracts row, not only the BT checkpoint
                            // types.
                            Long activeRemotes = realm.where(AccessContracts.class).and().equalTo("Active", true).count();
                            emitter.onSuccess(activeRemotes);
                            realm.close();
                        },
                        exception -> {
                            // A failed write still succeeds with the current active count, so
                            // subscribers never receive an error from here.
                            Long activeRemotes = realm.where(AccessContracts.class).and().equalTo("Active", true).count();
                            emitter.onSuccess(activeRemotes);
                            realm.close();
                        });
            }
        });
    }

    @Override
    public Single<Long> DisableRemotes() {
        return Single.create(emitter -> {
            Realm realm = Realm.getDefaultInstance();
            if (realm != null && !realm.isClosed()) {
                // A synchronous transaction, so the realm can be closed right after it returns.
                realm.executeTransaction(r -> {
                    try {
                        RealmResults<AccessContracts> results = getRemoteQuery(realm).and().equalTo("Active", true).findAll();
                        for (AccessContracts contracts : results) {
                            // Integer division cuts off partial seconds: 5999 ms gives 5, which
                            // does not exceed 5, so the row stays active; 6000 ms gives 6, so it
                            // is disabled.
                            long timeSinceLastSeen = (System.currentTimeMillis() - contracts.realmGet$LastSeen()) / 1000;
                            if (timeSinceLastSeen > DISABLE_REMOTE_TIMEOUT_S) {
                                Log.d("DisableRemotes", "Disable Remote: " + contracts.getCheckpointName() + " Time Since Last Seen: " + timeSinceLastSeen + " Timestamp: " + System.currentTimeMillis());
                                contracts.setActive(false);
                            }
                        }
                        // Completes with the size of the active-row result set after the loop.
                        emitter.onSuccess((long) results.size());
                    } catch (Exception exception) {
                        emitter.onError(exception);
                    }
                });
                realm.close();
            }
        });
    }

    @Override
    public Observable<ScanResult> Scan(Context context) {
        return mRepository.Scan(context);
    }

    @Override
    public Observable<ScanResult> Scan(Context context, int scanMode) {
        return mRepository.Scan(context, scanMode);
    }

    @Override
    public List<AccessContracts> RequestRemotes(String remoteDevice, String remoteAddress) {
        // Each call opens its own Realm and closes it in the finally block.
        Realm realm = Realm.getDefaultInstance();
        List<AccessContracts> remotes = new ArrayList<>();
        RealmResults<AccessContracts> accessContracts = null;

        try {
            if (!StringHelper.isNullOrEmpty(remoteDevice)) {
                accessContracts = getRemoteQuery(realm).and()
                        .contains("ShortName", remoteDevice)
                        .findAll();
            } else if (!StringHelper.isNullOrEmpty(remoteAddress)) {
                accessContracts = getRemoteQuery(realm).and()
                        .contains("Address", remoteAddress)
                        .findAll();
            }

            // Both arguments empty lists every visible BT checkpoint. Both null runs no query and
            // returns an empty list.
            if("".equals(remoteDevice) && "".equals(remoteAddress)) {
                accessContracts = getRemoteQuery(realm).findAll();
            }

            if (null != accessContracts) {
                for (int i = 0; i < accessContracts.size(); i++) {
                    AccessContracts contracts = accessContracts.get(i);
                    if (null != contracts) {
                        // Keeps only BLE checkpoints.
                        if (contracts.isBLECheckPoint()) {
                            // The copy stays usable after the realm closes in the finally block.
                            remotes.add(realm.copyFromRealm(contracts));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Crashlytics.getInstance().recordException(exception);
        } finally {
            realm.close();
        }

        return remotes;
    }
}
