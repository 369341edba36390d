/*
 * Drives the support screen. SupportViewModel supplies three things: the stored tickets as
 * LiveData, the current search text, and the result of the server request. The activity feeds them
 * into a paged ticket adapter and a contact list. All observers are attached before
 * RequestSupportTickets runs, so no result is missed. Each keystroke sets the filter, and the
 * filter observer makes showTickets switch between all tickets and a filtered query. Row taps are
 * wired through child attach listeners, not inside the adapters. The contact adapter exists only
 * once a request has returned contacts.
 */
package com.galvanix.accesscontrol.modules.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.support.adapters.SupportContactAdapter;
import com.galvanix.accesscontrol.modules.support.adapters.SupportTicketAdapter;
import com.galvanix.accesscontrol.modules.support.model.RequestTicketResponse;
import com.galvanix.accesscontrol.modules.support.model.SupportContact;
import com.galvanix.accesscontrol.modules.support.model.SupportViewModel;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.function.IntConsumer;

import io.realm.RealmResults;

/**
 * The member's support tickets (searchable, paged) with the support contacts above them. A tap on
 * a ticket opens its details; a tap on a contact opens the dialer, WhatsApp, the browser or mail.
 */
public class SupportActivity extends AppCompatActivity {
    private static final String TAG = "SupportActivity";

    private SupportViewModel mViewModel;
    private SupportTicketAdapter mTicketAdapter;
    private SupportContactAdapter mContactAdapter;
    /**
     * The unfiltered results from the last delivery of getSupportTickets(). showTickets uses them
     * when the search is empty. They stay null until the first delivery.
     */
    private RealmResults<SupportTicket> mAllTickets;

    RecyclerView rvTickets;
    RecyclerView rvContacts;
    TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setTitle(R.string.support_title);

        rvTickets = findViewById(R.id.rvTickets);
        rvContacts = findViewById(R.id.rvContacts);
        tvError = findViewById(R.id.tvError);

        mViewModel = new ViewModelProvider(this).get(SupportViewModel.class);
        ((TextView) findViewById(R.id.tvDisclaimer)).setText(mViewModel.mDisclaimer);

        // Starts without data; showTickets supplies the tickets once the view model delivers them.
        mTicketAdapter = new SupportTicketAdapter(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvTickets.setLayoutManager(layoutManager);
        rvTickets.setAdapter(mTicketAdapter);
        rvTickets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // the last row shown: the next page is added
                if (layoutManager.findLastVisibleItemPosition() >= mTicketAdapter.getItemCount() - 1) {
                    // onScrolled runs for each scroll step, so loadMore can be called more than
                    // once while the last row stays visible. With 20 rows, any step that shows
                    // position 19 calls it.
                    mTicketAdapter.loadMore();
                }
            }
        });
        // The tapped position is resolved to the adapter's item; openTicket ignores a null item.
        onRowClick(rvTickets, position -> openTicket(mTicketAdapter.getItem(position)));
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        // mContactAdapter is set only when a request returns contacts. rvContacts has no rows
        // before setAdapter, so no tap can reach this lambda while it is still null.
        onRowClick(rvContacts, position -> openContact(mContactAdapter.getItem(position)));

        // Each delivery replaces the unfiltered list and redraws with the current filter, so the
        // search stays applied when the ticket set changes.
        mViewModel.getSupportTickets().observe(this, tickets -> {
            mAllTickets = tickets;
            showTickets();
        });
        // The emitted value is not used here; showTickets reads the filter back from the same
        // LiveData.
        mViewModel.onFilterChange().observe(this, filter -> showTickets());
        mViewModel.onRequestTickets().observe(this, event -> {
            // a null value comes first, before the event of the same request
            if (event == null || event.isHandled()) return;
            Pair<Throwable, RequestTicketResponse> result = event.getEvent();
            // A non-null first means the request failed, and its message is shown. Otherwise
            // second is used, and a response without contacts leaves the current contact list in
            // place.
            if (result.first != null) {
                tvError.setText(result.first.getMessage());
                tvError.setVisibility(View.VISIBLE);
            } else {
                tvError.setVisibility(View.GONE);
                if (result.second.mContacts != null) {
                    mContactAdapter = new SupportContactAdapter(result.second.mContacts);
                    rvContacts.setAdapter(mContactAdapter);
                }
            }
        });

        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke updates the filter, which fires the filter observer and runs a
                // new Realm query through showTickets.
                mViewModel.setFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs on every onCreate, including after a configuration change, because nothing guards
        // it.
        mViewModel.RequestSupportTickets();
    }

    /** All tickets, or those matching the search. */
    private void showTickets() {
        // Reads the filter back from the LiveData instead of taking it as an argument, so both
        // observers share this one path.
        String filter = mViewModel.onFilterChange().getValue();
        // A null or empty filter shows mAllTickets; anything else runs a fresh filtered query in
        // the view model. For example, typing "net" lists tickets with "net" in one of their
        // fields, and clearing the box returns to the full list.
        mTicketAdapter.updateData(StringHelper.isNullOrEmpty(filter) ? mAllTickets : mViewModel.getSupportTickets(filter));
    }

    private void openTicket(SupportTicket ticket) {
        if (ticket == null) return;
        // Only the TicketGUID is passed on, and TicketDetailActivity looks the ticket up again
        // from it.
        startActivity(new Intent(this, TicketDetailActivity.class)
                .putExtra(TicketDetailActivity.TICKET_GUID, ticket.getTicketGUID()));
    }

    private void openContact(SupportContact contact) {
        if (contact == null) return;
        String number = contact.mContactNumber;
        Intent intent;
        // Numbers the adapter classifies as TELEPHONE go to the dialer, with "tel:" added when it
        // is missing. For example, "0123" becomes "tel:0123", while "tel:0123" is used as it is.
        if (SupportContactAdapter.getContactType(number) == SupportContactAdapter.ContactType.TELEPHONE) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number.startsWith("tel:") ? number : "tel:" + number));
        } else {
            // WhatsApp, web and mailto links open in the app that handles them
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
        }
        startActivity(intent);
    }

    /** A tap on a row of the list gives its position. */
    private static void onRowClick(RecyclerView list, IntConsumer onClick) {
        // Listeners are set as rows attach and cleared as they detach, so recycled rows never keep
        // an old listener.
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The position is read at tap time, so it follows changes to the list.
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row being
                // removed, and the consumer receives that value unchanged.
                view.setOnClickListener(v -> onClick.accept(list.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }
}
