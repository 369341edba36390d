package com.galvanix.accesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.TombstoneContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BackendServer server;
    private Realm realm;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The Guard flag makes the launch run as a guard.
        TestBackend.settings().edit().putBoolean("Guard", true).commit();
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.delete(UserContract.class);
            r.delete(LookupItemContract.class);
            r.delete(CaseContract.class);
            r.delete(TombstoneContract.class);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guardStartSyncsTheReferenceDataAndRefreshesItInFront() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AccessControlApplication);
        assertNotNull(AccessControlApplication.getAppContext());

        // Added before launch; its LastEditDate is the value the header date assertion below
        // expects.
        server.table("RegularContract").put(new JSONObject().put("VisitorScheduleGuid", "vs-new").put("MemberNumber", "M1001")
                .put("EndDate", "2099-01-01T00:00:00Z").put("LastEditDate", "2026-06-01T08:00:00Z"));
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        ViewGroup modules = controller.get().findViewById(R.id.launch_modules);
        assertNotNull(modules);
        // The test waits until tombstones appear and reads the other tables only after that.
        assertTrue(Wait.until(() -> !realm.where(TombstoneContract.class).findAll().isEmpty()));
        assertTrue(realm.where(UserContract.class).count() > 0);
        // Every lookup row on the server must arrive: the local count has to equal the server
        // table's length.
        assertEquals(server.table("LookupItemContract").length(), realm.where(LookupItemContract.class).count());
        // the schedules refresh asks from the schedules' own newest edit date, not from a later list's
        assertEquals(Date.from(Instant.parse("2026-06-01T08:00:00Z")), RealmController.getInstance().getLastVisitorSchedulesEditDateFromHeader());

        // back in front: the background refresh picks up what changed on the server
        server.table("CaseContract").put(new JSONObject().put("CaseGuid", "case-new").put("PIN", "111222")
                .put("StartDate", "2026-01-01T00:00:00Z").put("EndDate", "2099-01-01T00:00:00Z")
                .put("LastEditDate", "2099-01-01T00:00:00Z"));
        // Driving the activity through pause, stop, restart, start and resume puts the app back in
        // front, which should start the background refresh.
        controller.pause().stop().restart().start().resume();
        // The new case arriving within Wait's 10 s shows that the refresh fetched it.
        assertTrue(Wait.until(() -> realm.where(CaseContract.class).equalTo("CaseGuid", "case-new").findFirst() != null));
    }
}
