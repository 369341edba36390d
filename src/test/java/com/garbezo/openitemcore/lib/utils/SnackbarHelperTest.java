/*
 * Checks SnackbarHelper's builders against a live activity: each level's accent and text colours,
 * how requested durations are mapped, and when the action button shows. It also checks that
 * resource overloads and the show methods cope with missing text, null views and finishing
 * activities. setUp builds LaunchActivity and adds an empty FrameLayout to its content view as the
 * anchor every snackbar is made from. The private helpers read text, action and colours back
 * through the Material library's view ids.
 */
package com.garbezo.openitemcore.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbezo.openitemcore.R;
import com.garbezo.openitemcore.lib.utils.actions.Action;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SnackbarHelperTest {
    private Activity activity;
    /**
     * Attached under the activity's content view, so snackbars built on it find a parent to show
     * in.
     */
    private View anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(com.galvanix.accesscontrol.LaunchActivity.class).setup().get();
        anchor = new FrameLayout(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor);
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * A level's accent is read from the action button's text colour.
     */
    private int accent(Snackbar s) {
        return action(s).getCurrentTextColor();
    }

    private TextView text(Snackbar s) {
        return s.getView().findViewById(com.google.android.material.R.id.snackbar_text);
    }

    private Button action(Snackbar s) {
        return s.getView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void levelsGiveTheirColours() {
        assertEquals(color(R.color.colorOnSurfaceSuccessAccent), accent(SnackbarHelper.getSuccessSnackbar(anchor, "ok", 0)));
        assertEquals(color(R.color.colorOnSurfaceExceptionAccent), accent(SnackbarHelper.getExceptionSnackbar(anchor, "x", 0)));
        assertEquals(color(R.color.colorOnSurfaceWarningAccent), accent(SnackbarHelper.getWarningSnackbar(anchor, "w", 0)));
        assertEquals(color(R.color.colorOnSurfaceNotificationAccent), accent(SnackbarHelper.getNotificationSnackbar(anchor, "n", 0)));
        assertEquals(color(R.color.colorOnSurfaceInfoAccent), accent(SnackbarHelper.getSnackbar(anchor, "i", 0)));
        // The unknown level 99 falls back to the info accent.
        assertEquals(color(R.color.colorOnSurfaceInfoAccent), accent(SnackbarHelper.getSnackbar(anchor, "u", 0, 99)));
        // The message text takes the level's on-surface colour, which is distinct from the accent.
        assertEquals(color(R.color.colorOnSurfaceSuccess), text(SnackbarHelper.getSuccessSnackbar(anchor, "ok", 0)).getCurrentTextColor());
        assertEquals("ok", text(SnackbarHelper.getSuccessSnackbar(anchor, "ok", 0)).getText().toString());
    }

    @Test
    public void durationsAreMapped() {
        // A short request on a warning becomes 5000 ms, indefinite is kept as it is, and a request
        // of 3000 becomes LENGTH_LONG.
        assertEquals(5000, SnackbarHelper.getWarningSnackbar(anchor, "w", Snackbar.LENGTH_SHORT).getDuration());
        assertEquals(Snackbar.LENGTH_INDEFINITE, SnackbarHelper.getSnackbar(anchor, "i", Snackbar.LENGTH_INDEFINITE).getDuration());
        assertEquals(Snackbar.LENGTH_LONG, SnackbarHelper.getSnackbar(anchor, "i", 3000).getDuration());
    }

    @Test
    public void actionNeedsListenerAndLabel() {
        // An array lets the lambda set a flag that a plain local could not be reassigned from.
        boolean[] clicked = {false};
        Snackbar with = SnackbarHelper.getSnackbar(anchor, "m", 0, new Action("Undo", v -> clicked[0] = true));
        assertEquals(View.VISIBLE, action(with).getVisibility());
        assertEquals("Undo", action(with).getText().toString());
        action(with).performClick();
        assertTrue(clicked[0]);
        // An empty label or a null listener each hide the action.
        assertEquals(View.GONE, action(SnackbarHelper.getSnackbar(anchor, "m", 0, new Action("", v -> { }))).getVisibility());
        assertEquals(View.GONE, action(SnackbarHelper.getSnackbar(anchor, "m", 0, new Action("Undo", null))).getVisibility());
    }

    @Test
    public void resourceOverloadsAndNullAnchors() {
        Snackbar s = SnackbarHelper.getSuccessSnackbar(anchor, com.galvanix.accesscontrol.R.string.app_name, 0);
        assertEquals(activity.getString(com.galvanix.accesscontrol.R.string.app_name), text(s).getText().toString());
        // -1 names no resource, and the snackbar gets empty text instead of throwing.
        assertEquals("", text(SnackbarHelper.getSuccessSnackbar(anchor, -1, 0)).getText().toString());

        // Null anchors and null snackbars must be ignored without throwing; reaching the next line
        // is the check.
        SnackbarHelper.showSnackbar(null, "nothing");
        SnackbarHelper.showWarningSnackbar(null, "nothing");
        SnackbarHelper.showExceptionSnackbar((View) null, "nothing");
        SnackbarHelper.showSuccessSnackbar(null, "nothing");
        SnackbarHelper.showSnackbar((Snackbar) null);
        // A view id that matches no view must not throw either.
        SnackbarHelper.showExceptionSnackbar(activity, -1, "no view", 0);

        SnackbarHelper.showExceptionSnackbar(activity, anchor, "on ui thread", 0);
        // Runs the show that was posted to the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(anchor.getRootView());
        // finish only marks the activity as finishing, not destroyed, yet isFinishingOrNull
        // already reports true and getRootView returns null for it.
        activity.finish();
        assertFalse(activity.isDestroyed());
        assertTrue(UIHelper.isFinishingOrNull(activity));
        assertNull(UIHelper.getRootView(activity));
    }
}
