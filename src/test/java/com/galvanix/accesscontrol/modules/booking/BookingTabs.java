package com.galvanix.accesscontrol.modules.booking;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Wait;

/** Opens the bookings tab from the start screen and reads what it shows. */
class BookingTabs {
    final LaunchActivity activity;
    final BookingsFragment fragment;

    BookingTabs() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.getWindow().getDecorView().findViewWithTag("Bookings").performClick();
        fragment = (BookingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Bookings");
    }

    RecyclerView list(int id) {
        RecyclerView list = fragment.requireView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    int pinCount() {
        RecyclerView pins = fragment.requireView().findViewById(R.id.pins);
        return pins.getAdapter() == null ? -1 : pins.getAdapter().getItemCount();
    }

    /** Waits for the tab's refresh to finish. */
    void refreshed() {
        Wait.until(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) fragment.requireView().findViewById(R.id.refresher)).isRefreshing());
    }

    /** Taps the channel with this name. */
    void click(String channel) {
        RecyclerView list = list(R.id.channels);
        java.util.List<com.galvanix.accesscontrol.modules.booking.channels.BookingChannel> channels =
                ((com.galvanix.accesscontrol.modules.booking.adapters.BookingChannelAdapter) list.getAdapter()).getChannels();
        for (int i = 0; i < channels.size(); i++)
            if (channels.get(i).getName().equals(channel)) list.getChildAt(i).performClick();
    }

    /** The screen the tab opened last, or null. */
    android.content.Intent started() {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** Fills the wizard the tab opened with this number (when given), books and hands the booking back. */
    void book(android.content.Intent wizardIntent, String number) {
        android.app.Activity wizard = Robolectric.buildActivity(com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity.class, wizardIntent).setup().get();
        if (number != null) {
            ((TextView) wizard.findViewById(R.id.etVisitorName)).setText("Visitor " + number);
            ((TextView) wizard.findViewById(R.id.etVisitorNumber)).setText(number);
        }
        wizard.findViewById(R.id.btnWizardBook).performClick();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(wizardIntent, org.robolectric.Shadows.shadowOf(wizard).getResultCode(),
                org.robolectric.Shadows.shadowOf(wizard).getResultIntent());
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
