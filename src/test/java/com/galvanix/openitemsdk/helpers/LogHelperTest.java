/*
 * Checks that LogHelper.log sends its member number, code, category and message to the backend,
 * where they land as one row of the ServerLog table. A fresh server is started before each test
 * and stopped after it, so the table starts empty and the length check of 1 holds.
 */
package com.galvanix.openitemsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logReachesTheServerLog() throws Exception {
        LogHelper.log("M1001", 500, "Booking", "Invalid Result");
        // The send completes asynchronously, so the table is polled with Wait.until rather than
        // read at once.
        assertTrue(Wait.until(() -> server.table("ServerLog").length() == 1));
        JSONObject entry = server.table("ServerLog").getJSONObject(0);
        assertEquals("M1001", entry.getString("MemberNumber"));
        assertEquals(500, entry.getInt("Code"));
        assertEquals("Booking", entry.getString("Category"));
        assertEquals("Invalid Result", entry.getString("Message"));
    }
}
