/*
 * Static helpers, imported by the settings tests, that reach SettingsActivity through
 * LaunchActivity's Settings tile and the intent it starts. They then read rows and texts off the
 * view tree. Rows are found by their visible title, so a title change breaks every lookup that
 * uses it.
 */
package com.galvanix.accesscontrol.modules.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.TestBackend;

/** Opens the settings screen the way the app does and reads what it shows. */
class SettingsScreen {

    static void setting(String key, boolean value) {
        // commit rather than apply, so the value is stored before open() builds the screen that
        // reads it.
        TestBackend.settings().edit().putBoolean(key, value).commit();
    }

    static SettingsActivity open() {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        launch.getWindow().getDecorView().findViewWithTag("Settings").performClick();
        // Takes the intent the tile started and builds the activity from it, so its extras match a
        // real launch.
        Intent intent = shadowOf(launch).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (10 s at most, real time). */
    static void idleUntil(BooleanSupplier condition) {
        // Measured in wall-clock time because work on real sockets and threads moves on while the
        // looper is paused. On a timeout or an interruption it just returns, leaving the caller's
        // assertion to fail.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** The settings rows' titles. */
    static List<String> rowTitles(SettingsActivity activity) {
        return texts(activity.findViewById(R.id.rvSettings), R.id.tvTitle);
    }

    static View row(SettingsActivity activity, String title) {
        // Relies on every row being laid out in title order. An unknown title gives index -1,
        // getChildAt returns null, and the caller fails on it.
        return ((RecyclerView) activity.findViewById(R.id.rvSettings)).getChildAt(rowTitles(activity).indexOf(title));
    }

    static void openRow(SettingsActivity activity, String title) {
        row(activity, title).performClick();
        idle();
    }

    /** Texts of the TextViews with the id under root, in order. */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // Depth-first, so texts come out in screen order. isShown skips views that are hidden or
        // sit inside a hidden parent.
        if (view.getId() == id && view instanceof TextView && view.isShown()) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    static List<String> snackbars(View root) {
        return texts(root, com.google.android.material.R.id.snackbar_text);
    }
}
