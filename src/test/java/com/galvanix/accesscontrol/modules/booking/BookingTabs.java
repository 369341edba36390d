/*
 * Helper shared by the booking tests. Building it launches LaunchActivity and waits until the
 * Bookings fragment is attached; its methods then click channel rows, run the booking wizard and
 * read the PIN list, dialogs and snackbar. Lists are measured and laid out by hand because
 * Robolectric creates RecyclerView rows only after layout.
 */
package com.galvanix.accesscontrol.modules.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingChannelAdapter;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Wait;

/** The bookings tab opened from the start screen, and what it shows. */
class BookingTabs {
    /**
     * The activity is built through setup, so its views and fragments exist before the constructor
     * waits on them.
     */
    final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    final BookingsFragment fragment;

    /** The tab the start shows first, once the lookup items have come. */
    BookingTabs() {
        // The result of Wait.until is not checked here, so a fragment that never comes leaves
        // fragment null and the first use throws.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("Bookings") != null);
        fragment = (BookingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Bookings");
    }

    RecyclerView list(int id) {
        RecyclerView list = fragment.requireView().findViewById(id);
        // A 1080 by 4000 box binds enough rows for these short lists that getChildAt(position)
        // matches the adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    int pinCount() {
        RecyclerView.Adapter<?> pins = ((RecyclerView) fragment.requireView().findViewById(R.id.pins)).getAdapter();
        // Returns -1 before an adapter is set, a value no awaited count equals.
        return pins == null ? -1 : pins.getItemCount();
    }

    void refreshed() {
        // Waits until the swipe refresher stops spinning.
        Wait.until(() -> !((SwipeRefreshLayout) fragment.requireView().findViewById(R.id.refresher)).isRefreshing());
    }

    void click(String channel) {
        RecyclerView list = list(R.id.channels);
        List<BookingChannel> channels = ((BookingChannelAdapter) list.getAdapter()).getChannels();
        // Clicks every row whose name matches, using the adapter index as the child index, which
        // holds because list() laid out all the rows.
        for (int i = 0; i < channels.size(); i++)
            if (channels.get(i).getName().equals(channel)) list.getChildAt(i).performClick();
    }

    /** The screen the tab opened last, or null. */
    Intent started() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // getNextStartedActivityForResult removes the entry it returns, so each started intent is
        // returned only once.
        return next == null ? null : next.intent;
    }

    /** Runs the wizard the tab opened (typing the number when given), books and hands the booking back. */
    void book(Intent wizardIntent, String number) {
        Activity wizard = Robolectric.buildActivity(BookingWizardActivity.class, wizardIntent).setup().get();
        if (number != null) {
            ((TextView) wizard.findViewById(R.id.etVisitorName)).setText("Visitor " + number);
            ((TextView) wizard.findViewById(R.id.etVisitorNumber)).setText(number);
        }
        wizard.findViewById(R.id.btnWizardBook).performClick();
        // Hands the wizard's own result code and intent to the tab's activity, as if the wizard
        // had returned.
        shadowOf(activity).receiveResult(wizardIntent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as none, so waits see only a dialog still
        // on screen.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
