/*
 * Bridges a blocking scanner to the UI: execute posts FINGER_PROCESSING, then a daemon thread
 * calls match and posts the outcome through a main-looper Handler. Each report checks the killed
 * flag only when it runs on the main thread, so a Kill call stops even events queued before it. An
 * interrupted match reports NO_FINGER. Any other exception is recorded, and nothing follows
 * FINGER_PROCESSING. Kill sets the flag, cancels the scanner and interrupts the thread, in that
 * order.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Runs one fingerprint action on a background thread and reports to the listener on the UI
 * thread: FINGER_PROCESSING when it starts, then FINGER_MATCHED or INVALID_FINGER. A killed task
 * reports nothing more.
 */
public class ScanFingerprintTask {
    private static final String TAG = "ScanFingerprintTask";
    private final IFingerprintScanner scanner;
    private final ScanFingerprintTaskAction action;
    private final FingerprintTemplate[] templates;
    private final FingerprintScannerEventListener.FingerprintScannedListener listener;
    private final FingerTemplateType templateType;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread built the
     * task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by Kill and read by posted reports; volatile makes the write visible across threads.
     */
    private volatile boolean killed;
    private Thread thread;

    public ScanFingerprintTask(IFingerprintScanner scanner, Activity activity, ScanFingerprintTaskAction action,
                               FingerprintTemplate[] templates,
                               FingerprintScannerEventListener.FingerprintScannedListener listener,
                               FingerTemplateType templateType) {
        this.scanner = scanner;
        this.action = action;
        this.templates = templates;
        this.listener = listener;
        this.templateType = templateType;
    }

    public void execute() {
        // Posted before the thread starts, so in the Handler's first-in-first-out queue it always
        // comes before the outcome.
        report(FingerEventType.FINGER_PROCESSING, null);
        thread = new Thread(() -> {
            try {
                FingerprintTemplate matched = scanner.match(templates, templateType);
                // A null match, an empty template array included, reports INVALID_FINGER with no
                // template.
                report(matched != null ? FingerEventType.FINGER_MATCHED : FingerEventType.INVALID_FINGER, matched);
            } catch (InterruptedException ex) {
                report(FingerEventType.NO_FINGER, null);
            } catch (Exception ex) {
                Crashlytics.getInstance().log(Log.ERROR, TAG, "execute " + action + ": " + ex.getMessage());
                Crashlytics.getInstance().recordException(ex);
            }
        }, TAG);
        // A daemon thread does not keep the process from exiting while a match waits.
        thread.setDaemon(true);
        thread.start();
    }

    public void Kill() {
        // Set first, so results already posted but not yet run are dropped.
        killed = true;
        scanner.cancel();
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void report(FingerEventType type, FingerprintTemplate template) {
        handler.post(() -> {
            if (!killed) {
                listener.onFingerprintScanned(type, template);
            }
        });
    }
}
