package backend;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

/**
 * Starts the backend stand-in for a test and points the settings at it: BaseUrl and the seeded
 * member (number, name, contact GUID). Call in @Before, stop the server in @After.
 */
public class TestBackend {
    public static BackendServer start() {
        BackendServer server = BackendServer.start();
        try {
            JSONObject member = server.table("Members").getJSONObject(0);
            // commit writes synchronously, so these settings are in place before the app starts.
            settings().edit()
                    .putString("BaseUrl", server.getBaseUrl())
                    .putString("MemberNumber", member.getString("MemberNumber"))
                    .putString("MemberName", member.getString("MemberName"))
                    .putString("ContactGUID", member.getString("ContactGUID"))
                    .commit();
        } catch (Exception e) {
            // Stops the server before rethrowing, so a failed setup leaves no server running.
            server.stop();
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The app's settings store, for a test to set a setting directly. */
    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("AccessControl", Context.MODE_PRIVATE);
    }
}
