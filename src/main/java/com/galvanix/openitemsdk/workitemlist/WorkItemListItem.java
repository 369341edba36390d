/*
 * Wraps one server row and reads each setting from it on demand, so the row is the only state and
 * nothing is copied or checked up front. Every getter uses org.json's opt methods. A missing key
 * gives empty text for strings, false for flags and 0 for numbers, unless a default is passed, as
 * for the two display names and the fingerprint type.
 */
package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.helpers.fingerprints.FingerTemplateType;

import org.json.JSONObject;

/**
 * The configuration of one work item screen, as the server lists it
 * ({BaseUrl}/data/WorkItemListItems.ashx). Each rule is a field of the server's row; a missing
 * field means off / empty.
 */
public class WorkItemListItem {
    private final JSONObject settings;

    public WorkItemListItem(JSONObject settings) {
        this.settings = settings;
    }

    public String getName() { return settings.optString("Name"); }

    public boolean shouldShowResidence() { return settings.optBoolean("ShowResidence"); }

    public String customerDataCacheUrlFilter() { return settings.optString("CustomerDataCacheUrlFilter"); }

    public String displayNameCustomer() { return settings.optString("DisplayNameCustomer", "Residence"); }

    public String defaultCustomerId() { return settings.optString("DefaultCustomerId"); }

    public boolean shouldShowNumberOfPassengers() { return settings.optBoolean("ShowNumberOfPassengers"); }

    public boolean shouldPerformFacialVerification() { return settings.optBoolean("PerformFacialVerification"); }

    public boolean shouldCancelOnFacialRejection() { return settings.optBoolean("CancelOnFacialRejection"); }

    public boolean validateFingerprint() { return settings.optBoolean("ValidateFingerprint"); }

    /**
     * valueOf needs the exact constant name, case included. A missing field falls to the
     * CLIPON_UNKNOWN default, and an unknown name throws, which the catch also maps to
     * CLIPON_UNKNOWN.
     */
    public FingerTemplateType scanFingerprintType() {
        try {
            return FingerTemplateType.valueOf(settings.optString("ScanFingerprintType", "CLIPON_UNKNOWN"));
        } catch (IllegalArgumentException ex) {
            return FingerTemplateType.CLIPON_UNKNOWN;
        }
    }

    public boolean allowScanningUserNames() { return settings.optBoolean("AllowScanningUserNames"); }

    public boolean validateForAccessEvents() { return settings.optBoolean("ValidateForAccessEvents"); }

    public boolean lockPersonIdentity() { return settings.optBoolean("LockPersonIdentity"); }

    public String displayNamePersonIdentity() { return settings.optString("DisplayNamePersonIdentity", "Person"); }

    public boolean commitWorkItemAsync() { return settings.optBoolean("CommitWorkItemAsync"); }

    public boolean autoCommit() { return settings.optBoolean("AutoCommit"); }

    /** Seconds without a scan after which an unfinished work item is cancelled; 0 = never. */
    public int countdownSeconds() { return settings.optInt("CountdownSeconds"); }

    /**
     * 0 when the row has no WorkItemListItemID; WorkItem sends this value in its commit
     * parameters.
     */
    public int getWorkItemListItemID() { return settings.optInt("WorkItemListItemID"); }
}
