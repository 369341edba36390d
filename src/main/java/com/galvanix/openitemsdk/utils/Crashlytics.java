package com.galvanix.openitemsdk.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash-report wrapper: writes to the log and keeps the breadcrumbs, custom keys and
 * recorded exceptions of this run in memory (no crash-report service is attached).
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final int MAX_ENTRIES = 200;
    private static Crashlytics instance;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> customKeys = Collections.synchronizedMap(new HashMap<>());

    public static synchronized Crashlytics getInstance() {
        if (instance == null) instance = new Crashlytics();
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
        keep(logs, String.valueOf(message));
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
        keep(logs, tag + ": " + message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
        keep(exceptions, throwable);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public List<Throwable> getRecordedExceptions() {
        return exceptions;
    }

    private static <T> void keep(List<T> list, T item) {
        synchronized (list) {
            if (list.size() >= MAX_ENTRIES) list.remove(0);
            list.add(item);
        }
    }
}
