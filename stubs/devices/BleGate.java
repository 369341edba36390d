/*
 * Stand-in for a BLE gate device (the gate controller the remotes open). It advertises a name
 * from an address at a signal strength, offers the trigger service, and answers a write to its
 * trigger characteristic: the trigger is kept and acknowledged. Only framework types: whatever
 * radio hosts the app (here Robolectric's Bluetooth shadows) hands these to the app.
 */
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleGate {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID TRIGGER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String address;
    private volatile int rssi;
    private final List<String> triggers = Collections.synchronizedList(new ArrayList<>());

    public BleGate(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** One advertisement as a scanner reports it: flags, the complete local name, the service. */
    public ScanResult advertisement() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(2);
        data.write(0x01);
        data.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        data.write(nameBytes.length + 1);
        data.write(0x09);
        data.write(nameBytes, 0, nameBytes.length);
        data.write(3);
        data.write(0x03);
        data.write(0xe0);
        data.write(0xff);
        ScanRecord record;
        try {
            // ScanRecord has no public constructor: the platform's own parser builds it.
            record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) data.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new ScanResult(getDevice(), record, rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** The gate's GATT service: one writable trigger characteristic. */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TRIGGER,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /**
     * The gate's side of a connection: writes to the trigger characteristic are kept as triggers
     * (the written text) and acknowledged to the app's callback; everything else passes through.
     */
    public BluetoothGattCallback answer(BluetoothGattCallback app) {
        // Only these four callbacks reach the app. Reads, notifications and descriptor writes fall
        // to BluetoothGattCallback's empty defaults, whereas a real connection would deliver them
        // to the app's callback.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                boolean trigger = TRIGGER.equals(characteristic.getUuid());
                if (trigger) {
                    triggers.add(new String(characteristic.getValue(), StandardCharsets.UTF_8));
                }
                app.onCharacteristicWrite(gatt, characteristic, trigger ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                app.onMtuChanged(gatt, mtu, status);
            }
        };
    }

    /** What was written to the trigger characteristic, oldest first. */
    public List<String> getTriggers() {
        return new ArrayList<>(triggers);
    }
}
