/*
 * Exercises the data loaders as they run through RealmController.load against the backend server,
 * checking what lands in Realm, which progress messages reach the screen and when the success
 * callback runs. setUp starts the server and empties every table the loaders write, so the counts
 * reflect only what a test loads. Each loader gets a Screen that records progress and can claim to
 * be finishing, plus a shared counter as its success callback. Many loads finish asynchronously,
 * so tests poll with await, which keeps idling the main looper where posted work is delivered.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.AccessEventContract;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.FirearmStatusContract;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.TombstoneContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import backend.BackendServer;
import backend.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmModel;

/** The loaders through RealmController against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoaderSyncTest {
    /**
     * A minimal IAsyncActivity: it records every showProgress message in order, ignores
     * hideProgress, and lets a test set finishing to see which loaders stop.
     */
    static class Screen implements IAsyncActivity {
        boolean finishing;
        final List<String> messages = new ArrayList<>();

        @Override public boolean isFinishing() { return finishing; }
        @Override public void showProgress(String message) { messages.add(message); }
        @Override public void hideProgress() { }
    }

    private BackendServer server;
    private Realm realm;
    private final Screen screen = new Screen();
    /**
     * Passed as done::incrementAndGet to the loaders. Tests wait for a target value and, where an
     * extra call would be wrong, check it again after a pause.
     */
    private final AtomicInteger done = new AtomicInteger();
    /**
     * RealmController is obtained through getInstance, so state such as its user paging counters
     * is shared across loads. The paged test checks that this state is reset.
     */
    private final RealmController controller = RealmController.getInstance();

    @Before
    public void setUp() {
        server = TestBackend.start();
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (Class<? extends RealmModel> c : List.of(UserContract.class, ContactContract.class, CustomerContract.class, CaseContract.class,
                    RegularContract.class, AccessEventContract.class, FirearmStatusContract.class, TombstoneContract.class, LookupItemContract.class)) r.delete(c);
        });
    }

    @After
    public void tearDown() {
        realm.close();
        server.stop();
    }

    /**
     * Polls the condition about every 10 ms for up to 20 seconds. Each round idles the main looper
     * so posted callbacks and results are delivered, and the test fails with "timed out" once the
     * deadline passes.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    long count(Class<? extends RealmModel> c) {
        return realm.where(c).count();
    }

    /**
     * Inserts or updates the parsed rows in one transaction, so a test can put rows in place
     * before a loader runs.
     */
    void store(Class<? extends RealmModel> c, String json) throws Exception {
        JSONArray rows = new JSONArray(json);
        realm.executeTransaction(r -> r.createOrUpdateAllFromJson(c, rows));
    }

    static JSONObject row(String json) throws Exception {
        return new JSONObject(json);
    }

    @Test
    public void fullSyncStoresTheFilteredRowsAndCallsOnSuccess() throws Exception {
        controller.load(new LoadUsers(screen, "", done::incrementAndGet), realm);
        await(() -> done.get() == 1);
        // the seed's staff user (type 2) is not among the requested UserTypeIDs
        assertEquals(2, count(UserContract.class));
        assertEquals("Sipho Nkosi", realm.where(UserContract.class).equalTo("UserName", "STU1001").findFirst()._displaySelect());
        // A full user load posts a single title message and no per-record progress.
        assertEquals(List.of("Loading user database...."), screen.messages);
    }

    @Test
    public void incrementalSyncSendsTheFilterFirstThenOnlyNewerEdits() throws Exception {
        // On the first incremental run, with no contacts stored, the ContactGuid filter is sent,
        // so exactly contact 1002 is stored.
        controller.load(new LoadContactsFromLastEditDate(screen, "&ContactGuid=c0a8e1f2-0000-4000-8000-000000001002", done::incrementAndGet), realm);
        await(() -> done.get() == 1);
        assertEquals(1, count(ContactContract.class));

        JSONArray contacts = server.table("ContactContract");
        contacts.put(row("{\"ContactGuid\":\"new-3\",\"ContactName\":\"New\",\"LastEditDate\":\"2026-03-01T08:00:00Z\"}"));
        // The row at index 1 is contact 1002. It gets a new name and a later LastEditDate, and
        // new-3 is added, so both are newer than anything stored.
        contacts.getJSONObject(1).put("ContactName", "Sam Renamed").put("LastEditDate", "2026-04-01T08:00:00Z");
        // This filter would match nothing, yet the rows still arrive, which shows the second run
        // requests edits after the newest stored one instead.
        controller.load(new LoadContactsFromLastEditDate(screen, "&ContactGuid=none", done::incrementAndGet), realm);
        await(() -> done.get() == 2);
        // the older, unchanged contact 1001 is not requested; the filter is dropped
        assertEquals(2, count(ContactContract.class));
        assertNotNull(realm.where(ContactContract.class).equalTo("ContactGuid", "new-3").findFirst());
        assertEquals("Sam Renamed", realm.where(ContactContract.class).equalTo("ContactGuid", "c0a8e1f2-0000-4000-8000-000000001002").findFirst().realmGet$ContactName());
    }

    @Test
    public void pagedUserSyncRunsEveryPageThenResetsAndCallsOnSuccessOnce() throws Exception {
        // 2500 extra users of type 1 are added to the seeded ones so the sync must run through
        // several pages.
        JSONArray users = server.table("UserContract");
        for (int i = 0; i < 2500; i++)
            users.put(row("{\"UserGuid\":\"g" + i + "\",\"UserName\":\"U" + i + "\",\"UserTypeID\":1,\"LastEditDate\":\"2026-05-01T08:00:00Z\"}"));
        controller.load(new LoadUsersFromLastEditDate(screen, done::incrementAndGet), realm);
        await(() -> done.get() == 1);
        // A short pause and one more looper pass give a second onSuccess the chance to arrive;
        // done must still be 1.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.get());
        // 2502 is the 2500 added users plus the 2 seeded users of the requested types.
        assertEquals(2502, count(UserContract.class));
        assertEquals("Loading Users....", screen.messages.get(0));
        assertTrue(screen.messages.get(2), screen.messages.get(2).startsWith("Loading User Record 2000 of 2503"));
        // The log holds one title and two per-page progress lines, the later one at record 2000.
        assertEquals(3, screen.messages.size());
        // After the last page the controller clears its start, total and start time, so the next
        // paged sync starts from zero.
        assertEquals(0, controller.getStartUsers());
        assertEquals(0, controller.getTotalUsers());
        assertNull(controller.getInitialUserTime());
    }

    @Test
    public void refreshLoadersRunWithoutAnActivity() throws Exception {
        // Refresh loaders take no activity. The contact refresh has no success callback, so the
        // wait also checks the contact count.
        controller.load(new RefreshContactsFromLastEditDate(null), realm);
        controller.load(new RefreshTombstonesFromLastEditDate("", done::incrementAndGet), realm);
        await(() -> done.get() == 1 && count(ContactContract.class) == 2);
        assertEquals(1, count(TombstoneContract.class));
    }

    @Test
    public void visitorSchedulesPurgeEndedOnesAndPinsDropOldOnes() throws Exception {
        // Rows that ended long ago are stored first; the loaders must remove them, not just add
        // the server's rows.
        store(RegularContract.class, "[{\"VisitorScheduleGuid\":\"old\",\"EndDate\":\"2021-01-01T00:00:00Z\"}]");
        store(CaseContract.class, "[{\"CaseGuid\":\"old\",\"EndDate\":\"2021-01-01T00:00:00Z\"}]");
        controller.load(new LoadVisitorsSchedules(screen, done::incrementAndGet), realm);
        controller.load(new LoadActivePins(screen, done::incrementAndGet), realm);
        await(() -> done.get() == 2);
        // only active schedules and pins come from the server; the stored ended ones are gone
        assertEquals(3, count(RegularContract.class));
        assertEquals(2, count(CaseContract.class));
        assertNull(realm.where(RegularContract.class).equalTo("VisitorScheduleGuid", "old").findFirst());
        assertNull(realm.where(CaseContract.class).equalTo("CaseGuid", "old").findFirst());

        // case-01 is made to have ended locally. RefreshActivePins is checked without waiting, and
        // it removes that case rather than leaving it with the remaining one.
        store(CaseContract.class, "[{\"CaseGuid\":\"case-01\",\"EndDate\":\"2021-01-01T00:00:00Z\"}]");
        controller.load(new RefreshActivePins(), realm);
        assertEquals(1, count(CaseContract.class));
    }

    @Test
    public void firearmStatesAreFetchedOnlyWhileNoneAreStored() throws Exception {
        controller.load(new LoadFirearmStates(screen, "", done::incrementAndGet), realm);
        await(() -> done.get() == 1);
        assertEquals(3, count(FirearmStatusContract.class));
        server.table("FirearmStatusContract").put(row("{\"FirearmStatusID\":4,\"Name\":\"Lost\"}"));
        controller.load(new LoadFirearmStates(screen, "", done::incrementAndGet), realm);
        // With states already stored, the second load calls onSuccess at once and posts no second
        // progress message.
        assertEquals(2, done.get());
        assertEquals(List.of("Loading Firearm states...."), screen.messages);
    }

    @Test
    public void lookupsAskTheServerWhenNothingIsStored() throws Exception {
        List<String> found = new ArrayList<>();
        // onSearchResult receives server results together with the foundLocal flag, and
        // onSearchExactResult receives a single event found locally.
        RealmHelper.AccessEventsSearchListener listener = new RealmHelper.AccessEventsSearchListener() {
            @Override public void onSearchResult(ArrayList<AccessEventContract> events, boolean foundLocal) { found.add(events.size() + " online " + foundLocal); }
            @Override public void onSearchExactResult(AccessEventContract aec) { found.add(aec._id() + " local"); }
        };
        assertNull(RealmHelper.findBlockedAccessEvent("STU1002"));
        // Nothing is stored locally yet, so the server is asked and returns one event for STU1002
        // at C100.
        RealmHelper.findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(screen, "STU1002", "C100", listener);
        await(() -> found.size() == 1);
        // After the first search has stored ae-0002, the second lookup is answered locally, while
        // STU1002 at C200 goes to the server and gets nothing. The asserted order shows the
        // callbacks arrived in that sequence.
        RealmHelper.findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(screen, "9203030800089", "", listener);
        RealmHelper.findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(screen, "STU1002", "C200", listener);
        await(() -> found.size() == 3);
        assertEquals(List.of("1 online false", "ae-0002 local", "0 online false"), found);
        // The event stored by the online search is the one found as blocked for STU1002.
        assertEquals("ae-0002", RealmHelper.findBlockedAccessEvent("STU1002")._id());
    }

    @Test
    public void finishingOrAbsentActivityStopsTheLoadersThatCheckIt() throws Exception {
        // Every loader below gets a finishing or a null activity. Only one of them reaches
        // onSuccess: customers are stored, but contacts, lookups and tombstones are not, and
        // LoadCustomers posts no progress.
        screen.finishing = true;
        controller.load(new LoadCustomersFromLastEditDate(null, "", done::incrementAndGet), realm);
        controller.load(new LoadContactsFromLastEditDate(screen, "", done::incrementAndGet), realm);
        controller.load(new LoadLookupItemsFromLastEditDate(screen, "", done::incrementAndGet), realm);
        controller.load(new LoadTombstonesFromLastEditDate(screen, "", done::incrementAndGet), realm);
        controller.load(new LoadCustomers(screen, "", done::incrementAndGet), realm);
        await(() -> done.get() == 1);
        // The pause and extra looper pass give any stopped loader time to call onSuccess late, so
        // the count of 1 is final.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.get());
        assertEquals(0, count(ContactContract.class) + count(LookupItemContract.class) + count(TombstoneContract.class));
        assertEquals(2, count(CustomerContract.class));
        assertFalse(screen.messages.contains("Loading Customers...."));
    }
}
