/*
 * Runs the shared life of a scan screen. onCreate gets the hardware scanner and may ask for
 * location, and onResume and onPause switch NFC foreground dispatch. Every hardware read, NFC tag
 * or camera result passes the identity-lock check before reaching BarcodeProcessGeneric or
 * onTagScanned, which subclasses override. Picker answers are upserted into Realm in
 * onActivityResult and handed to the selecting control. commitWorkItem and cancelWorkItem both
 * replace OpenItemData.currentWorkItem with a fresh one for the same list item. Once
 * startCountdownTimer has run, each scan or change restarts the idle timer, whose expiry cancels a
 * work item holding data.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.openitemsdk.GenericSelectionActivity;
import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemSelectionControl;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessEventContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.helpers.scanners.ScannerBase;
import com.galvanix.openitemsdk.helpers.scanners.ScannerBaseEventArgs;
import com.galvanix.openitemsdk.helpers.scanners.ScannerEventListener;
import com.galvanix.openitemsdk.helpers.tags.DataTag;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitem_facial_sdk.OpenItemFacialSDK;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.reactivex.rxjava3.core.Completable;

/**
 * Base of the work item scan screens: scans (hardware reader, camera, NFC / RFID tags), the list
 * pickers, sounds, the face check, the idle countdown, reachability and the commit of the current
 * work item (OpenItemData.currentWorkItem) to the server. The subclass may set its content view
 * before calling onCreate.
 */
