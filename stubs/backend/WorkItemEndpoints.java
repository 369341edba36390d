/*
 * Stand-in for the app's own server (part of BackendServer): the guard's work items. The work
 * item screens configured for the device (table "WorkItemListItems") and the commit of a captured
 * work item (kept in the table "WorkItems").
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class WorkItemEndpoints {
    static void register(BackendServer server) {
        server.register("/data/WorkItemListItems.ashx", request -> BackendServer.Response.json(server.table("WorkItemListItems")));

        // A work item posted twice (same WorkItemGuid) is stored once.
        server.register("/WorkItems/Commit", request -> {
            JSONObject item = request.json;
            if (item == null || item.optString("WorkItemGuid").isEmpty()) {
                return BackendServer.Response.result(400, "WorkItemGuid is required");
            }
            JSONArray items = server.table("WorkItems");
            for (int i = 0; i < items.length(); i++) {
                if (item.optString("WorkItemGuid").equals(items.getJSONObject(i).optString("WorkItemGuid"))) {
                    return BackendServer.Response.result(200, "Already committed");
                }
            }
            item.put("CommitDate", System.currentTimeMillis());
            items.put(item);
            JSONObject answer = new JSONObject();
            answer.put("ReturnCode", 200);
            answer.put("Message", "Committed");
            answer.put("OperationIdentity", item.optString("WorkItemGuid"));
            return BackendServer.Response.json(answer);
        });
    }
}
