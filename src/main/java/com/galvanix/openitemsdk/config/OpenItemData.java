/*
 * Gives the SDK read access to the app's settings and session, plus a little shared state for the
 * work item being captured. Every getter reads SharedPreferences again through the context that
 * OpenItemSDK holds, so setContext must have run first. Missing keys give "" or false. The public
 * fields are plain shared state, and nothing here resets them.
 */
package com.galvanix.openitemsdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanix.openitemsdk.OpenItemSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's view of the settings and session. It reads the same store as the app's AppData
 * (SharedPreferences "AccessControl", key = getter name without get/is/should), so both agree.
 */
public class OpenItemData {
    /**
     * Must match the preferences name the app writes, or every getter here returns its default.
     */
    public static final String PREFERENCES = "AccessControl";
    private static OpenItemData instance;

    /** The work item being captured on a work item screen (null when none is open). */
    public com.galvanix.openitemsdk.workitemlist.WorkItem currentWorkItem;
    /** The customer picked on the last committed work item. */
    public String previousCustomerID;
    /** Exceptions noted against the current work item, e.g. "FacialVerificationFailure". */
    public final List<String> exceptions = new ArrayList<>();

    public static synchronized OpenItemData getInstance() {
        // Created lazily; the synchronized method prevents two instances from being made.
        if (instance == null) instance = new OpenItemData();
        return instance;
    }

    private SharedPreferences prefs() {
        // Goes through the application context, so a context from a short-lived activity is not
        // kept here.
        return OpenItemSDK.getContext().getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String string(String key) {
        return prefs().getString(key, "");
    }

    private boolean bool(String key) {
        return prefs().getBoolean(key, false);
    }

    public String getMemberNumber() {
        return string("MemberNumber");
    }

    /** The server address without a trailing slash (callers append "/Data/..."). */
    public String getBaseUrl() {
        // Every trailing slash is removed, so "server//" becomes "server" and "/Data/..." can be
        // appended without doubling the slash.
        String url = string("BaseUrl");
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    public String getClientConfigKey() {
        return string("ClientConfigKey");
    }

    public String getContactGUID() {
        return string("ContactGUID");
    }

    public boolean getIsRegistered() {
        return bool("IsRegistered");
    }

    public boolean isWits() {
        return bool("Wits");
    }

    public boolean hasAccessEvents() {
        return bool("HasAccessEvents");
    }

    /** The contact the server matched to this device; an empty object when none is stored. */
    public JSONObject getContactByDeviceTokenResult() {
        try {
            // The default "{}" gives an empty object when nothing is stored, and unreadable JSON
            // also gives an empty object.
            return new JSONObject(prefs().getString("ContactByDeviceTokenResult", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The passcode that the passcode gate asks for. */
    public String getPasscode() {
        return string("Passcode");
    }

    public void setMobileAppPasscode(String value) {
        // apply() writes in the background; later reads in this process already see the new value.
        prefs().edit().putString("MobileAppPasscode", value).apply();
    }

    public void setIsInBackground(boolean value) {
        prefs().edit().putBoolean("IsInBackground", value).apply();
    }

    public void addException(String exception) {
        exceptions.add(exception);
    }
}
