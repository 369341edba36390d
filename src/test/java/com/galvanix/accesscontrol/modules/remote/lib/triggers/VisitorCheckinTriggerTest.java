/*
 * Exercises the visitor check-in remote end to end against a local test backend. Each test builds
 * a VisitorCheckIn remote for a visitor code, triggers it and waits for its single result. A fresh
 * backend is started before every test and stopped after it, and its tables are read back to see
 * what the trigger wrote. One test covers a successful check-in with a photo. The other covers, in
 * order, a duplicate check-in, an unknown code and a stopped server.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.CheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.DuplicateCheckinException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

@RunWith(RobolectricTestRunner.class)
public class VisitorCheckinTriggerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses the visitor code as the remote ID and attaches PhotoData only when a photo is given. It
     * then triggers in the test application and blocks until the first result arrives, which must
     * be of the VisitorCheckIn type.
     */
    private RemoteTriggerResult checkIn(String visitor, String photo) throws Exception {
        Remote.Builder builder = new Remote.Builder().setRemoteID(visitor);
        if (photo != null) builder.putExtra("PhotoData", photo);
        Remote remote = builder.build(RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.VisitorCheckIn));
        // The subscriber may run off the test thread, so the result is held in an AtomicReference
        // and polled by Wait.until instead of being returned directly.
        AtomicReference<RemoteTriggerResult> result = new AtomicReference<>();
        remote.trigger(RuntimeEnvironment.getApplication()).subscribe(result::set);
        assertTrue(Wait.until(() -> result.get() != null));
        assertEquals(RemoteStrategy.RemoteType.VisitorCheckIn, result.get().getType());
        return result.get();
    }

    @Test
    public void expectedVisitorIsCheckedInWithPhoto() throws Exception {
        RemoteTriggerResult result = checkIn("VISITOR-PIN-4821", "cGhvdG8=");
        assertEquals(RemoteTriggerResult.Result.RESULT_OK, result.getResult());
        assertNull(result.getMessage());
        // This test sends only one check-in, so the written row is the first in RemoteCheckins.
        // CheckedInBy holds the member number the backend records for it.
        JSONObject visitor = server.table("RemoteCheckins").getJSONObject(0);
        assertTrue(visitor.getBoolean("CheckedIn"));
        assertEquals("cGhvdG8=", visitor.getString("PhotoData"));
        assertEquals("M1001", visitor.getString("CheckedInBy"));
    }

    @Test
    public void duplicateOtherCodeAndTransportErrorAreReported() throws Exception {
        // The backend already has this code checked in, so the result carries a
        // DuplicateCheckinException whose message names the visitor.
        RemoteTriggerResult duplicate = checkIn("VISITOR-PIN-7315", null);
        assertTrue(duplicate.getException() instanceof DuplicateCheckinException);
        assertEquals("Mary Guest is already checked in", duplicate.getException().getMessage());

        RemoteTriggerResult unknown = checkIn("NOT-EXPECTED", null);
        // An unknown code yields exactly the base CheckinException, not a subclass, and the
        // server's text becomes the result message.
        assertEquals(CheckinException.class, unknown.getException().getClass());
        assertEquals("Visitor not expected", unknown.getMessage());

        // With the server stopped the request cannot complete, so the result is RESULT_FAILED with
        // the generic retry message. A server is started again afterwards so tearDown has one to
        // stop.
        server.stop();
        RemoteTriggerResult offline = checkIn("VISITOR-PIN-4821", null);
        assertEquals(RemoteTriggerResult.Result.RESULT_FAILED, offline.getResult());
        assertEquals("Visitor Checkin Unsuccessful. Please Retry", offline.getMessage());
        server = BackendServer.start();
    }
}
