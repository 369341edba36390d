/*
 * Posts one log entry to the server's log handler as form data, and always writes it to the local
 * debug log first.
 */
package com.galvanix.openitemsdk.helpers;

import android.util.Log;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The server log: posts one entry (member, code, category, message) to {BaseUrl}/data/Log.ashx.
 * Codes seen: 0 for information, 500 for errors.
 */
public class LogHelper {
    private static final String TAG = "LogHelper";
    public static final String LOG_PATH = "data/Log.ashx";

    public static void log(String memberNumber, int code, String category, String message) {
        // Written locally first, so the entry is kept even when no server call follows.
        Log.d(TAG, code + " " + category + ": " + message);
        try {
            // With no base URL configured, nothing is posted.
            if (StringHelper.isNullOrEmpty(OpenItemData.getInstance().getBaseUrl())) return;
            Map<String, String> params = new HashMap<>();
            // A null member number is sent as an empty string.
            params.put("MemberNumber", memberNumber == null ? "" : memberNumber);
            params.put("Code", String.valueOf(code));
            params.put("Category", category);
            params.put("Message", message);
            // Fire and forget: the reply is checked only for an error, which is logged as a
            // warning.
            HttpClientHelper.volleyPOSTFormData(APIHelper.getBaseUrlWithPathString(LOG_PATH), params, result -> {
                if (result.Error != null)
                    Log.w(TAG, "Server log failed: " + result.Error);
            });
        } catch (Exception e) {
            // Any failure while building or sending the entry is logged and swallowed, so logging
            // never throws into the caller.
            Log.e(TAG, "log: " + e);
        }
    }
}
