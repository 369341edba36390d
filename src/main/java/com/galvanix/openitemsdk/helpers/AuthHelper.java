/*
 * Gates an action behind the passcode by parking the callbacks in a static field, which
 * PasscodeActivity takes in onCreate and then reports the verdict to.
 */
package com.galvanix.openitemsdk.helpers;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The passcode gate before an action: opens the passcode screen (request 252) and tells the
 * callbacks whether the passcode was correct, or that the entry failed (nothing entered, no
 * passcode set, screen left).
 */
public class AuthHelper {
    public static final int REQUEST_CODE = 252;
    /**
     * A single slot: a second launch before the screen opens replaces the first caller's
     * callbacks.
     */
    private static AuthenticationCallbacks pending;

    public interface AuthenticationCallbacks {
        void onAuthenticationComplete(boolean isPasscodeCorrect);

        void onAuthenticationError(Exception e);
    }

    public static void launchAuthenticationProcess(Fragment fragment, AuthenticationCallbacks callbacks) {
        // Stored before starting, so the new screen finds them when it is created.
        pending = callbacks;
        try {
            fragment.startActivityForResult(new Intent(fragment.requireContext(), PasscodeActivity.class), REQUEST_CODE);
        } catch (Exception e) {
            // Cleared so a later screen does not report to a caller that already received this
            // error.
            pending = null;
            callbacks.onAuthenticationError(e);
        }
    }

    /** The callbacks waiting for the verdict (each verdict goes to them once), or null. */
    static AuthenticationCallbacks takeCallbacks() {
        AuthenticationCallbacks callbacks = pending;
        // Emptied on take, so a second screen gets null and a caller never hears two verdicts.
        pending = null;
        return callbacks;
    }
}
