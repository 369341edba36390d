/*
 * Stand-in for the app's own server (part of BackendServer): the support tickets of TicketRepository.
 * Tables: "SupportTickets" (each with MemberNumber, its state and its SupportTicketLogs, oldest
 * first), "SupportContacts" and "SupportTicketStates" ({Text, Value, Color}).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SupportEndpoints {
    static void register(BackendServer server) {
        // The member's tickets and the support contacts.
        server.register("/data/SupportTickets.ashx", request -> {
            JSONArray tickets = new JSONArray();
            JSONArray all = server.table("SupportTickets");
            for (int i = 0; i < all.length(); i++) {
                JSONObject ticket = all.getJSONObject(i);
                if (ticket.optString("MemberNumber").equalsIgnoreCase(request.get("membershipNumber"))) tickets.put(ticket);
            }
            return BackendServer.Response.json(new JSONObject()
                    .put("Contacts", server.table("SupportContacts"))
                    .put("Tickets", tickets));
        });
        // One ticket with its log and the states it can be set to.
        server.register("/data/SupportTicketDetails.ashx", request -> {
            JSONObject ticket = find(server, request.get("TicketGUID"));
            if (ticket == null) return BackendServer.Response.result(404, "Ticket not found");
            JSONArray states = new JSONArray();
            JSONArray all = server.table("SupportTicketStates");
            for (int i = 0; i < all.length(); i++) {
                JSONObject state = all.getJSONObject(i);
                states.put(new JSONObject().put("Text", state.getString("Text")).put("Value", state.getString("Value")));
            }
            return BackendServer.Response.json(new JSONObject()
                    .put("SupportTicketStatusID", ticket.getInt("SupportTicketStatusID"))
                    .put("SupportTicketStates", states)
                    .put("Ticket", ticket));
        });
        // A reply: added to the ticket's log, and the ticket set to the state posted.
        server.register("/data/SupportTicketReply.ashx", request -> {
            JSONObject ticket = find(server, request.get("TicketGUID"));
            if (ticket == null) return BackendServer.Response.result(404, "Ticket not found");
            String reply = request.get("Reply");
            String photo = request.get("PhotoGuid");
            if (reply.trim().isEmpty() && photo.isEmpty()) return BackendServer.Response.result(400, "A reply needs text or a photo");
            JSONObject state = state(server, request.get("SupportTicketStatusID"));
            if (state == null) return BackendServer.Response.result(400, "Unknown ticket state");
            JSONObject log = new JSONObject()
                    .put("Reply", reply)
                    .put("PhotoGuid", photo)
                    .put("ContactGuid", request.get("ContactGuid"))
                    .put("CreationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
            if (!ticket.has("SupportTicketLogs")) ticket.put("SupportTicketLogs", new JSONArray());
            ticket.getJSONArray("SupportTicketLogs").put(log);
            ticket.put("SupportTicketStatusID", state.getInt("Value"));
            ticket.put("SupportTicketStatusName", state.getString("Text"));
            ticket.put("SupportTicketStatusColor", state.getString("Color"));
            return BackendServer.Response.result(200, "Reply saved");
        });
    }

    private static JSONObject find(BackendServer server, String ticketGuid) throws Exception {
        JSONArray all = server.table("SupportTickets");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("TicketGUID").equalsIgnoreCase(ticketGuid)) return all.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject state(BackendServer server, String value) throws Exception {
        JSONArray all = server.table("SupportTicketStates");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Value").equals(value)) return all.getJSONObject(i);
        }
        return null;
    }
}
