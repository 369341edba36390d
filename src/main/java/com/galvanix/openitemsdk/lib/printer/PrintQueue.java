package com.galvanix.openitemsdk.lib.printer;

import android.app.Activity;

import java.util.concurrent.Executors;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Prints jobs one at a time, in the order they were given, on one background thread.
 */
public class PrintQueue {
    private static PrintQueue instance;
    /**
     * One process-wide single thread, so subscribed jobs print one after another in subscription
     * order.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PrintQueue");
        // Daemon, so a queue thread that is waiting does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    }));

    public static synchronized PrintQueue getInstance() {
        if (instance == null) instance = new PrintQueue();
        return instance;
    }

    public Completable print(Activity activity, PrintJob job) {
        // doOnSubscribe runs on the subscribing thread before the job is scheduled. Queued is
        // therefore posted first, even while another job holds the queue thread.
        return Completable.fromAction(() -> job.run(activity))
                .subscribeOn(scheduler)
                .doOnSubscribe(d -> job.postEvent(new PrintEvent(PrintEvent.QUEUED, "Print Queued")));
    }
}
