/*
 * Writes to the Android log and adds the same line as a crash-report breadcrumb; e also records
 * the exception when asked to.
 */
package com.galvanix.openitemsdk.helpers;

import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Local logging that also leaves a crash-report breadcrumb.
 */
public class Logger {
    /**
     * The debug message is mirrored to the breadcrumb log at DEBUG level.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
        Crashlytics.getInstance().log(Log.DEBUG, tag, message);
    }

    /** An error; with report set, the exception is recorded for the crash report as well. */
    public static void e(String tag, String message, Exception e, boolean report) {
        Log.e(tag, message, e);
        // The breadcrumb holds the message followed by the exception text.
        Crashlytics.getInstance().log(Log.ERROR, tag, message + ": " + e);
        if (report)
            Crashlytics.getInstance().recordException(e);
    }
}
