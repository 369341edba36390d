/*
 * Drives the BLE remotes list through BleRemoteViewModel and sends every failure to the activity's
 * RemotesViewModel. Scanning runs from onResume to onPause. Each start subscribes to the scan and
 * to a one-second sweep that disables remotes no longer seen. Each scan result enables its remote,
 * refreshes the list and may auto-trigger. Triggering takes two events. The view model's
 * onAuthenticate event reaches authenticate, which asks for the passcode when needed and reports
 * through onAuthenticated. Its onTrigger event reaches trigger, which runs remote.trigger and
 * shows the success or passes on the failure.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.BleRemoteViewModel;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The BLE gates: scans while shown, marks the gates in range, turns off those no longer seen,
 * lists them, and triggers one on its button (or by itself when auto trigger is on and the signal
 * reaches the gate's auto-trigger threshold), asking the passcode first when the remote requires it.
 * The first time it is shown without the Bluetooth permissions (BLUETOOTH_SCAN and BLUETOOTH_CONNECT
 * from API 31, with the location permission the scanner asks for), it asks for them and scans
 * once they are answered.
 */
public class BleRemoteFragment extends Fragment {
    private static final String TAG = "BleRemoteFragment";
    /** An auto-trigger remote is not triggered again by itself within this time. */
    private static final long AUTO_TRIGGER_INTERVAL_MS = 30000;
    /**
     * Scoped to this fragment and built by the factory in onCreate.
     */
    private BleRemoteViewModel mViewModel;
    /**
     * Scoped to the activity, so failures reach the screen that hosts this fragment.
     */
    private RemotesViewModel mParentViewModel;
    private BleRemoteAdapter mAdapter;
    private TextView tvScanState;
    private TextView tvNoBleRemotes;
    /**
     * Not final: a disposed CompositeDisposable disposes anything added to it at once, so
     * startScan replaces it after onPause has disposed it.
     */
    private CompositeDisposable mScanDisposable = new CompositeDisposable();
    /**
     * Lives as long as the fragment, so a trigger in flight survives onPause and is cancelled only
     * in onDestroy.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Last auto-trigger time per remote short name, in milliseconds from System.currentTimeMillis;
     * it is kept in memory only and starts empty for each fragment instance.
     */
    private final Map<String, Long> mAutoTriggered = new HashMap<>();
    /**
     * Set before the request is launched. The fragment is resumed again when the permission dialog
     * closes, and this flag keeps it from asking a second time; later resumes go straight to
     * startScan whatever was granted.
     */
    private boolean mPermissionsAsked;
    /**
     * Registered as a field initializer because an activity result launcher has to be registered
     * before the fragment is created. The callback ignores what was granted and scans only if
     * still resumed, so a scan never starts after onPause has run.
     */
    private final ActivityResultLauncher<String[]> mPermissions = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                if (isResumed()) startScan();
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom factory, because the view model takes the repository from
        // RemoteBleModule.getRepository() in its constructor, which the default factory can't
        // supply.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new BleRemoteViewModel(RemoteBleModule.getRepository());
            }
        }).get(BleRemoteViewModel.class);
        mParentViewModel = ViewModelProviders.of(requireActivity()).get(RemotesViewModel.class);
        // The observers follow the fragment's lifecycle, not the view's, so tvScanState may still
        // be null; the null check covers that.
        mViewModel.onScan().observe(this, event -> {
            if (event != null && !event.isHandled() && tvScanState != null) {
                // Both null and false read as not scanning.
                tvScanState.setText(Boolean.TRUE.equals(event.getEvent()) ? "Scanning for Remotes" : "Not Scanning");
            }
        });
        mViewModel.onAuthenticate().observe(this, this::authenticate);
        mViewModel.onTrigger().observe(this, this::trigger);
        // Failures raised in the view model aren't shown here; they go up to the screen.
        mViewModel.onException().observe(this, event -> {
            if (event != null && !event.isHandled()) {
                mParentViewModel.onException(event.getEvent());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_ble, container, false);
        tvScanState = view.findViewById(R.id.tvScanState);
        tvNoBleRemotes = view.findViewById(R.id.tvNoBleRemotes);
        RecyclerView rvRemotes = view.findViewById(R.id.rvRemotes);
        rvRemotes.setLayoutManager(new LinearLayoutManager(getContext()));
        // A manual tap passes the remote's current rssi and false; autoTrigger passes true
        // instead.
        mAdapter = new BleRemoteAdapter(remote -> mViewModel.onAuthenticate(remote, remote.getRssi(), false));
        rvRemotes.setAdapter(mAdapter);
        CompoundButton swHideOutOfRange = view.findViewById(R.id.swHideOutOfRange);
        // The view model applies the hiding, and refresh queries again so the switch takes effect
        // at once.
        swHideOutOfRange.setOnCheckedChangeListener((button, checked) -> {
            mViewModel.HideRemotes(checked);
            refresh();
        });
        // Fills the list before the first scan result arrives.
        refresh();
        return view;
    }

    /** Lists the remotes again (the query gives the state at the time of asking). */
    private void refresh() {
        // Guards calls that arrive before onCreateView has built the adapter.
        if (mAdapter == null) return;
        mAdapter.setData(mViewModel.QueryRemotes(""));
        tvNoBleRemotes.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        RxBleClient client = BleRepository.getClient(requireContext());
        // Asks once per fragment instance, and only when the scan or the connect permission is
        // missing; both recommended sets are merged into a single request.
        if (!mPermissionsAsked && !(client.isScanRuntimePermissionGranted() && client.isConnectRuntimePermissionGranted())) {
            mPermissionsAsked = true;
            mPermissions.launch(Stream.concat(Arrays.stream(client.getRecommendedScanRuntimePermissions()),
                    Arrays.stream(client.getRecommendedConnectRuntimePermissions())).toArray(String[]::new));
        } else {
            startScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    private void startScan() {
        // onPause leaves the composite disposed, so a fresh one is needed before anything can be
        // added.
        if (mScanDisposable.isDisposed()) {
            mScanDisposable = new CompositeDisposable();
        }
        // doOnSubscribe marks the scan as running before any result arrives. On error the flag is
        // cleared and the failure reported, and the scan stays stopped until the next startScan.
        mScanDisposable.add(mViewModel.Scan(requireContext())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mViewModel.onScan(true))
                .subscribe(this::onScanResult, throwable -> {
                    Log.d(TAG, "Scan Failed: " + throwable);
                    mViewModel.onScan(false);
                    mViewModel.onException(throwable);
                }));
        // Remotes not seen for a while are turned off; checked every second.
        mScanDisposable.add(Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle(tick -> mViewModel.DisableRemotes())
                .subscribe(active -> refresh(), mViewModel::onException));
    }

    private void stopScan() {
        // This one dispose ends both the scan and the sweep.
        mScanDisposable.dispose();
        mViewModel.onScan(false);
    }

    private void onScanResult(ScanResult scanResult) {
        // The advertised name comes first and the device's own name is the fallback; both may be
        // null.
        String name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = scanResult.getBleDevice().getName();
        }
        String address = scanResult.getBleDevice().getMacAddress();
        int rssi = scanResult.getRssi();
        // An unchanging copy of name for the lambda below, since name may be reassigned above.
        String device = name;
        // Not kept: each update ends at once, and many arrive while scanning.
        mViewModel.EnableRemote(name, address, rssi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(active -> {
                    refresh();
                    // Auto-trigger is checked only after the enable succeeds, using this scan
                    // result's rssi.
                    autoTrigger(device, address, rssi);
                }, mViewModel::onException);
    }

    private void autoTrigger(String device, String address, int rssi) {
        // The global auto-trigger switch turns the whole check off.
        if (!AppData.getInstance().getAutoTriggerSwitch()) return;
        long now = System.currentTimeMillis();
        // One device may match several remotes; each is checked on its own.
        for (AccessContracts remote : mViewModel.getRemote(device, address)) {
            // rssi is in dBm, negative, and higher means stronger. With a threshold of -70, a
            // reading of -65 passes and -80 is skipped.
            if (!remote.isAutoTriggerable() || rssi < remote.getAutoTriggerThreshold()) continue;
            Long last = mAutoTriggered.get(remote.getShortName());
            // A remote triggered at t=0 is skipped for a result at t=20000 (20000 < 30000) and
            // triggered again at t=31000. Remotes that share a short name share this wait.
            if (last != null && now - last < AUTO_TRIGGER_INTERVAL_MS) continue;
            // The time is recorded before authentication, so a refused passcode still starts the
            // 30-second wait.
            mAutoTriggered.put(remote.getShortName(), now);
            mViewModel.onAuthenticate(remote, rssi, true);
        }
    }

    private void authenticate(Event<Remote> event) {
        // LiveData hands its last value to an observer that registers again, for example after the
        // fragment is recreated; handled events are skipped.
        if (event == null || event.isHandled()) return;
        Remote remote = event.getEvent();
        if (remote.isAuthenticationRequired()) {
            AuthHelper.launchAuthenticationProcess(this, new AuthHelper.AuthenticationCallbacks() {
                @Override
                public void onAuthenticationComplete(boolean isPasscodeCorrect) {
                    // The passcode outcome is reported as it is, so false covers a wrong passcode.
                    mViewModel.onAuthenticated(isPasscodeCorrect);
                }

                @Override
                public void onAuthenticationError(Exception exception) {
                    // An error counts as not authenticated and is also shown on the screen.
                    mViewModel.onAuthenticated(false);
                    mParentViewModel.onException(exception);
                }
            });
        } else {
            // When no passcode is needed, the remote is reported authenticated at once.
            mViewModel.onAuthenticated(true);
        }
    }

    private void trigger(Event<Remote> event) {
        if (event == null || event.isHandled()) return;
        Remote remote = event.getEvent();
        // The application context keeps the trigger, which runs on the io scheduler, from holding
        // on to the activity.
        mDisposable.add(remote.trigger(requireContext().getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getResult() == RemoteTriggerResult.Result.RESULT_OK) {
                        // The success snackbar is anchored to the parent fragment's root view when
                        // there is one, otherwise to this fragment's view; no snackbar is shown
                        // when neither exists.
                        View anchor = getParentFragment() != null && getParentFragment().getView() != null
                                ? getParentFragment().getView().findViewById(R.id.root) : getView();
                        if (anchor != null) {
                            SnackbarHelper.showSuccessSnackbar(anchor, result.getMessage());
                        }
                    } else {
                        // A non-OK result brings its exception to the screen, and so does an Rx
                        // error through the second callback.
                        mParentViewModel.onException(result.getException());
                    }
                }, mParentViewModel::onException));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels triggers still in flight; the scan composite was already disposed in onPause.
        mDisposable.dispose();
    }
}
