/*
 * Builds a support ticket's detail record from a JSON object. It reads the top-level status ID and
 * the list of selectable states, then reads the nested "Ticket" object's ID, status name, color
 * and file URL, and assembles a history from the resolution comment and the ticket logs. JSON
 * errors are sent to Crashlytics instead of being thrown, so the caller may get a partly filled
 * object. getStates and getState then turn the state list into labels, and a chosen label back
 * into its number.
 */
package com.galvanix.accesscontrol.modules.support.model;

import android.util.Log;

import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportTicketDetails {

    public String CustomerID;
    public int SupportTicketStatusID;
    public String ContactGuid;
    public String PhotoGuid;
    public String ContactNumber;
    public String Description;
    public String latestReply;
    public String SupportTicketStatusColor;
    public int SupportTicketID;
    public String SupportTicketStatusName;
    public String FileURL;

    public List<TicketState> SupportTicketStates;
    /**
     * When a resolution comment exists it is added before any log entry, so it sits first in the
     * list.
     */
    public List<TicketHistory> SupportTicketHistory;

    public static final String TAG = "SupportTicketDetails";

    public  SupportTicketDetails(JSONObject json) {
        try {
            if (json.has("SupportTicketStatusID"))
                this.SupportTicketStatusID = json.getInt("SupportTicketStatusID");
            SupportTicketStates = new ArrayList<>();
            SupportTicketHistory = new ArrayList<>();


            // A JSONException on one element ends this loop but keeps the states already added.
            // Parsing of the ticket still goes on because the catch is local.
            if (json.has("SupportTicketStates")) {
                try {
                    JSONArray statesArray = json.getJSONArray("SupportTicketStates");
                    if (statesArray != null && statesArray.length() > 0) {
                        for (int x = 0; x < statesArray.length(); ++x) {
                            SupportTicketStates.add(new TicketState((JSONObject)statesArray.get(x)));
                        }
                    }

                } catch (JSONException ignore) {
                    Crashlytics.getInstance().recordException(ignore);
                }
            }

            // Without a "Ticket" object, only the status ID and the states are set, and every
            // other field keeps its default of null or 0.
            if (!json.has("Ticket"))
                return;

            try {
                JSONObject ticket = json.getJSONObject("Ticket");

                try {
                    // A missing "FileUrl" gives an empty string, while an exception here is
                    // swallowed and leaves FileURL null.
                    this.FileURL = ticket.has("FileUrl") ? ticket.getString("FileUrl") : "";
                } catch (Exception ignored) {

                }

                if (ticket.has("SupportTicketID"))
                    this.SupportTicketID = ticket.getInt("SupportTicketID");
                if (ticket.has("SupportTicketStatusName"))
                    this.SupportTicketStatusName = ticket.getString("SupportTicketStatusName");
                if (ticket.has("SupportTicketStatusColor"))
                    this.SupportTicketStatusColor = ticket.getString("SupportTicketStatusColor");


                if (ticket.has("ResolutionComments")) {
                    // org.json's getString turns a JSON null into the text "null", which the
                    // contains check rejects. The same check also drops any comment that merely
                    // includes that word.
                    if (!StringHelper.isNullOrEmpty(ticket.getString("ResolutionComments")) &&
                            !ticket.getString("ResolutionComments").contains("null")) {
                        TicketHistory history = new TicketHistory(ticket.getString("ResolutionComments"));
                        if (SupportTicketHistory != null) SupportTicketHistory.add(history);
                    }
                }

                if (ticket.has("SupportTicketLogs")) {
                    try {
                        JSONArray ticketLogs = ticket.getJSONArray("SupportTicketLogs");
                        if (ticketLogs != null && ticketLogs.length() > 0) {
                            // Logs are walked from last to first, down to index 0, so the
                            // newest entry comes first.
                            for (int i = ticketLogs.length() - 1; i >= 0; --i) {
                                TicketHistory history = new TicketHistory((JSONObject) ticketLogs.get(i));
                                // CreationDate arrives in the JSON date format and is rewritten in
                                // place as the default display date-time string.
                                history.CreationDate = DateHelper.getDefaultDateTimeFormatted(DateHelper.parseJSONDate(history.CreationDate));
                                if (!StringHelper.isNullOrEmpty(history.Reply) &&
                                        !history.Reply.contains("null")) {
                                    SupportTicketHistory.add(history);
                                } else if(!StringHelper.isNullOrEmpty(history.PhotoGuid) && !history.PhotoGuid.contains("null")){
                                    if(StringHelper.isNullOrEmpty(history.Reply)) {
                                        history.Reply = "Uploaded Image";
                                    }
                                    SupportTicketHistory.add(history);
                                }
                            }
                        }

                    } catch (JSONException ignore) {
                        Crashlytics.getInstance().recordException(ignore);
                    }

                }
            } catch (JSONException ignore){
                Crashlytics.getInstance().recordException(ignore);
            }
        }
        catch (JSONException e)
        {
            Log.d(TAG, e.toString());
            Crashlytics.getInstance().recordException(e);
        }

    }

    public List<String> getStates()
    {
        List<String> states = new ArrayList<>();

        // Loops without a null check, so it relies on the constructor having created the list.
        // Labels come back in source order, duplicates included.
        for(TicketState state: SupportTicketStates)
        {
            states.add(state.Text);
        }

        return states;
    }

    /**
     * Returns the Value of the first state whose Text equals stateText, parsed as an int. Example:
     * with states Open/"1" and Closed/"5", "Closed" gives 5 and "Pending" gives null. A Value of
     * "x" throws NumberFormatException, which the catch also turns into null.
     */
    public Integer getState(String stateText){
        try {
            if (SupportTicketStates != null) {
                for (TicketState state : SupportTicketStates) {
                    if (state.Text.equals(stateText)) {
                        return Integer.parseInt(state.Value);
                    }
                }

            }
            else {
                return null;
            }
        } catch (Exception ex){

        }

        return null;
    }
}