public abstract class ScanBaseActivity extends AppCompatActivity implements IAsyncActivity,
        ScannerEventListener.BarcodeScannedListener {
    /**
     * Picker request codes for onActivityResult. They must differ from lastScanRequestCode, which
     * is checked first, or a picker answer would be read as a camera scan.
     */
    public static final int REQUEST_SELECT_CUSTOMER = 15010;
    public static final int REQUEST_SELECT_ACCESS_EVENT = 15011;
    /**
     * onActivityResult here passes this code over, so handling the face-check answer is left to an
     * override.
     */
    public static final int REQUEST_FACIAL_VERIFICATION = 2002;
    private static final int REQUEST_LOCATION = 15020;
    /**
     * 30 seconds, passed as the timeout of the commit POST.
     */
    private static final int COMMIT_TIMEOUT_MS = 30000;

    /**
     * Called once per commit on the UI thread. data is the JSON answer on success and an error
     * message otherwise.
     */
    public interface CommitCallback {
        void onCommitted(boolean success, Object data);
    }

    protected String TAG = "ScanBaseActivity";
    /**
     * Refers to this activity from inside lambdas and anonymous classes.
     */
    protected final ScanBaseActivity _activity = this;
    /**
     * True between onResume and onPause.
     */
    protected boolean activityActive;
    /**
     * A subclass may change it before scanWithCamera; the same value is then matched in
     * onActivityResult.
     */
    protected int lastScanRequestCode = IntentIntegrator.REQUEST_CODE;
    /**
     * A follow-up that validate requires to be processed before a commit; null means there is
     * none.
     */
    protected ChildWorkItem currentChild;
    protected WorkItemViewModel mViewModel;
    private ScannerBase hardwareScanner;
    /**
     * The control that opened the last picker. Its result is written back to it, and while it is
     * null onActivityResult ignores picker answers.
     */
    private OpenItemSelectionControl selectingControl;
    /**
     * Stays null until startCountdownTimer first creates a timer. restartCountdown does nothing
     * while it is null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set once by startMonitoringReachability and unregistered in onDestroy.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this activity through ViewModelProvider, so it survives configuration changes.
        mViewModel = new ViewModelProvider(this).get(WorkItemViewModel.class);
        // dispatchTag is handed over as the tag callback, so hardware tag reads get the same
        // identity-lock check as NFC intents.
        hardwareScanner = ScanHelper.getHardwareScanner(this, this, this, false, ScannerBase.RFIDType.UHF,
                ScannerBase.NfcType.READER, this::dispatchTag, true, null);
        // Asked only when the subclass needs location. The answer (REQUEST_LOCATION) is not
        // handled here, and without the permission lastLocation returns null.
        if (isLocationRequired() && !hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        // Null on devices without NFC, where both NFC steps are skipped.
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if (nfc != null) {
            if (!nfc.isEnabled()) {
                onNfcDisabled();
            } else {
                // The pending intent targets this same class with SINGLE_TOP, so a tag reaches the
                // running screen through onNewIntent instead of starting a new instance.
                // FLAG_MUTABLE lets the system add the tag extras.
                PendingIntent pending = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
                // Null filters and tech lists send every tag to this activity while it is in
                // front.
                nfc.enableForegroundDispatch(this, pending, null, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        // Foreground dispatch may only be active while the activity is resumed, so it is turned
        // off here in onPause.
        if (nfc != null && nfc.isEnabled()) {
            nfc.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only NFC intents carry a tag; other new intents are ignored here.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            StringBuilder hex = new StringBuilder();
            // The id bytes become upper-case hex, two digits each, so bytes 0x04, 0xA1 give
            // "04A1".
            for (byte b : tag.getId()) hex.append(String.format("%02X", b));
            dispatchTag(new DataTag(hex.toString(), "NFC"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the hardware reader, the timer and the network callback so none of them outlive
        // the activity.
        if (hardwareScanner != null) hardwareScanner.close();
        if (countDownTimer != null) countDownTimer.cancel();
        if (networkCallback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        }
    }

    @Override
    public void showProgress(String message) {
        // Progress is shown as the action bar subtitle; a screen without an action bar shows
        // nothing.
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(message);
    }

    @Override
    public void hideProgress() {
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(null);
    }

    // ---- scans ----

    @Override
    public void onBarcodeEvent(ScannerBaseEventArgs args) {
        // Reader callbacks arrive on the main thread because ScannerBase posts them there, so
        // subclasses may touch views here.
        if (!isPersonIdentityLockedWithAlert()) {
            BarcodeProcessGeneric(args.RawData, args.BarcodeData);
        }
    }

    private void dispatchTag(DataTag tag) {
        if (!isPersonIdentityLockedWithAlert()) {
            onTagScanned(tag);
        }
    }

    /** A scan to process; every scan restarts the countdown. */
    protected void BarcodeProcessGeneric(byte[] rawdata, String barcode) {
        // Overrides should call super so the scan is logged and the countdown restarted.
        Crashlytics.getInstance().log(Log.DEBUG, TAG, "BarcodeProcessGeneric: " + barcode);
        restartCountdown();
    }

    public void onTagScanned(DataTag tag) {
        // Both NFC and hardware tags land here after dispatchTag; the base only restarts the
        // countdown.
        restartCountdown();
    }

    public void onNfcDisabled() {
        // Called from onResume each time the screen returns while NFC is off. Foreground dispatch
        // stays off in that case.
        Crashlytics.getInstance().log(Log.INFO, TAG, "NFC is disabled");
    }

    /** A screen whose captured identity may not be replaced by a new scan says so and returns true. */
    protected boolean isPersonIdentityLockedWithAlert() {
        // The default lets every scan through. An override that returns true blocks hardware
        // scans, tags and camera results alike.
        return false;
    }

    public void scanWithCamera() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // The camera result comes back to onActivityResult with this code. The scanner's own beep
        // is turned off.
        integrator.setRequestCode(lastScanRequestCode);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    // ---- pickers ----

    public void selectCustomer(OpenItemSelectionControl control) {
        // Remembered for onActivityResult, which writes the picked customer back into it.
        selectingControl = control;
        // Appended as-is after method=list, so it must start with "&"; null adds nothing.
        String filter = OpenItemData.getInstance().currentWorkItem.workItemListItem.customerDataCacheUrlFilter();
        // GenericSelectionActivity gets the list URL and the fields to show, here CustomerName and
        // CustomerID.
        startActivityForResult(new Intent(this, GenericSelectionActivity.class)
                .putExtra(GenericSelectionActivity.PROPERTY_KEY_URL, OpenItemData.getInstance().getBaseUrl()
                        + "/data/customers.ashx?jsonarray=true&method=list" + (filter == null ? "" : filter))
                .putExtra(GenericSelectionActivity.PROPERTY_KEY_DISPLAY, "CustomerName,CustomerID"), REQUEST_SELECT_CUSTOMER);
    }

    public void selectAccessEvent(OpenItemSelectionControl control) {
        selectingControl = control;
        Intent intent = new Intent(this, GenericSelectionActivity.class)
                .putExtra(GenericSelectionActivity.PROPERTY_KEY_URL, OpenItemData.getInstance().getBaseUrl()
                        + "/data/AccessEvents.ashx?jsonarray=true&method=list")
                .putExtra(GenericSelectionActivity.PROPERTY_KEY_DISPLAY, "UserName,EventName");
        // The hook runs before the picker starts, so extras it adds reach the picker.
        addtionalExtraForAccessEvent(intent, control);
        startActivityForResult(intent, REQUEST_SELECT_ACCESS_EVENT);
    }

    /** Adds extras (such as GenericSelectionActivity.PROPERTY_KEY_FILTER) to the access-event picker. */
    protected void addtionalExtraForAccessEvent(Intent intent, OpenItemSelectionControl input) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == lastScanRequestCode) {
                IntentResult scan = IntentIntegrator.parseActivityResult(resultCode, data);
                // A cancelled scan has null contents and is dropped, and a locked identity drops
                // it as well.
                if (scan != null && scan.getContents() != null && !isPersonIdentityLockedWithAlert()) {
                    // Falls back to the UTF-8 bytes of the text when the scan gives no raw bytes,
                    // so BarcodeProcessGeneric always gets raw data.
                    byte[] raw = scan.getRawBytes() != null ? scan.getRawBytes() : scan.getContents().getBytes(StandardCharsets.UTF_8);
                    BarcodeProcessGeneric(raw, scan.getContents());
                }
            } else if ((requestCode == REQUEST_SELECT_CUSTOMER || requestCode == REQUEST_SELECT_ACCESS_EVENT)
                    && resultCode == RESULT_OK && data != null && selectingControl != null) {
                // The picked server row is kept in the local database like the synced ones.
                JSONObject row = new JSONObject(data.getStringExtra(GenericSelectionActivity.PROPERTY_KEY_RESULT));
                IDisplayItem item;
                try (Realm realm = Realm.getDefaultInstance()) {
                    if (requestCode == REQUEST_SELECT_CUSTOMER) {
                        // createOrUpdate works by the model's primary key, so picking an already
                        // synced customer replaces it instead of adding a copy.
                        realm.executeTransaction(r -> r.createOrUpdateAllFromJson(CustomerContract.class, new JSONArray().put(row)));
                        // Copied out of Realm so the object stays usable after this Realm closes
                        // at the end of the block.
                        CustomerContract customer = realm.copyFromRealm(realm.where(CustomerContract.class)
                                .equalTo("CustomerID", row.optString("CustomerID")).findFirst());
                        OpenItemData.getInstance().currentWorkItem.Customer = customer;
                        // Also stored under the control's name in the work item's additional data.
                        OpenItemData.getInstance().currentWorkItem.appendAdditionalData(selectingControl.name, customer);
                        selectingControl.setDisplayItem(customer);
                        item = customer;
                    } else {
                        realm.executeTransaction(r -> r.createOrUpdateAllFromJson(AccessEventContract.class, new JSONArray().put(row)));
                        // The screen shows the picked event itself: it compares it with the one shown.
                        item = realm.copyFromRealm(realm.where(AccessEventContract.class)
                                .equalTo("AccessEventGuid", row.optString("AccessEventGuid")).findFirst());
                    }
                }
                // Marks the change, which restarts the countdown, before the control hears of the
                // new value.
                setDataChanged();
                selectingControl.notifyValueChanged(item, true);
            }
        } catch (Exception ex) {
            // Any failure, such as a malformed result row, is logged and recorded without being
            // rethrown.
            Crashlytics.getInstance().log(Log.ERROR, TAG, "onActivityResult " + requestCode + ": " + ex.getMessage());
            Crashlytics.getInstance().recordException(ex);
        }
    }

    // ---- work item ----

    public void setDataChanged() {
        // Subclasses may override. The base only treats a change as activity for the idle
        // countdown.
        restartCountdown();
    }

    /** Clears the screen for the next scan. */
    protected void resetActivity() {
        restartCountdown();
    }

    protected boolean validate() {
        // No work item means nothing to commit; no message is shown.
        if (OpenItemData.getInstance().currentWorkItem == null) {
            return false;
        }
        // A follow-up that was started but not processed blocks the commit with an alert and the
        // required sound.
        if (currentChild != null && !currentChild.hasBeenProcessed) {
            DialogHelper.showAlertDialog(this, "Validation", "Please complete the follow-up first.");
            playRequired();
            return false;
        }
        return true;
    }

    public void doAutoCommit() {
        // Commits only when the list item asks for auto-commit and validate passes.
        if (OpenItemData.getInstance().currentWorkItem.workItemListItem.autoCommit() && validate()) {
            commitWorkItem();
        }
    }

    /** Commits the current work item; on success the screen is reset for the next one. */
    protected void commitWorkItem() {
        commitWorkItem((success, data) -> {
            if (success) {
                // On success the screen is reset; commitWorkItem(callback) has already put a new
                // work item in place.
                resetActivity();
            } else {
                DialogHelper.showAlertDialog(_activity, "Error", "Data could not be submitted.");
            }
        });
    }

    /**
     * Posts the current work item to {BaseUrl}/WorkItems/Commit. On success a new work item with the
     * same list item replaces it. The callback runs on the UI thread; data is the server's answer
     * or the error message.
     */
    public void commitWorkItem(CommitCallback callback) {
        // Captured before the request so the answer can tell whether the current item was replaced
        // in the meantime.
        final WorkItem item = OpenItemData.getInstance().currentWorkItem;
        Map<String, Object> params = item.toParameters();
        if (isLocationRequired()) {
            // Coordinates are added only with the permission and a last known fix; otherwise the
            // commit is sent without them.
            Location location = lastLocation();
            if (location != null) {
                params.put("Latitude", location.getLatitude());
                params.put("Longitude", location.getLongitude());
            }
        }
        // The answer is moved to the main thread, so the callback may touch views.
        HttpClientHelper.volleyPOSTWithObservable(APIHelper.getBaseUrlWithPathString("/WorkItems/Commit"), params, COMMIT_TIMEOUT_MS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Success needs both no transport error and return code 200. Anything else
                    // passes the message to the callback.
                    boolean success = result.Error == null && result.getReturnCode() == 200;
                    // The identity check keeps a work item started during the request, for example
                    // by cancelWorkItem, from being replaced by a fresh one.
                    if (success && OpenItemData.getInstance().currentWorkItem == item) {
                        OpenItemData.getInstance().currentWorkItem = new WorkItem(item.workItemListItem);
                    }
                    callback.onCommitted(success, success ? result.JSONObjectResult : result.getMessage());
                }, error -> {
                    // Errors from the observable itself land here. They are logged and reported as
                    // a failure with their message.
                    Crashlytics.getInstance().log(Log.ERROR, TAG, "commitWorkItem: " + error.getMessage());
                    callback.onCommitted(false, error.getMessage());
                });
    }

    /** Drops the current work item (kept only as cancelled) and starts a new one. */
    public void cancelWorkItem(boolean playSound) {
        // With no work item there is nothing to cancel, so no sound plays and the screen is not
        // reset.
        WorkItem item = OpenItemData.getInstance().currentWorkItem;
        if (item == null) {
            return;
        }
        // The old object is only flagged. It stops being current right after, so the flag matters
        // only to code still holding it.
        item.isCancelled = true;
        if (playSound) {
            playWarning();
        }
        // The fresh work item keeps the same list item, so countdown and auto-commit settings
        // carry over.
        OpenItemData.getInstance().currentWorkItem = new WorkItem(item.workItemListItem);
        resetActivity();
    }

    /**
     * Subclasses return true to ask for location permission in onCreate and to add coordinates to
     * each commit.
     */
    public boolean isLocationRequired() {
        return false;
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private Location lastLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        try {
            LocationManager lm = getSystemService(LocationManager.class);
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Tries the GPS fix first, then the network fix. Both may be null, which gives no
            // coordinates.
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {
            return null;
        }
    }

    // ---- face check ----

    /** Starts the face check of the shown person, where the screen does one. */
    protected void performFacialVerification() {
    }

    /** Opens the face check on the photo; its answer comes to onActivityResult (request 2002). */
    public Completable performFacialVerification(String imagePath) {
        // Fails at once with FileNotFoundException when there is no path, before any screen is
        // opened.
        if (StringHelper.isNullOrEmpty(imagePath)) {
            return Completable.error(new FileNotFoundException("No photo to verify"));
        }
        // Deferred: the face-check screen starts only when the Completable is subscribed.
        // Completion means it was started, not that the face matched.
        return Completable.fromAction(() -> startActivityForResult(
                OpenItemFacialSDK.createVerifyIntent(this, imagePath), REQUEST_FACIAL_VERIFICATION));
    }

    public void onFacialVerificationResult(OpenItemFacialSDK.ActivityResult result) {
        // The verdict is stored on the work item whatever it is. The photo path is stored only
        // when the SDK gives one.
        OpenItemData.getInstance().currentWorkItem.appendAdditionalData("facialVerified", result.isVerified());
        if (result.getFacialPath() != null) {
            // Passes the verdict as RESULT_OK or RESULT_CANCELED with no intent, in the shape of
            // an activity result.
            onFacialResultWithFacialPath(REQUEST_FACIAL_VERIFICATION, result.isVerified() ? RESULT_OK : RESULT_CANCELED,
                    null, result.getFacialPath());
        }
    }

    protected void onFacialResultWithFacialPath(int requestCode, int resultCode, Intent data, String facialPath) {
        // Overrides should call super to keep the path on the work item.
        OpenItemData.getInstance().currentWorkItem.appendAdditionalData("facialPath", facialPath);
    }

    protected void onFacialVerificationFailure(Throwable t) {
        // Only logged; the work item is left unchanged.
        Crashlytics.getInstance().log(Log.WARN, TAG, "Facial verification failed: " + t.getMessage());
    }

    // ---- sounds ----

    public void playWarning() { play(R.raw.warning); }

    public void playExpired() { play(R.raw.expired); }

    public void playValidBeep() { play(R.raw.valid_beep); }

    public void playBlocked() { play(R.raw.blocked); }

    public void playAlarm() { play(R.raw.alarm); }

    public void playRequired() { play(R.raw.required); }

    /**
     * Each sound gets its own player, released when it finishes, so sounds may overlap. create
     * returns null when the resource cannot be played, and that case is skipped.
     */
    private void play(int sound) {
        try {
            MediaPlayer player = MediaPlayer.create(this, sound);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (Exception ex) {
            // A sound failure is logged and never stops the scan flow.
            Crashlytics.getInstance().log(Log.WARN, TAG, "play: " + ex.getMessage());
        }
    }

    // ---- countdown and reachability ----

    /** Cancels a work item with data after the list item's idle seconds without a scan (0 = never). */
    public void startCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The seconds come from the current work item's list item; with no work item there is no
        // timer.
        int seconds = OpenItemData.getInstance().currentWorkItem != null
                ? OpenItemData.getInstance().currentWorkItem.workItemListItem.countdownSeconds() : 0;
        // Zero or less stops here. Any earlier timer is left cancelled but still set, so
        // restartCountdown keeps calling back in.
        if (seconds <= 0) {
            return;
        }
        // Ticks once per second and does nothing on each tick; 60 seconds gives a 60000 ms timer.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                WorkItem item = OpenItemData.getInstance().currentWorkItem;
                // A work item with no additional data is left alone. One with data is cancelled
                // with the warning sound.
                if (item != null && !item.additionalData.isEmpty()) {
                    cancelWorkItem(true);
                }
            }
        }.start();
    }

    private void restartCountdown() {
        // Restarts only a countdown that startCountdownTimer has begun, so screens that never
        // start one are unaffected.
        if (countDownTimer != null) {
            startCountdownTimer();
        }
    }

    /** Tells the guard when the network goes away. */
    public void startMonitoringReachability() {
        // A second call keeps the first callback instead of registering twice.
        if (networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                // onLost is not called on the main thread, so the dialog is posted to the UI
                // thread.
                runOnUiThread(() -> DialogHelper.showInternetDisconnected(ScanBaseActivity.this));
            }
        };
        // Watches the default network only. Its loss is reported, but its return is not.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
    }
}
