/*
 * A lazily created singleton that sends crash-report calls to Logcat under the tag Crashlytics.
 * The exception is log(priority, tag, message), which uses the caller's priority and tag.
 */
package com.galvanix.openitemsdk.utils;

import android.util.Log;

/**
 * The crash-report wrapper: writes the breadcrumbs, custom keys and recorded exceptions to the
 * log (no crash-report service is attached).
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    public static synchronized Crashlytics getInstance() {
        if (instance == null) instance = new Crashlytics();
        return instance;
    }

    public void log(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
