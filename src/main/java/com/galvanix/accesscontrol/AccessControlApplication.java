package com.galvanix.accesscontrol;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application: keeps the application context for the code that has no other, and sets up
 * what the app reads at run time before the first screen starts.
 */
public class AccessControlApplication extends Application {
    private static final String TAG = "AccessControlApplication";
    private static AccessControlApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * True when the app with the given package id is installed on this device.
     */
    public static boolean isAppInstalled(String packageName) {
        Context context = getAppContext();
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
