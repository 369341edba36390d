/*
 * Shows one support ticket and lets the member answer it. The GUID from the intent drives two
 * view-model calls. init delivers the stored ticket for the header, and requestTicketDetails
 * delivers the server details that fill the history, the state spinner and mDetails. A successful
 * reply clears the box and requests the details again, so the history gains the new entry. Every
 * LiveData event is skipped when it is null or already handled.
 */
package com.galvanix.accesscontrol.modules.support;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.support.adapters.SupportHistoryAdapter;
import com.galvanix.accesscontrol.modules.support.model.SupportTicketDetails;
import com.galvanix.accesscontrol.modules.support.model.TicketDetailViewModel;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;

import java.util.List;

/**
 * One ticket: its state, its history (newest first) and a reply box with the state to set.
 */
public class TicketDetailActivity extends AppCompatActivity {
    private static final String TAG = "TicketDetailActivity";
    public static final String TICKET_GUID = "TICKET_GUID";

    private TicketDetailViewModel mViewModel;
    /**
     * Null until the first details arrive; until then sendReply falls back to the view model's
     * state id.
     */
    private SupportTicketDetails mDetails;
    /**
     * Taken from the intent extra; it is null when the activity was started without TICKET_GUID.
     */
    private String mTicketGuid;

    TextView tvSummary, tvDetails, tvState, tvError;
    RecyclerView rvHistory;
    Spinner spState;
    EditText etReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        mTicketGuid = getIntent().getStringExtra(TICKET_GUID);

        tvSummary = findViewById(R.id.tvSummary);
        tvDetails = findViewById(R.id.tvDetails);
        tvState = findViewById(R.id.tvState);
        tvError = findViewById(R.id.tvError);
        rvHistory = findViewById(R.id.rvHistory);
        spState = findViewById(R.id.spState);
        etReply = findViewById(R.id.etReply);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));

        mViewModel = new ViewModelProvider(this).get(TicketDetailViewModel.class);
        mViewModel.onInit().observe(this, event -> {
            if (event == null || event.isHandled()) return;
            showTicket(event.getEvent());
        });
        mViewModel.onTicketDetails().observe(this, event -> {
            if (event == null || event.isHandled()) return;
            Pair<Throwable, SupportTicketDetails> result = event.getEvent();
            if (result.first != null) {
                // The same error line serves both detail loading and reply failures, so a later
                // success elsewhere does not hide it unless the reply path clears it.
                showError(result.first.getMessage());
            } else {
                showDetails(result.second);
            }
        });
        mViewModel.onPostReply().observe(this, event -> {
            if (event == null || event.isHandled()) return;
            String error = event.getEvent();
            if (error == null) {
                etReply.setText("");
                tvError.setVisibility(View.GONE);
                // Fetches the details again, so the new reply appears in the history and the state
                // label follows the state just set.
                mViewModel.requestTicketDetails(mTicketGuid);
            } else {
                showError(error);
            }
        });
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen state's name goes to the view model. Setting the adapter and the
                // selection in showDetails can also fire this, so the preselected current state is
                // passed along as well.
                mViewModel.onStateChange((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.btnSend).setOnClickListener(v -> sendReply());

        // Both calls come after the observers are registered, so their first events reach them.
        mViewModel.init(mTicketGuid);
        mViewModel.requestTicketDetails(mTicketGuid);
    }

    private void showTicket(SupportTicket ticket) {
        if (ticket == null) return;
        // For example, a ticket with GUID "ab12" and type "Login" shows "#ab12 - Login".
        tvSummary.setText(String.format("#%s - %s", ticket.getTicketGUID(), ticket.getQueryType()));
        tvDetails.setText(ticket.getDescription());
        tvState.setText(ticket.getState());
    }

    private void showDetails(SupportTicketDetails details) {
        mDetails = details;
        // The server's state name replaces the stored one that showTicket set.
        tvState.setText(details.SupportTicketStatusName);
        // A new history adapter is built on every load, so a reload after a reply shows the full
        // fresh history.
        rvHistory.setAdapter(new SupportHistoryAdapter(details.SupportTicketHistory));
        List<String> states = details.getStates();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, states);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spState.setAdapter(adapter);
        // Preselects the current state. indexOf gives -1 when the name is not among the states,
        // and max turns that into the first entry.
        spState.setSelection(Math.max(0, states.indexOf(details.SupportTicketStatusName)));
    }

    /** Posts the reply with the state chosen (the current one if none was). */
    private void sendReply() {
        // When no details have arrived, or getState maps the chosen name to null, the view model's
        // mTicketStateId is sent instead. The photo argument is always null here.
        Integer state = mDetails == null ? null : mDetails.getState(mViewModel.mTicketChangedState);
        // The reply text is sent exactly as typed, an empty box included.
        mViewModel.postReply(mTicketGuid, state == null ? mViewModel.mTicketStateId : state,
                etReply.getText().toString(), null, AppData.getInstance().getContactGUID());
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }
}
