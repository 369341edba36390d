/*
 * Stores each gate the member may open as a Realm record keyed by CheckpointGuid. The server
 * fields (name, type, thresholds, auto-trigger flag, edit date) describe the gate, while Address,
 * Description, Rssi, Active and LastSeen are overwritten by scanning through the setters. The type
 * helpers classify the gate from CheckpointType.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A gate (checkpoint) the member may open as a remote. Bluetooth gates have a CheckpointType in
 * BT_CHECKPOINT_TYPES: "BLE" gates are triggered over Bluetooth with the server as fail-over,
 * "BLEOnly" gates over Bluetooth only, "BLEOnline" gates are only seen over Bluetooth and triggered
 * online. While scanning, Rssi/Description/Address/Active/LastSeen hold the last sighting.
 */
public class AccessContracts extends RealmObject {
    /**
     * A fixed-size list from Arrays.asList: entries can be replaced but not added or removed.
     */
    public static final List<String> BT_CHECKPOINT_TYPES = Arrays.asList("BLE", "BLEOnly", "BLEOnline");

    /**
     * The primary key allows at most one stored record per CheckpointGuid.
     */
    @PrimaryKey
    private String CheckpointGuid;
    private String CheckpointName;
    private String CheckpointType;
    private String ShortName;
    private String Address;
    private String Description;
    private boolean Visible;
    private boolean Active;
    /**
     * The time of the last sighting; its unit is whatever the caller of setLastSeen supplies.
     */
    private long LastSeen;
    /**
     * The signal strength of the last sighting.
     */
    private int Rssi;
    private int SignalThreshold;
    private int AutoTriggerThreshold;
    private boolean AutoTriggerable;
    private Date LastEditDate;

    public String getCheckpointGuid() {
        return CheckpointGuid;
    }

    public String getCheckpointName() {
        return CheckpointName;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    /** The gate's Bluetooth address, as seen in the last scan. */
    public void setMacAddress(String macAddress) {
        this.Address = macAddress;
    }

    public String getMacAddress() {
        return Address;
    }

    public boolean isActive() {
        return Active;
    }

    public void setActive(boolean active) {
        this.Active = active;
    }

    public long getLastSeen() {
        return LastSeen;
    }

    public long realmGet$LastSeen() {
        return LastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.LastSeen = lastSeen;
    }

    public int getRssi() {
        return Rssi;
    }

    public void setRssi(int rssi) {
        this.Rssi = rssi;
    }

    public int getSignalThreshold() {
        return SignalThreshold;
    }

    public int getAutoTriggerThreshold() {
        return AutoTriggerThreshold;
    }

    public boolean isAutoTriggerable() {
        return AutoTriggerable;
    }

    /** Triggered over Bluetooth (with or without the online fail-over). */
    public boolean isBLECheckPoint() {
        // "BLE" and "BLEOnly" give true, while "BLEOnline" gives false even though it is in
        // BT_CHECKPOINT_TYPES, since such gates are triggered online; a null type gives false.
        return "BLE".equals(CheckpointType) || isBLEOnlyCheckpoint();
    }

    public boolean isBLEOnlyCheckpoint() {
        // An exact, case-sensitive match, so "bleonly" gives false.
        return "BLEOnly".equals(CheckpointType);
    }
}
