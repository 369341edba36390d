/*
 * Builds and shows Material snackbars coloured by an alert level. The factory and show methods end
 * in the four-argument getSnackbar, which normalises the duration and the level and then takes the
 * background, action-text and message colours from the app's colour resources. The five-argument
 * getSnackbar builds on it and adds an action button. Overloads that take a resource ID look up
 * the string first, and fall back to an empty message when the view, its context or the lookup
 * fails. The show methods build and show in one step; the Activity forms check the activity's
 * lifecycle first, and one of them posts the work to the UI thread.
 */
package com.garbezo.openitemcore.lib.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.garbezo.openitemcore.R;
import com.garbezo.openitemcore.lib.utils.actions.Action;

public class SnackbarHelper {
    private static final String TAG = "SnackbarHelper";
    /**
     * Alert levels accepted by getSnackbar; _MapLevel turns any other int into INFO, so an unknown
     * level is styled as information rather than rejected.
     */
    public static final int SUCCESS = 0;
    public static final int EXCEPTION = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int NOTIFICATION = 4;

    /**
     * The button is added only when the action has both a listener and a non-empty label; a partly
     * filled Action is ignored, and the styled snackbar comes back without a button.
     */
    public static Snackbar getSnackbar(View anchorView, String message, Integer duration, Action action, Integer alertLevel) {
        Snackbar snackbar = getSnackbar(anchorView, message, duration, alertLevel);
        if (action != null && action.getListener() != null && !StringHelper.isNullOrEmpty(action.getLabel())) {
            snackbar.setAction(action.getLabel(), action.getListener());
        }
        return snackbar;
    }

