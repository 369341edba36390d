/*
 * Checks both form-post paths of HttpClientHelper against the backend server: the Observable
 * variant posting to the log endpoint, and the callback variant posting to a path that does not
 * exist. A success gives a result with no Error, the HTTP status and the server's message text. A
 * failure gives a result with Error set and a return code of 0. Results arrive asynchronously, so
 * each is captured in an AtomicReference and polled with Wait.until.
 */
package com.galvanix.openitemsdk.helpers.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvanix.openitemsdk.helpers.APIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {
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
    public void formPostGivesReturnCodeAndMessage_andHttpFailureGivesError() {
        Map<String, String> form = new HashMap<>();
        form.put("MemberNumber", "M1001");
        form.put("Code", "0");
        form.put("Category", "Test");
        // The ampersand and equals sign must survive form encoding; the stored log row shows the
        // value arrives unchanged.
        form.put("Message", "a & b = c");
        AtomicReference<HttpResponseResult> ok = new AtomicReference<>();
        HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("/data/Log.ashx"), form)
                .subscribe(ok::set);
        assertTrue(Wait.until(() -> ok.get() != null));
        assertNull(ok.get().Error);
        assertEquals(200, ok.get().getReturnCode());
        assertEquals("Logged", ok.get().getMessage());
        assertEquals("a & b = c", server.table("ServerLog").optJSONObject(0).optString("Message"));

        AtomicReference<HttpResponseResult> failed = new AtomicReference<>();
        HttpClientHelper.volleyPOSTFormData(APIHelper.getBaseUrlWithPathString("no/such/path"), form, failed::set);
        assertTrue(Wait.until(() -> failed.get() != null));
        assertNotNull(failed.get().Error);
        // A failed request reports 0 rather than an HTTP error status.
        assertEquals(0, failed.get().getReturnCode());
    }
}
