/*
 * Tests BLE remotes end to end. Test gates advertise through Robolectric's LE scanner shadow and
 * answer GATT connections, while the test backend supplies access contracts through the start
 * sync. Setup seeds extra contracts, clears the local Realm copy, opens Remotes once the launch
 * screen has settled, and grants the Bluetooth permissions so scanning begins. Tests then
 * advertise gates, read rows and stored contracts, trigger through the row button and the passcode
 * screen, and check what the gate or server recorded. Realm contracts are cleared again after each
 * test.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.remote.RemotesActivity;
import com.galvanix.accesscontrol.modules.remote.Screens;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.openitemsdk.helpers.PasscodeActivity;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;
import devices.BleGate;
import io.realm.Realm;

/** Robolectric's Bluetooth shadows carry the gate stand-ins' advertisements and GATT to the app. */
@RunWith(RobolectricTestRunner.class)
public class BleRemotesTest {
    private BackendServer server;
    /**
     * Each gate has a short name matching a contract's ShortName, a device address and the RSSI it
     * advertises. The RSSI can be changed later with setRssi.
     */
    private final BleGate mainGate = new BleGate("GATE-MAIN", "AA:BB:CC:DD:EE:01", -60);
    private final BleGate sideGate = new BleGate("GATE-SIDE", "AA:BB:CC:DD:EE:02", -80);
    private ActivityController<RemotesActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Shows access contracts, requires the passcode for scan triggers and stores the passcode
        // that enterPasscode must match.
        TestBackend.settings().edit().putBoolean("MobileAppRemoteAccessContractsVisible", true)
                .putBoolean("RemoteScanPasscodeMandatory", true).putString("Passcode", "1234").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // One BLE client a process; each test has a new Bluetooth stack.
        Field client = BleRepository.class.getDeclaredField("sClient");
        client.setAccessible(true);
        // Clears the shared static client so none carries over from an earlier test.
        client.set(null, null);
        // The seed's main gate, and these, reach the phone through the start sync.
        String common = ",SignalThreshold:-70,AutoTriggerThreshold:-50}";
        JSONArray gates = server.table("AccessContracts");
        // Adds a BLE-only side gate that may auto-trigger, a hidden BLE gate and a visible Manual
        // contract. Together with the seed's main gate, the list later holds two rows, so neither
        // the hidden nor the Manual contract is listed.
        gates.put(new JSONObject("{CheckpointGuid:'gate-side-0002',CheckpointName:'Side Gate',CheckpointType:'BLEOnly',ShortName:'GATE-SIDE',Visible:true,AutoTriggerable:true" + common))
                .put(new JSONObject("{CheckpointGuid:'old',CheckpointName:'Old Gate',CheckpointType:'BLE',ShortName:'OLD',Visible:false" + common))
                .put(new JSONObject("{CheckpointGuid:'desk',CheckpointName:'Desk',CheckpointType:'Manual',ShortName:'DESK',Visible:true" + common));
        // Removes contracts left in Realm so that only the coming sync fills it.
        clear();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Opening Remotes only after the launch progress view is gone gives the start sync its
        // chance to store the contracts the list is counted against.
        assertTrue(Wait.until(() -> launch.findViewById(R.id.launch_progress).getVisibility() == View.GONE));
        launch.getWindow().getDecorView().findViewWithTag("Remotes").performClick();
        controller = Robolectric.buildActivity(RemotesActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        list = controller.get().findViewById(R.id.rvRemotes);

        // A new install: the screen asks for the Bluetooth permissions, and scans once they are given.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)));
        // No scan has started while permissions are still pending.
        assertTrue(scanner().getScanCallbacks().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is zero-filled, and zero is PERMISSION_GRANTED, so this reports every
        // requested permission as granted. The wait then checks that a scan callback is
        // registered.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(Wait.until(() -> !scanner().getScanCallbacks().isEmpty()));
    }

    @After
    public void tearDown() {
        // Runs the screen through its full teardown lifecycle before the server stops.
        controller.pause().stop().destroy();
        server.stop();
        clear();
    }

    private static void clear() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(AccessContracts.class));
        }
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /**
     * Hands the gate's advertisement to every registered scan callback as an all-matches result.
     */
    private static void advertise(BleGate gate) {
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, gate.advertisement());
        }
    }

    /** The gate accepts the app's connection; with answer false the connection fails (GATT error 133). */
    private static void connectable(BleGate gate, boolean answer) {
        // Runs when the app connects to the gate's device. It exposes the gate's service and
        // replaces the app's GATT callback with the gate's wrapping one. It then either reports a
        // connection or calls back a disconnect with status 133.
        shadowOf(gate.getDevice()).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(gate.service());
            g.setGattCallback(gate.answer(g.getGattCallback()));
            if (answer) g.notifyConnection(gate.getAddress());
            else g.getGattCallback().onConnectionStateChange(gatt, 133, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    /**
     * Returns a detached copy so the contract can still be read after the Realm instance closes.
     */
    private static AccessContracts stored(String shortName) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(realm.where(AccessContracts.class).equalTo("ShortName", shortName).findFirst());
        }
    }

    /** As if the gate had last been seen this long ago. */
    private static void seenAgo(String guid, long ms) {
        // Moves the contract's last-seen time back by the given milliseconds. Realm requires the
        // write to run inside a transaction.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.where(AccessContracts.class).equalTo("CheckpointGuid", guid).findFirst()
                    .setLastSeen(System.currentTimeMillis() - ms));
        }
    }

    /**
     * Measures the list and lays it out in a 1000×2000 box so the RecyclerView binds child rows.
     * It then returns the row whose name text matches exactly, or null when no bound row matches.
     */
    private View row(String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.contentEquals(((TextView) child.findViewById(R.id.tvRemoteName)).getText())) return child;
        }
        return null;
    }

    /**
     * Waits for the screen to start the passcode activity, builds that activity from its intent,
     * types the code and taps OK.
     */
    private void enterPasscode(String passcode) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(Wait.until(() -> (started[0] = shadowOf(controller.get()).getNextStartedActivityForResult()) != null));
        PasscodeActivity screen = Robolectric.buildActivity(PasscodeActivity.class, started[0].intent).setup().get();
        ((EditText) screen.findViewById(com.galvanix.openitemsdk.R.id.etPasscode)).setText(passcode);
        screen.findViewById(com.galvanix.openitemsdk.R.id.btnPasscodeOk).performClick();
    }

    private boolean shows(String text) {
        return Screens.shows(controller.get().findViewById(R.id.root), text);
    }

    @Test
    public void gateInRangeOpensAfterPasscode() {
        // Two rows: the seed's main gate and the side gate.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Screens.shows(controller.get().findViewById(R.id.tvScanState), "Scanning for Remotes"));
        advertise(mainGate);
        advertise(sideGate);
        // Each row pairs the advertised RSSI with a threshold. After this the main gate at -60 is
        // stored active and the side gate at -80 is not.
        assertTrue(Wait.until(() -> Screens.shows(row("Main Gate"), "-60/-70") && Screens.shows(row("Side Gate"), "-80/-50")));
        assertTrue(stored("GATE-MAIN").isActive() && !stored("GATE-SIDE").isActive());

        connectable(mainGate, true);
        // Because the passcode is mandatory, the tap opens the passcode screen before anything is
        // sent.
        row("Main Gate").findViewById(R.id.btnTriggerRemote).performClick();
        enterPasscode("1234");
        assertTrue(Wait.until(() -> shows("Main Gate Triggered")));
        // The gate records the member number carried by each trigger it receives.
        assertEquals(List.of("M1001"), mainGate.getTriggers());
    }

    @Test
    public void unseenGatesTurnOffAutoTriggerAndFailOver() throws Exception {
        // Both values are above -70 (-65 and -60), so both gates become active.
        mainGate.setRssi(-65);
        sideGate.setRssi(-60);
        advertise(mainGate);
        advertise(sideGate);
        assertTrue(Wait.until(() -> stored("GATE-MAIN").isActive() && stored("GATE-SIDE").isActive()));

        // Not seen for more than five seconds: off, and hidden when asked; seen 2 s ago: on.
        seenAgo("gate-main-0001", 6000);
        seenAgo("gate-side-0002", 2000);
        // Only the main gate's timestamp is older than five seconds, so only it turns inactive.
        assertTrue(Wait.until(() -> !stored("GATE-MAIN").isActive()));
        assertTrue(stored("GATE-SIDE").isActive());
        CompoundButton hide = controller.get().findViewById(R.id.swHideOutOfRange);
        // Hiding out-of-range gates drops the inactive main gate, leaving one row.
        hide.setChecked(true);
        assertEquals(1, list.getAdapter().getItemCount());
        hide.setChecked(false);

        // BLE connection refused: the BLE gate with fail-over is opened by the server.
        mainGate.setRssi(-65);
        advertise(mainGate);
        assertTrue(Wait.until(() -> stored("GATE-MAIN").isActive()));
        // The connection is refused and the passcode is no longer required, so the tap goes
        // straight to a BLE attempt that fails. The trigger then reaches the server, which logs
        // the main gate's guid.
        connectable(mainGate, false);
        TestBackend.settings().edit().putBoolean("RemoteScanPasscodeMandatory", false).commit();
        row("Main Gate").findViewById(R.id.btnTriggerRemote).performClick();
        assertTrue(Wait.until(() -> shows("Main Gate opened online")));
        assertEquals("gate-main-0001", server.table("RemoteTriggers").getJSONObject(0).getString("RemoteID"));

        // A wrong passcode for an auto trigger turns auto trigger off.
        TestBackend.settings().edit().putBoolean("RemoteScanPasscodeMandatory", true)
                .putBoolean("PerformRemoteAuth", true).putBoolean("AutoTriggerSwitch", true).commit();
        connectable(sideGate, true);
        // -45 is above the -50 auto-trigger threshold, so this advertisement qualifies.
        sideGate.setRssi(-45);
        Thread.sleep(1600);
        advertise(sideGate);
        // The wrong code must leave AutoTriggerSwitch false and the gate with no trigger recorded.
        enterPasscode("9999");
        assertTrue(Wait.until(() -> !TestBackend.settings().getBoolean("AutoTriggerSwitch", true)));
        assertTrue(sideGate.getTriggers().isEmpty());

        // Pausing the screen ends scanning, which the status text then reports.
        controller.pause();
        assertTrue(Wait.until(() -> Screens.shows(controller.get().findViewById(R.id.tvScanState), "Not Scanning")));
    }
}
