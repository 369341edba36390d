/*
 * Keeps one process-wide instance; getInstance is synchronized so concurrent first calls still
 * create only one.
 */
package com.galvanix.openitemsdk.helpers.sadl;

import android.app.Activity;

/**
 * Holder of the SA driving-licence decoder, made once per process.
 */
public class SADLHelper {
    private static SADLHelper instance;

    private SADLHelper() {
    }

    /**
     * Only the first call creates the instance; later calls return it whatever activity and
     * options they pass.
     */
    public static synchronized SADLHelper getInstance(Activity activity, Object options) {
        if (instance == null) {
            instance = new SADLHelper();
        }
        return instance;
    }
}
