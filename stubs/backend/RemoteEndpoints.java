/*
 * Stand-in for the app's own server (part of BackendServer): the remotes' endpoints. Sign-in of a
 * session by QR (Account/PulsePasswordless), a visitor check-in by remote (Visitors/RemoteCheckin)
 * and the online fail-over trigger of a gate (Remotes/Trigger). Seed tables: "PasswordlessSessions",
 * "RemoteCheckins", "OnlineRemotes"; each trigger is kept in "RemoteTriggers".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class RemoteEndpoints {
    static void register(BackendServer server) {
        // A session's Status decides the answer: Pending signs it in (200), Authenticated and
        // Expired answer 706 with a message, Failed answers 500 with the row's Message. An unknown
        // session answers 404.
        server.register("/Account/PulsePasswordless", request -> {
            String member = request.get("membershipNumber");
            if (find(server.table("Members"), "MemberNumber", member) == null) {
                return BackendServer.Response.result(500, "Unknown member " + member);
            }
            JSONObject session = find(server.table("PasswordlessSessions"), "SessionId", request.get("PasswordlessSessionId"));
            if (session == null) {
                return BackendServer.Response.result(404, "Session not found");
            }
            switch (session.optString("Status")) {
                case "Pending":
                    session.put("Status", "Authenticated");
                    session.put("MemberNumber", member);
                    session.put("PhotoData", request.get("PhotoData"));
                    session.put("AuthenticatedDate", System.currentTimeMillis());
                    return BackendServer.Response.result(200, "Session Authenticated");
                case "Authenticated":
                    return BackendServer.Response.result(706, "Session already signed in");
                case "Expired":
                    return BackendServer.Response.result(706, "Session has expired. Please refresh the code");
                default:
                    return BackendServer.Response.result(500, session.optString("Message", "Session could not be signed in"));
            }
        });

        // An expected visitor (by RemoteID) is checked in once: 200, then 201 for a repeat; an
        // unknown one answers 404.
        server.register("/Visitors/RemoteCheckin", request -> {
            JSONObject visitor = find(server.table("RemoteCheckins"), "RemoteID", request.get("RemoteID"));
            if (visitor == null) {
                return BackendServer.Response.result(404, "Visitor not expected");
            }
            if (visitor.optBoolean("CheckedIn")) {
                return BackendServer.Response.result(201, visitor.optString("VisitorName") + " is already checked in");
            }
            visitor.put("CheckedIn", true);
            visitor.put("CheckedInBy", request.get("membershipNumber"));
            visitor.put("PhotoData", request.get("PhotoData"));
            visitor.put("CheckInDate", System.currentTimeMillis());
            return BackendServer.Response.result(200, visitor.optString("VisitorName") + " checked in");
        });

        // A gate that is online (by RemoteID = its CheckpointGuid) opens for a known member: 200;
        // an offline gate answers 503, an unknown one 404.
        server.register("/Remotes/Trigger", request -> {
            String member = request.get("membershipNumber");
            if (find(server.table("Members"), "MemberNumber", member) == null) {
                return BackendServer.Response.result(403, "Unknown member " + member);
            }
            JSONObject gate = find(server.table("OnlineRemotes"), "RemoteID", request.get("RemoteID"));
            if (gate == null) {
                return BackendServer.Response.result(404, "Unknown remote");
            }
            if (!gate.optBoolean("Online")) {
                return BackendServer.Response.result(503, gate.optString("Name") + " is offline");
            }
            JSONObject trigger = new JSONObject();
            trigger.put("RemoteID", gate.optString("RemoteID"));
            trigger.put("MemberNumber", member);
            trigger.put("TriggerDate", System.currentTimeMillis());
            server.table("RemoteTriggers").put(trigger);
            return BackendServer.Response.result(200, gate.optString("Name") + " opened online");
        });
    }

    private static JSONObject find(JSONArray table, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.optJSONObject(i);
            if (row != null && row.optString(field).equalsIgnoreCase(value)) return row;
        }
        return null;
    }
}
