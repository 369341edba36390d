/*
 * Stand-in for the app's own server (part of BackendServer): the foundation's endpoints, the
 * server log that LogHelper posts to.
 */
package backend;

import org.json.JSONObject;

class CoreEndpoints {
    static void register(BackendServer server) {
        // LogHelper.log: one entry per post, kept in the table "ServerLog".
        server.register("/data/Log.ashx", request -> {
            JSONObject entry = new JSONObject();
            entry.put("MemberNumber", request.get("MemberNumber"));
            entry.put("Code", Integer.parseInt(request.get("Code").isEmpty() ? "0" : request.get("Code")));
            entry.put("Category", request.get("Category"));
            entry.put("Message", request.get("Message"));
            entry.put("LogDate", System.currentTimeMillis());
            server.table("ServerLog").put(entry);
            return BackendServer.Response.result(200, "Logged");
        });
    }
}
