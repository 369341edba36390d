/*
 * Runs the support screens end to end against the TestBackend server and the default Realm. The
 * ticket list is fetched, stored, paged and searched, and a ticket's history and state are shown.
 * Replies change the state on both server and device, recycled rows drop stale content, and
 * contact rows open the matching intent. Every wait puts layout() in its condition, because
 * RecyclerView only creates the view holders the assertions read once the window is measured and
 * laid out.
 */
package com.galvanix.accesscontrol.modules.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;
import io.realm.Realm;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Each test gets a fresh server, and stored tickets are deleted so every count below comes
        // only from what that server returns.
        server = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(SupportTicket.class));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The support screen as LaunchActivity opens it. */
    private SupportActivity openSupport() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The Support tile under launch_modules starts SupportActivity, which is then built from
        // that same intent.
        launch.findViewById(R.id.launch_modules).findViewWithTag("Support").performClick();
        return Robolectric.buildActivity(SupportActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
    }

    private TicketDetailActivity openTicket(SupportActivity support, int row) {
        RecyclerView tickets = support.findViewById(R.id.rvTickets);
        // Waits until the adapter has the row and a laid-out holder for it, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        assertTrue(Wait.until(() -> layout(support) && tickets.getAdapter().getItemCount() > row));
        tickets.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent open = shadowOf(support).getNextStartedActivity();
        return Robolectric.buildActivity(TicketDetailActivity.class, open).setup().get();
    }

    private static boolean layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 480 by 4000 pixels, tall enough for
        // many rows. It always returns true, so it can lead each && condition and run on every
        // poll.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return true;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Throws NullPointerException if the row has no holder yet, so callers wait on the item
        // count first.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ticketListIsFetchedStoredSearchedAndPaged() throws Exception {
        JSONArray table = server.table("SupportTickets");
        // 130 older tickets, all dated 2025, join the two the server already holds.
        for (int i = 0; i < 130; i++) {
            table.put(new JSONObject().put("TicketGUID", "X-" + i).put("MemberNumber", "M1001").put("Description", "Older ticket " + i)
                    .put("QueryType", "Other").put("PhotoGUID", "ph-x").put("CreationDate", "2025-01-01T08:00:00"));
        }
        SupportActivity support = openSupport();
        RecyclerView tickets = support.findViewById(R.id.rvTickets);
        // All 132 tickets reach Realm, yet the adapter shows only the first 100, which is the
        // first page.
        assertTrue(Wait.until(() -> layout(support) && Realm.getDefaultInstance().where(SupportTicket.class).count() == 132
                && tickets.getAdapter().getItemCount() == 100));

        assertEquals("#T-1001 - Query", text(tickets, 0, R.id.tvSummary));
        assertEquals(" - Remote stopped opening the main gate", text(tickets, 0, R.id.tvDetails));
        assertEquals("2026-03-01", text(tickets, 0, R.id.tvCreationDate));
        assertEquals("Open", text(tickets, 0, R.id.tvState));
        TextView open = tickets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvState);
        // The state badge is a GradientDrawable, and the default colour of its colour list is
        // checked: blue for Open here, green for Resolved below.
        assertEquals(Color.parseColor("#1565C0"), ((GradientDrawable) open.getBackground()).getColor().getDefaultColor());
        assertEquals("#T-1002 - Maintenance", text(tickets, 1, R.id.tvSummary));
        assertEquals("Resolved", text(tickets, 1, R.id.tvState));
        TextView badge = tickets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvState);
        assertEquals(Color.parseColor("#2E7D32"), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        // The resolved T-1002 shows its rating bar, holding 4 stars.
        MaterialRatingBar rating = tickets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ratingBar);
        assertEquals(View.VISIBLE, rating.getVisibility());
        assertEquals(4f, rating.getRating(), 0f);

        // Scrolling to position 99, the last row of the first page, loads more rows, and the list
        // then holds 130.
        tickets.scrollToPosition(99);
        assertTrue(Wait.until(() -> layout(support) && tickets.getAdapter().getItemCount() == 130));

        ((EditText) support.findViewById(R.id.etSearch)).setText("Street");
        // Searching for Street leaves T-1002 alone in the list.
        assertTrue(Wait.until(() -> layout(support) && tickets.getAdapter().getItemCount() == 1));
        assertEquals("#T-1002 - Maintenance", text(tickets, 0, R.id.tvSummary));
    }

    @Test
    public void ticketDetailShowsHistoryNewestFirst() {
        TicketDetailActivity detail = openTicket(openSupport(), 0);
        RecyclerView history = detail.findViewById(R.id.rvHistory);
        // The adapter null check is needed because the history adapter is only set once the
        // ticket's details arrive.
        assertTrue(Wait.until(() -> layout(detail) && history.getAdapter() != null && history.getAdapter().getItemCount() == 3));

        // Newest first: the photo entry from 2026-03-03 11:00 leads, and the ticket's own
        // description closes the list.
        assertEquals("Uploaded Image", text(history, 0, R.id.tvComment));
        assertEquals("2026-03-03 11:00", text(history, 0, R.id.tvDate));
        assertEquals("A technician will call on Monday", text(history, 1, R.id.tvComment));
        assertEquals("The remote stopped opening the main gate", text(history, 2, R.id.tvComment));
        assertEquals("Open", ((TextView) detail.findViewById(R.id.tvState)).getText().toString());
    }

    @Test
    public void replyWithNewStateReachesServerAndShows() throws Exception {
        TicketDetailActivity detail = openTicket(openSupport(), 0);
        Spinner states = detail.findViewById(R.id.spState);
        // The spinner is filled with four states. Index 1 is In Progress, which the server stores
        // as status ID 2.
        assertTrue(Wait.until(() -> layout(detail) && states.getCount() == 4));
        states.setSelection(1);
        assertTrue(Wait.until(() -> layout(detail) && "In Progress".equals(states.getSelectedItem())));
        ((EditText) detail.findViewById(R.id.etReply)).setText("Thanks, Monday suits me");
        detail.findViewById(R.id.btnSend).performClick();

        RecyclerView history = detail.findViewById(R.id.rvHistory);
        TextView state = detail.findViewById(R.id.tvState);
        // A successful reply adds a fourth history entry at the top and updates the state label,
        // the server's ticket and the Realm copy.
        assertTrue(Wait.until(() -> layout(detail) && history.getAdapter().getItemCount() == 4
                && "In Progress".equals(state.getText().toString())));
        assertEquals("Thanks, Monday suits me", text(history, 0, R.id.tvComment));
        JSONObject ticket = server.table("SupportTickets").getJSONObject(0);
        assertEquals(2, ticket.getInt("SupportTicketStatusID"));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals("In Progress", realm.where(SupportTicket.class).equalTo("TicketGUID", "T-1001").findFirst().getState());
        }

        // The successful send cleared the reply box, so sending again with nothing typed shows the
        // validation error.
        detail.findViewById(R.id.btnSend).performClick();
        TextView error = detail.findViewById(R.id.tvError);
        assertTrue(Wait.until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("A reply needs text or a photo", error.getText().toString());

        // a failure without a message (a gateway's 502 page) is still shown as a failure
        server.register("/data/SupportTicketReply.ashx", request -> new BackendServer.Response(502, "<html>Bad Gateway</html>"));
        ((EditText) detail.findViewById(R.id.etReply)).setText("Still waiting");
        // The 502 reply carries no message, so the error text falls back to the name of the Volley
        // exception.
        detail.findViewById(R.id.btnSend).performClick();
        assertTrue(Wait.until(() -> "com.android.volley.ServerError".equals(error.getText().toString())));
        // The typed reply is kept after a failure, so it can be sent again.
        assertEquals("Still waiting", ((EditText) detail.findViewById(R.id.etReply)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowsDropThePreviousRatingAndPhoto() {
        // Rebinding a holder to another position imitates recycling without any scrolling.
        SupportActivity support = openSupport();
        RecyclerView tickets = support.findViewById(R.id.rvTickets);
        assertTrue(Wait.until(() -> layout(support) && tickets.getAdapter().getItemCount() == 2));
        // the row of the rated T-1002 shows T-1001, which has no rating
        RecyclerView.ViewHolder row = tickets.findViewHolderForAdapterPosition(1);
        // Row 1's holder showed the rated T-1002; bound to position 0, it must hide the rating bar
        // again.
        tickets.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ratingBar).getVisibility());

        TicketDetailActivity detail = openTicket(support, 0);
        RecyclerView history = detail.findViewById(R.id.rvHistory);
        assertTrue(Wait.until(() -> layout(detail) && history.getAdapter() != null && history.getAdapter().getItemCount() == 3));
        RecyclerView.ViewHolder photo = history.findViewHolderForAdapterPosition(0);
        ImageView image = photo.itemView.findViewById(R.id.ivImage);
        // The photo loads asynchronously, so the test waits for a drawable before rebinding.
        assertTrue(Wait.until(() -> image.getDrawable() != null));
        // the uploaded image's row shows an entry without a photo
        history.getAdapter().bindViewHolder(photo, 1);
        // Once bound to the entry at position 1, which has no photo, the holder's image must be
        // cleared.
        assertTrue(Wait.until(() -> image.getDrawable() == null));
    }

    @Test
    public void contactsAreListedWithTheirIconAndOpen() {
        SupportActivity support = openSupport();
        RecyclerView contacts = support.findViewById(R.id.rvContacts);
        // Four contacts, in the order the expected intents below list them: phone, WhatsApp, web
        // link and e-mail.
        assertTrue(Wait.until(() -> layout(support) && contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 4));

        assertEquals(support.getString(R.string.icon_phone), text(contacts, 0, R.id.tvIcon));
        View whatsapp = contacts.findViewHolderForAdapterPosition(1).itemView;
        // The WhatsApp row shows an image icon and hides the text icon that the other rows fill
        // from string resources.
        assertEquals(View.VISIBLE, whatsapp.findViewById(R.id.ivIcon).getVisibility());
        assertEquals(View.GONE, whatsapp.findViewById(R.id.tvIcon).getVisibility());
        assertEquals(support.getString(R.string.icon_external_link), text(contacts, 2, R.id.tvIcon));
        assertEquals(support.getString(R.string.icon_email), text(contacts, 3, R.id.tvIcon));

        String[][] expected = {{Intent.ACTION_DIAL, "tel:+27110000000"}, {Intent.ACTION_VIEW, "https://wa.me/27820000000"},
                {Intent.ACTION_VIEW, "https://support.example.com"}, {Intent.ACTION_VIEW, "mailto:support@example.com"}};
        for (int i = 0; i < expected.length; i++) {
            contacts.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity consumes the intent, so each pass reads the one that this
            // click started. The phone number dials, and the others open with ACTION_VIEW.
            Intent opened = shadowOf(support).getNextStartedActivity();
            assertEquals(expected[i][0], opened.getAction());
            assertEquals(expected[i][1], opened.getDataString());
        }
    }
}
