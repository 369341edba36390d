/*
 * Holds the SDK's process-wide static state, which is the application context and the front
 * activity, and handles the app's private storage folders. DeleteFilesTask reads the static
 * context, so it does nothing until setContext has run.
 */
package com.galvanix.openitemsdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/**
 * The SDK's process-wide state: the context it works in and the activity in front.
 */
public class OpenItemSDK {
    private static final String TAG = "OpenItemSDK";
    /**
     * Static and shared by all SDK code; OpenItemData also reads it to reach SharedPreferences.
     */
    private static Context context;
    /**
     * Kept only until it is replaced or cleared by the caller.
     */
    private static Activity mainActivity;

    /** The context set up by the application (may be null before the application starts). */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** The activity currently in front, or null. */
    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    /** The app folder with the given name (created when missing), e.g. "photos". */
    public static File getAppDirectory(Context ctx, String name) {
        // Resolved under the app's internal files folder, so it needs no storage permission.
        File dir = new File(ctx.getFilesDir(), name);
        // If the folder cannot be created, that is only logged, and the path is returned anyway.
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "Could not create " + dir);
        return dir;
    }

    /**
     * Deletes the files in the app folders named by the arguments, e.g. execute("photos").
     */
    public static class DeleteFilesTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... folders) {
            int deleted = 0;
            // Without a context there is no files folder to resolve, so the result is 0.
            if (context == null) return deleted;
            for (String folder : folders) {
                File[] files = getAppDirectory(context, folder).listFiles();
                // listFiles returns null when the path is not a readable folder, and that folder
                // is skipped.
                if (files == null) continue;
                for (File file : files) {
                    // Only plain files at the top level are deleted, and only successful deletes
                    // are counted. A folder holding 3 files and a subfolder gives 3.
                    if (file.isFile() && file.delete()) deleted++;
                }
            }
            Log.d(TAG, "DeleteFilesTask deleted " + deleted + " files");
            return deleted;
        }
    }
}
