/*
 * Wraps a job's run in a Completable that runs it on the io scheduler only when subscribed. Unlike
 * PrintQueue, several jobs may print at the same time.
 */
package com.galvanix.openitemsdk.lib.printer;

import android.app.Activity;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Prints a job at once, on a background thread.
 */
public class PrintManager {

    public static Completable print(Activity activity, PrintJob job) {
        return Completable.fromAction(() -> job.run(activity)).subscribeOn(Schedulers.io());
    }
}
