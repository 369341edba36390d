/*
 * Keeps a static handle on the application so code without a Context of its own can reach one, and
 * at process start points OpenItemSDK at this context and sets up the notification manager. A
 * lifecycle callback keeps OpenItemSDK's main activity at the activity resumed most recently and
 * drops it when that activity is destroyed. signOut wipes the stored settings and restarts the app
 * at LaunchActivity in a fresh task. getAppContext and isAppInstalled depend on onCreate having
 * run; before that they give null and false.
 */
package com.galvanix.accesscontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.OpenItemSDK;

/**
 * The application: keeps the application context for the code that has no other, and sets up
 * what the app reads at run time before the first screen starts.
 */
public class AccessControlApplication extends Application {
    private static final String TAG = "AccessControlApplication";
    /**
     * Set once in onCreate and never cleared; it stays null until then, which getAppContext and
     * isAppInstalled test for.
     */
    private static AccessControlApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK and notification setup, so any code those calls run that asks
        // getAppContext already gets a context.
        instance = this;
        OpenItemSDK.setContext(this);
        // Registered at process start, before any activity exists, so the first activity's resume
        // is seen too.
        registerActivityLifecycleCallbacks(new FrontActivityTracker());
        com.galvanix.accesscontrol.lib.notifications.NotificationManager.init(this);
    }

    /**
     * Signs the member out: clears the session and goes back to the start screen.
     */
    public void signOut() {
        // Runs before the start, so LaunchActivity reads the emptied settings: with no base URL
        // and no guard flag, neither the Bookings tab nor the Check-in button is added.
        AppData.getInstance().clear();
        Intent intent = new Intent(this, LaunchActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as the
        // application; CLEAR_TASK finishes every activity of the old task, so Back cannot return
        // to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public static Context getAppContext() {
        // Null until onCreate has run; after that it is the application context, which lives as
        // long as the process.
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * True when the app with the given package id is installed on this device.
     */
    public static boolean isAppInstalled(String packageName) {
        Context context = getAppContext();
        // Before onCreate there is no context to ask, so every package counts as not installed.
        if (context == null) return false;
        try {
            // Flags 0 ask only for the basic package info; the call matters only for whether it
            // throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps OpenItemSDK's main activity at the activity in front. */
    private static class FrontActivityTracker implements ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            // Every resume replaces the SDK's main activity, so it always names the activity that
            // came to the front last.
            OpenItemSDK.setMainActivity(activity);
        }
        @Override public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so destroying a background
            // activity leaves the front one in place, and the SDK is not left holding a destroyed
            // activity.
            if (OpenItemSDK.getMainActivity() == activity) OpenItemSDK.setMainActivity(null);
        }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    }
}
