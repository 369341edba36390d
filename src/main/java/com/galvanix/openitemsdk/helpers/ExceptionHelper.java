/*
 * Logs an exception locally and records it to the crash report; the second overload also leaves a
 * breadcrumb naming where the exception happened.
 */
package com.galvanix.openitemsdk.helpers;

import android.content.Context;
import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Handles an exception that the caller cannot recover from: logs it and records it.
 */
public class ExceptionHelper {
    private static final String TAG = "ExceptionHelper";

    public static void handleException(Context context, Throwable throwable) {
        // Logged together with its stack trace.
        Log.e(TAG, "handleException", throwable);
        Crashlytics.getInstance().recordException(throwable);
    }

    public static void handleException(Context context, String where, Exception exception) {
        Log.e(TAG, where, exception);
        // The breadcrumb carries the location given by the caller followed by the exception text.
        Crashlytics.getInstance().log(Log.ERROR, TAG, where + ": " + exception);
        Crashlytics.getInstance().recordException(exception);
    }
}
