/*
 * Stand-in for the app's own server (part of BackendServer): the foundation's endpoints, the
 * server log that LogHelper posts to, and the photos the screens show (table "Photos": PhotoGuid,
 * PhotoData as base64 PNG).
 */
package backend;

import android.util.Base64;

import org.json.JSONArray;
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
        // A stored photo by its guid: /Data/Image.ashx?DrawImageType=Photo&PhotoGuid=<guid>
        server.register("/Data/Image.ashx", request -> {
            JSONArray photos = server.table("Photos");
            for (int i = 0; i < photos.length(); i++) {
                if (photos.getJSONObject(i).getString("PhotoGuid").equalsIgnoreCase(request.get("PhotoGuid"))) {
                    BackendServer.Response response = new BackendServer.Response(200, "");
                    response.image = Base64.decode(photos.getJSONObject(i).getString("PhotoData"), Base64.DEFAULT);
                    return response;
                }
            }
            return new BackendServer.Response(404, "{\"Message\":\"No photo\"}");
        });
    }
}
