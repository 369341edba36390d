/*
 * Stand-in for the app's own server (part of BackendServer): the member's regular visitors and
 * possible regulars of RegularVisitorRepository. Tables "RegularContract" (the visitor schedules
 * the guards' sync reads too) and "PossibleRegulars", each row with the MemberNumber it belongs to;
 * only schedules not yet ended are listed.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class VisitorEndpoints {
    static void register(BackendServer server) {
        // The member's regulars and possible regulars.
        server.register("/data/RegularVisitors.ashx", request -> {
            String member = request.get("membershipNumber");
            if (!isMember(server, member)) return new BackendServer.Response(404, "{\"ReturnCode\":404,\"Message\":\"Member not found\"}");
            return BackendServer.Response.json(new JSONObject()
                    .put("Regulars", rows(server.table("RegularContract"), member))
                    .put("PossibleRegulars", rows(server.table("PossibleRegulars"), member)));
        });
        // Adds a regular visitor of its RegularType.
        server.register("/data/AddRegularVisitor.ashx", request -> {
            String member = request.get("membershipNumber");
            if (!isMember(server, member)) return BackendServer.Response.result(404, "Member not found");
            String name = request.get("VisitorName").trim();
            String number = request.get("VisitorNumber").trim();
            if (name.isEmpty()) return BackendServer.Response.result(400, "The visitor's name is required");
            if (number.isEmpty()) return BackendServer.Response.result(400, "The visitor's number is required");
            server.table("RegularContract").put(new JSONObject().put("VisitorScheduleGuid", UUID.randomUUID().toString()).put("MemberNumber", member)
                    .put("VisitorName", name).put("VisitorNumber", number).put("RegularType", request.get("RegularType")));
            return BackendServer.Response.result(200, "Regular added");
        });
    }

    private static boolean isMember(BackendServer server, String member) throws Exception {
        JSONArray members = server.table("Members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("MemberNumber").equalsIgnoreCase(member)) return true;
        }
        return false;
    }

    private static JSONArray rows(JSONArray table, String member) throws Exception {
        JSONArray rows = new JSONArray();
        java.util.Date now = new java.util.Date();
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.has("EndDate") && DataEndpoints.parseDate(row.getString("EndDate")).before(now)) continue;
            if (row.optString("MemberNumber").equalsIgnoreCase(member)) rows.put(row);
        }
        return rows;
    }
}
