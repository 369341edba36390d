/*
 * Connects the BLE remote screen to the repository. Queries, scans and enable/disable calls pass
 * straight through. onAuthenticate builds a Remote for a tapped or auto-triggered checkpoint and
 * publishes it so the screen can authenticate. That Remote waits in mRemote until onAuthenticated
 * triggers it or abort drops it, so onAuthenticate must run before onAuthenticated. Results reach
 * observers as Event values through LiveData. The view model owns a default Realm for its live
 * queries and closes it in onCleared.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.List;

public class BleRemoteViewModel  extends ViewModel {
    private static final String TAG = "BLERemotesViewModel";
    private final IRemoteBleRepository mRepository;
    /**
     * Stays open for the whole lifetime because QueryRemotes returns Realm results bound to this
     * instance.
     */
    private Realm mRealm;
    /**
     * Read on each QueryRemotes call, so a HideRemotes change affects only later queries.
     */
    private boolean mHideOOR = false;
    /**
     * The remote waiting for authentication. onAuthenticate writes it; onAuthenticated and abort
     * clear it.
     */
    private Remote mRemote;

    /**
     * Most emitters use postValue and so may run off the main thread. onTrigger uses setValue
     * instead.
     */
    MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    MutableLiveData<Event<Remote>> mOnAuthenticate = new MutableLiveData<>();
    MutableLiveData<Event<Boolean>> mOnScan = new MutableLiveData<>();

    public BleRemoteViewModel(IRemoteBleRepository repository) {
        mRepository = repository;
        mRealm = Realm.getDefaultInstance();
    }

    public void onScan(Boolean isScanning) {
        mOnScan.postValue(new Event<>(isScanning));
    }

    public LiveData<Event<Boolean>> onScan(){
        return mOnScan;
    }

    public List<AccessContracts> getRemote(String remoteDevice, String remoteAddress){
        return mRepository.RequestRemotes(remoteDevice, remoteAddress);
    }

    /**
     * Filters by checkpoint name. When hiding is on, it also drops out-of-range remotes.
     */
    public OrderedRealmCollection<AccessContracts> QueryRemotes(String filter) {
        return mRepository.RequestRemotes(mRealm, filter, mHideOOR);
    }

    public Single<Long> EnableRemote(String remoteDevice, String remoteAddress, int rssi) {
        return mRepository.EnableRemote(remoteDevice, remoteAddress, rssi);
    }

    public Single<Long> DisableRemotes() {
        Log.d(TAG, "Disabling Remotes");
        return mRepository.DisableRemotes();
    }

    public void HideRemotes(boolean hide) {
        mHideOOR = hide;
    }

    public void onException(Throwable exception) {
        mOnException.postValue(new Event<>(exception));
    }

    public LiveData<Event<Throwable>> onException() {
        return  mOnException;
    }

    /**
     * A BLE-only checkpoint gets the plain Bluetooth strategy, and any other BLE checkpoint gets
     * Bluetooth with online fail-over. Anything else posts InvalidRemoteException and leaves
     * mRemote as it was.
     */
    public void onAuthenticate(AccessContracts contracts, int rssi, boolean autoTrigger) {
        try {
            RemoteStrategy remoteStrategy;
            if(contracts.isBLEOnlyCheckpoint()) {
                remoteStrategy = RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.Bluetooth);
            }
            else if(contracts.isBLECheckPoint()) {
                remoteStrategy = RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.BluetoothWithOnlineFailOver);
            }
            else {
                onException(new InvalidRemoteException());
                return;
            }

            // The type identifier records the signal, for example "BleRemoteButton - Signal
            // Strength: -70".
            mRemote = new Remote.Builder(contracts)
                    .setRemoteName(contracts.getCheckpointName())
                    .setRemoteTypeIdentifier("BleRemoteButton - Signal Strength: " + rssi)
                    .build(remoteStrategy);

            // An auto trigger adds a second identifier that holds the threshold. Its
            // authentication check needs both shouldPerformRemoteAuth and the passcode-mandatory
            // flag.
            if(autoTrigger) {

                mRemote.addRemoteTypeIdentifier("BleRemoteAutoTrigger - Signal: " + rssi + " Threshold: " + contracts.getAutoTriggerThreshold());
                mRemote.log("Preforming BLE Auto Trigger { Auto Trigger Threshold: " + contracts.getAutoTriggerThreshold() + " Current RSSI: " + rssi + " }");
                mRemote.setAutoTriggerRemote(true);
                mRemote.setRemoteType("BLE Auto Trigger Remote");

                // AppData is read each time the Remote calls this lambda, not once here, so later
                // flag changes still apply.
                mRemote.setIsAuthenticationRequired(() -> {
                    Log.d(TAG, "Should Perform Authentication: " + (AppData.getInstance().shouldPerformRemoteAuth() && AppData.getInstance().getRemoteScanPasscodeMandatory()));
                    return AppData.getInstance().shouldPerformRemoteAuth() && AppData.getInstance().getRemoteScanPasscodeMandatory();
                });
            }
            else {
                // A button press needs authentication whenever a passcode is mandatory.
                mRemote.setIsAuthenticationRequired(() -> AppData.getInstance().getRemoteScanPasscodeMandatory());
                mRemote.log("Preforming Button Based BLE Trigger { Visibility Threshold: " + contracts.getSignalThreshold() + " Current RSSI: " + rssi + " }");
                mRemote.setRemoteType("BLE Button Based Remote");
            }

            mOnAuthenticate.postValue(new Event<>(mRemote));
        }
        catch(InvalidRemoteException exception) {
            onException(exception);
        }
    }

    public LiveData<Event<Remote>> onAuthenticate() {
        return mOnAuthenticate;
    }

    public void onTrigger(Remote remote) {
        // setValue updates observers synchronously and must be called on the main thread.
        mOnTrigger.setValue(new Event<>(remote));
    }

    /**
     * On success, the pending remote is detached before observers run. The authentication
     * timestamp is stored, then the trigger event fires. On failure, an auto-trigger remote
     * switches auto trigger off, then the pending remote is dropped.
     */
    public void onAuthenticated(boolean result) {

        if(result) {
            Remote remote = mRemote;
            mRemote = null;
            AppData.getInstance().setRemoteAuthenticationTimestamp();
            onTrigger(remote);
        } else {
            if(null != mRemote && mRemote.isAutoTriggerRemote()) {
                Log.d(TAG, "Disable Auto Trigger Automatically if Authentication is Required and Fails");
                AppData.getInstance().setAutoTriggerSwitch(false);
            }

            abort();
        }
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public void abort() {
        mRemote = null;
    }

    public Observable<ScanResult> Scan(Context context) {
        return mRepository.Scan(context);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if(null != mRealm && !mRealm.isClosed()) {
            mRealm.close();
            mRealm = null;
        }
    }
}
