/*
 * A lazily created singleton with no fields of its own: every getter reads the shared preferences
 * file named by OpenItemData.PREFERENCES on each call, so values written elsewhere in that file
 * show at once. Missing keys read as "" for text, false for flags and 0 for the one number.
 * Setters store with apply, and clear uses commit. The application's onCreate must have run before
 * any call, because prefs goes through AccessControlApplication.getAppContext.
 */
package com.galvanix.accesscontrol.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.openitemsdk.config.OpenItemData;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's settings and session, in the store the SDK's OpenItemData reads too
 * (SharedPreferences "AccessControl"; key = getter name without get/is/should).
 */
public class AppData {
    private static AppData instance;

    /**
     * Synchronized so that two threads asking at once get the same instance.
     */
    public static synchronized AppData getInstance() {
        if (instance == null) instance = new AppData();
        return instance;
    }

    /**
     * Looked up on every call rather than cached.
     */
    SharedPreferences prefs() {
        return AccessControlApplication.getAppContext().getSharedPreferences(OpenItemData.PREFERENCES, Context.MODE_PRIVATE);
    }

    private String string(String key) {
        return prefs().getString(key, "");
    }

    private boolean bool(String key) {
        return prefs().getBoolean(key, false);
    }

    /** Clears the whole session (every setting). */
    public void clear() {
        // commit writes synchronously and returns only once the change is stored, unlike the
        // setters' apply; every key in the file goes, not only those read here.
        prefs().edit().clear().commit();
    }

    public String getMemberNumber() {
        return string("MemberNumber");
    }

    public String getMemberName() {
        return string("MemberName");
    }

    /** The server address ending in "/" (callers append "Account/..."); empty when not set. */
    public String getBaseUrl() {
        String url = string("BaseUrl");
        // For example, "srv" reads as "srv/", "srv/" is left alone, and "" stays empty so callers
        // can test for an unset address.
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    public String getContactGUID() {
        return string("ContactGUID");
    }

    public String getCompany() {
        return string("Company");
    }

    public boolean isGuard() {
        return bool("Guard");
    }

    public boolean isSIPEnabled() {
        return bool("SIPEnabled");
    }

    public boolean getIsSupervisor() {
        return bool("IsSupervisor");
    }

    public boolean getPasscodeSwitch() {
        return bool("PasscodeSwitch");
    }

    public boolean shouldPerformRemoteAuth() {
        return bool("PerformRemoteAuth");
    }

    public boolean getRemoteScanPasscodeMandatory() {
        return bool("RemoteScanPasscodeMandatory");
    }

    public String getMobileAppAndroidUserManual() {
        return string("MobileAppAndroidUserManual");
    }

    public boolean getMobileAppGatePassAssets() {
        return bool("MobileAppGatePassAssets");
    }

    public int getMobileAppGatePassMaxDurationDays() {
        // 0 when never stored.
        return prefs().getInt("MobileAppGatePassMaxDurationDays", 0);
    }

    public boolean getMobileAppEnterPersonIdentifier() {
        return bool("MobileAppEnterPersonIdentifier");
    }

    public boolean getMobileAppPhotoPersonIdentifier() {
        return bool("MobileAppPhotoPersonIdentifier");
    }

    public String getMobileAppProspectiveVisitorName() {
        return string("MobileAppProspectiveVisitorName");
    }

    public boolean getMobileAppRemoteAccessContractsVisible() {
        return bool("MobileAppRemoteAccessContractsVisible");
    }

    public String getMobileAppRemoteAuthDisclaimer() {
        return string("MobileAppRemoteAuthDisclaimer");
    }

    public String getMobileAppSupportDesc() {
        return string("MobileAppSupportDesc");
    }

    public String getMobileAppBannerUrl() {
        return string("MobileAppBannerUrl");
    }

    /** The customers the member is linked to (stored as a JSON array text). */
    public JSONArray getLinkedToCustomers() {
        try {
            // A missing key parses the "[]" default to an empty array; text that is not a JSON
            // array also gives an empty array.
            return new JSONArray(prefs().getString("LinkedToCustomers", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The icon font; the plain font stands in, as no font file ships with the app. */
    public Typeface getFontAwesome() {
        return Typeface.DEFAULT;
    }

    /** The customer id of the active customer (residence). */
    public String getCustomerID() {
        return string("CustomerID");
    }

    /** Sets only the customer id of the active customer. */
    public void setCustomerIDOnly(String customerId) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getCustomerID already sees the new id.
        prefs().edit().putString("CustomerID", customerId).apply();
    }

    public void setPersonIdentifier(String personIdentifier) {
        prefs().edit().putString("PersonIdentifier", personIdentifier).apply();
    }

    public boolean getAutoTriggerSwitch() {
        return bool("AutoTriggerSwitch");
    }

    public void setAutoTriggerSwitch(boolean value) {
        prefs().edit().putBoolean("AutoTriggerSwitch", value).apply();
    }

    /** Stamps now (milliseconds, as a long) as the time of the last remote authentication. */
    public void setRemoteAuthenticationTimestamp() {
        // Stored as a long, so it must be read back with getLong.
        prefs().edit().putLong("RemoteAuthenticationTimestamp", System.currentTimeMillis()).apply();
    }
}