    public static Snackbar getSnackbar(View anchorView, String message, Integer duration, Integer alertLevel) {
        // The duration is cut down to the Snackbar constants, so a millisecond value such as 3000
        // becomes LENGTH_LONG and callers cannot set a custom length through this method.
        duration = _MapDuration(duration);
        // After mapping, the level is one of the five constants, so the switch below always lands
        // in a named case.
        alertLevel = _MapLevel(alertLevel);

        switch (alertLevel) {
            case SUCCESS: {
                // Each branch makes the snackbar and then reads three colours from the anchor
                // view's resources: the background tint, the accent for the action text and the
                // colour for the message text.
                return Snackbar.make(anchorView, message, duration)
                        .setBackgroundTint(anchorView.getContext().getResources().getColor(R.color.colorSuccess))
                        .setActionTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceSuccessAccent))
                        .setTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceSuccess))
                        ;
            }
            case EXCEPTION: {
                return Snackbar.make(anchorView, message, duration)
                        .setBackgroundTint(anchorView.getContext().getResources().getColor(R.color.colorException))
                        .setActionTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceExceptionAccent))
                        .setTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceException))
                        ;
            }
            // Unlike the other levels, a warning gets a fixed 5000 ms duration after it is made.
            // That value replaces whatever duration was mapped above, including LENGTH_INDEFINITE.
            case WARNING: {
                return Snackbar.make(anchorView, message, duration)
                        .setBackgroundTint(anchorView.getContext().getResources().getColor(R.color.colorWarning))
                        .setActionTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceWarningAccent))
                        .setTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceWarning))

                        .setDuration(5000);
            }
            case NOTIFICATION: {
                return Snackbar.make(anchorView, message, duration)
                        .setBackgroundTint(anchorView.getContext().getResources().getColor(R.color.colorNotification))
                        .setActionTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceNotificationAccent))
                        .setTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceNotification))
                        ;
            }
            // INFO shares its branch with default; the overloads that take no level pass INFO and
            // are styled here.
            case INFO:
            default: {
                return Snackbar.make(anchorView, message, duration)
                        .setBackgroundTint(anchorView.getContext().getResources().getColor(R.color.colorInfo))
                        .setActionTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceInfoAccent))
                        .setTextColor(anchorView.getContext().getResources().getColor(R.color.colorOnSurfaceInfo))
                        ;
            }
        }

    }

    /**
     * The message stays empty when the view or its context is null, or when the lookup throws (for
     * example on an unknown resource ID). The error is only logged, and a snackbar with no text is
     * still built.
     */
    public static Snackbar getSuccessSnackbar(View anchorView, Integer resourceID, Integer duration) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "getSuccessSnackbar: " + e.getMessage());
        }
        return getSnackbar(anchorView, message, duration, SnackbarHelper.SUCCESS);
    }

    public static Snackbar getSuccessSnackbar(View anchorView, String message, Integer duration) {
        return getSnackbar(anchorView, message, duration, SnackbarHelper.SUCCESS);
    }

    public static Snackbar getSuccessSnackbar(View anchorView, Integer resourceID, Integer duration, Action action) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "getSuccessSnackbar: " + e.getMessage());
        }
        return getSnackbar(anchorView, message, duration, action, SnackbarHelper.SUCCESS);
    }

    public static Snackbar getSuccessSnackbar(View anchorView, String message, Integer duration, Action action) {
        return getSnackbar(anchorView, message, duration, action, SnackbarHelper.SUCCESS);
    }

    /**
     * Logs the message at debug level before building it; appending an empty string turns a null
     * message into the text "null" in the log. The overload with an action below writes no such
     * log.
     */
    public static Snackbar getExceptionSnackbar(View anchorView, String message, Integer duration) {
        Log.d("SnackbarException", message + "");
        return getSnackbar(anchorView, message, duration, SnackbarHelper.EXCEPTION);
    }

    public static Snackbar getExceptionSnackbar(View anchorView, String message, Integer duration, Action action) {
        return getSnackbar(anchorView, message, duration, action, SnackbarHelper.EXCEPTION);
    }

    public static Snackbar getWarningSnackbar(View anchorView, String message, Integer duration) {
        return getSnackbar(anchorView, message, duration, SnackbarHelper.WARNING);
    }

    public static Snackbar getWarningSnackbar(View anchorView, String message, Integer duration, Action action) {
        return getSnackbar(anchorView, message, duration, action, SnackbarHelper.WARNING);
    }

    public static Snackbar getNotificationSnackbar(View anchorView, String message, Integer duration) {
        return getSnackbar(anchorView, message, duration, SnackbarHelper.NOTIFICATION);
    }

    public static Snackbar getNotificationSnackbar(View anchorView, String message, Integer duration, Action action) {
        return getSnackbar(anchorView, message, duration, action, SnackbarHelper.NOTIFICATION);
    }

    /**
     * Overloads without a level use INFO styling.
     */
    public static Snackbar getSnackbar(View anchorView, String message, Integer duration) {
        return getSnackbar(anchorView, message, duration, SnackbarHelper.INFO);
    }

    public static Snackbar getSnackbar(View anchorView, String message, Integer duration, Action action) {
        return getSnackbar(anchorView, message, duration, action, SnackbarHelper.INFO);
    }

    /**
     * Wrappers
     */

    public static void showSnackbar(View anchorView, String message, Integer duration) {
        getSnackbar(anchorView, message, duration).show();
    }

    /**
     * A null anchor is skipped silently; otherwise the snackbar is shown with LENGTH_LONG.
     */
    public static void showSnackbar(View anchorView, String message) {
        if (anchorView != null) {
            showSnackbar(anchorView, message, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The string is resolved the same way as in getSuccessSnackbar, then an INFO snackbar is
     * shown; a failed lookup shows an empty one.
     */
    public static void showSnackbar(View anchorView, int resourceID, int duration) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "showSnackbar: " + e.getMessage());
        }
        showSnackbar(anchorView, message, duration);
    }

    public static void showSnackbar(View anchorView, String message, Integer duration, Action action) {
        getSnackbar(anchorView, message, duration, action).show();
    }

    public static void showSnackbar(View anchorView, int resourceID, int duration, Action action) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "showSnackbar: " + e.getMessage());
        }
        showSnackbar(anchorView, message, duration, action);
    }


    /**
     * The level passed on is WARNING, so the duration given here is replaced by the fixed 5000 ms
     * of that branch.
     */
    public static void showWarningSnackbar(View anchorView, String message, Integer duration) {
        getWarningSnackbar(anchorView, message, duration).show();
    }

    /**
     * Same null guard as showSnackbar. The LENGTH_LONG passed on is then overridden by the 5000 ms
     * warning duration.
     */
    public static void showWarningSnackbar(View anchorView, String message) {
        if (anchorView != null)
            showWarningSnackbar(anchorView, message, Snackbar.LENGTH_LONG);
    }

    public static void showWarningSnackbar(View anchorView, String message, Integer duration, Action action) {
        getWarningSnackbar(anchorView, message, duration, action).show();
    }

    public static void showWarningSnackbar(View anchorView, int resourceID, int duration, Action action) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "showWarningSnackbar: " + e.getMessage());
        }
        showWarningSnackbar(anchorView, message, duration, action);
    }

    /**
     * The message is resolved here and passed to the overload with an action. That path skips the
     * debug log written by the three-argument getExceptionSnackbar.
     */
    public static void showExceptionSnackbar(View anchorView, Integer resourceID, Integer duration, Action action) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "showExceptionSnackbar: " + e.getMessage());
        }
        getExceptionSnackbar(anchorView, message, duration, action).show();
    }

    /**
     * With a null anchor nothing is shown, but the message is still logged at debug level so the
     * error is recorded.
     */
    public static void showExceptionSnackbar(View anchorView, String message) {
        if (anchorView != null)
            showExceptionSnackbar(anchorView, message, Snackbar.LENGTH_LONG);
        else {
            Log.d("Snackbar", "NullAnchorViewException: " + message);
        }
    }

    /**
     * The anchor is checked before the string is looked up. A failed lookup passes an empty
     * message on, and a null anchor only logs.
     */
    public static void showExceptionSnackbar(View anchorView, int resourceID) {
        if (anchorView != null) {
            String message = "";
            try {
                if (anchorView.getContext() != null) {
                    message = anchorView.getContext().getResources().getString(resourceID);
                }
            } catch (Exception e) {
                Log.e(TAG, "showExceptionSnackbar: " + e.getMessage());
            }

            showExceptionSnackbar(anchorView, message);
        } else Log.d(TAG, "[showExceptionSnackbar] NullViewException");
    }

    public static void showExceptionSnackbar(View anchorView, Integer resourceID, Integer duration) {
        String message = "";
        try {
            if (anchorView != null && anchorView.getContext() != null) {
                message = anchorView.getContext().getResources().getString(resourceID);
            }
        } catch (Exception e) {
            Log.e(TAG, "showExceptionSnackbar: " + e.getMessage());
        }
        getExceptionSnackbar(anchorView, message, duration).show();
    }

    public static void showExceptionSnackbar(View anchorView, String message, Integer duration) {
        getExceptionSnackbar(anchorView, message, duration).show();
    }

    /**
     * Finds the anchor by ID in a live activity. If the activity is null, finishing or destroyed,
     * or has no view with that ID, nothing is shown and nothing is logged.
     */
    public static void showExceptionSnackbar(Activity anchorActivity, int anchorViewID, String message, int duration) {
        if (!UIHelper.isFinishingOrNull(anchorActivity)) {
            View v = anchorActivity.findViewById(anchorViewID);
            if (v != null)
                showExceptionSnackbar(v, message, duration);
        }
    }

    /**
     * Shows the exception snackbar on the activity's UI thread.
     */
    public static void showExceptionSnackbar(Activity anchorActivity, View anchorView, String message, Integer duration) {
        if (!UIHelper.isFinishingOrNull(anchorActivity)) {
            // Building and showing happen later, inside the posted runnable, so an exception there
            // cannot reach the caller; it is caught and logged instead.
            anchorActivity.runOnUiThread(() -> {
                try {
                    getExceptionSnackbar(anchorView, message, duration).show();
                } catch (Exception e) {
                    Log.e(TAG, "showExceptionSnackbar: " + e.getMessage());
                }
            });
        }
    }


    public static void showExceptionSnackbar(View anchorView, String message, Integer duration, Action action) {
        getExceptionSnackbar(anchorView, message, duration, action).show();
    }

    public static void showSuccessSnackbar(View anchorView, Integer resourceID, Integer duration) {
        getSuccessSnackbar(anchorView, resourceID, duration).show();
    }

    public static void showSuccessSnackbar(View anchorView, String message) {
        if (anchorView != null)
            showSuccessSnackbar(anchorView, message, Snackbar.LENGTH_LONG);
    }

    /**
     * The int ID is boxed into the Integer overload. Its lookup already handles a null view or
     * context by leaving the message empty.
     */
    public static void showSuccessSnackbar(View anchorView, int resourceID) {
            showSuccessSnackbar(anchorView, resourceID, Snackbar.LENGTH_LONG);
    }

    public static void showSuccessSnackbar(View anchorView, Integer resourceID, Integer duration, Action action) {
        getSuccessSnackbar(anchorView, resourceID, duration, action).show();
    }

    public static void showSuccessSnackbar(View anchorView, String message, Integer duration, Action action) {
        getSuccessSnackbar(anchorView, message, duration, action).show();
    }

    public static void showSuccessSnackbar(View anchorView, String message, Integer duration) {
        getSuccessSnackbar(anchorView, message, duration).show();
    }

    public static void showNotificationSnackbar(View anchorView, String message, Integer duration, Action action) {
        getNotificationSnackbar(anchorView, message, duration, action).show();
    }

    /**
     * Shows a snackbar built earlier, for example one the caller styled further; null is ignored.
     */
    public static void showSnackbar(Snackbar snackbar){
        if(snackbar != null)snackbar.show();
    }

    /**
     * Keeps LENGTH_INDEFINITE and LENGTH_SHORT as they are. Every other value, LENGTH_LONG itself
     * or any millisecond count, becomes LENGTH_LONG.
     */
    private static int _MapDuration(int duration) {
        if (duration != Snackbar.LENGTH_INDEFINITE && duration != Snackbar.LENGTH_SHORT) return Snackbar.LENGTH_LONG;
        return duration;
    }

    /**
     * Nonexhaustive mapping: any level other than 0, 1, 2 or 4 maps to 3.
     */
    private static int _MapLevel(int level) {
        if (level == SUCCESS) return SUCCESS;
        if (level == EXCEPTION) return EXCEPTION;
        if (level == WARNING) return WARNING;
        if (level == NOTIFICATION) return NOTIFICATION;
        return INFO;
    }

}
