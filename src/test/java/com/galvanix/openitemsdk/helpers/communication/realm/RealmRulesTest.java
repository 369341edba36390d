/*
 * Pins down the Realm behaviour the app's data code depends on, using AccessContracts,
 * RegularContract and BookingPin rows on one shared Realm instance. setUp clears those tables and
 * seeds four checkpoints that differ in type, visibility, Active, LastSeen and Description, so
 * every test starts from the same known rows; tearDown closes the instance. The tests cover
 * grouped or() queries, case-sensitive contains, sort returning a new collection, deleting and
 * updating rows while iterating inside a transaction, change listeners that fire only when the
 * looper runs, and detached copies.
 */
package com.galvanix.openitemsdk.helpers.communication.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/** The query and transaction semantics the app's Realm users rely on. */
@RunWith(RobolectricTestRunner.class)
public class RealmRulesTest {
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Clearing first means the counts and orders below see only the rows seeded here.
            r.delete(AccessContracts.class);
            r.delete(RegularContract.class);
            r.delete(BookingPin.class);
        });
        // Seed rows: a is BLE, visible and Active; b is BLEOnly and visible, with the larger
        // LastSeen of 900; c is BLE but hidden; d is QR. Compared as strings, the Descriptions
        // sort ascending as c, b, a, d, because '5' < '6' < '7' after the shared '-', and 'x'
        // sorts after '-'.
        store(AccessContracts.class, "[" +
                "{CheckpointGuid:'a',CheckpointName:'Main Gate',ShortName:'GATE1',CheckpointType:'BLE',Visible:true,Active:true,LastSeen:100,Description:'-70/-80'}," +
                "{CheckpointGuid:'b',CheckpointName:'Side Gate',ShortName:'GATE2',CheckpointType:'BLEOnly',Visible:true,LastSeen:900,Description:'-60/-70'}," +
                "{CheckpointGuid:'c',CheckpointName:'Hidden Gate',CheckpointType:'BLE',Visible:false,Description:'-50/-60'}," +
                "{CheckpointGuid:'d',CheckpointName:'QR Gate',CheckpointType:'QR',Visible:true,Description:'x'}]");
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /**
     * Parses the array, then inserts or updates every row in one transaction. JSON keys must match
     * the model's field names.
     */
    void store(Class<? extends RealmModel> c, String json) throws Exception {
        JSONArray rows = new JSONArray(json);
        realm.executeTransaction(r -> r.createOrUpdateAllFromJson(c, rows));
    }

    /**
     * Keeps the CheckpointGuid values in iteration order, so the assertions check order as well as
     * membership.
     */
    static List<String> guids(List<AccessContracts> rows) {
        List<String> guids = new ArrayList<>();
        for (AccessContracts row : rows) guids.add(row.getCheckpointGuid());
        return guids;
    }

    /** As the remotes repository builds it: the types joined by or() in one group. */
    RealmQuery<AccessContracts> bluetoothRemotes(List<String> types) {
        RealmQuery<AccessContracts> query = realm.where(AccessContracts.class).beginGroup();
        // The first type gets a bare equalTo and each later one is preceded by or(). With an empty
        // list the group holds no condition and matches every row, which is why the empty-list
        // query below returns a, b and d.
        for (int i = 0; i < types.size(); i++) query = (i > 0 ? query.or() : query).equalTo("CheckpointType", types.get(i));
        // Visibility is applied outside the group, so hidden c is excluded whatever its type.
        return query.endGroup().and().equalTo("Visible", true);
    }

    @Test
    public void groupsContainsAndComparisons() {
        // The result shows that BT_CHECKPOINT_TYPES takes BLE and BLEOnly but not QR; c drops out
        // because it is hidden.
        assertEquals(List.of("a", "b"), guids(bluetoothRemotes(AccessContracts.BT_CHECKPOINT_TYPES).findAll()));
        assertEquals(List.of("a", "b", "d"), guids(bluetoothRemotes(List.of()).findAll()));

        RealmQuery<AccessContracts> named = bluetoothRemotes(AccessContracts.BT_CHECKPOINT_TYPES);
        named.and().contains("CheckpointName", "Side");
        assertEquals(List.of("b"), guids(named.findAll()));
        // contains is case-sensitive here: lowercase "side" does not match "Side Gate".
        assertEquals(0, bluetoothRemotes(AccessContracts.BT_CHECKPOINT_TYPES).contains("CheckpointName", "side").count());

        RealmQuery<AccessContracts> inRange = bluetoothRemotes(AccessContracts.BT_CHECKPOINT_TYPES);
        // a passes through Active and b through LastSeen 900 > 500, so both survive the or group.
        inRange.and().beginGroup().equalTo("Active", true).or().greaterThan("LastSeen", 500).endGroup();
        assertEquals(List.of("a", "b"), guids(inRange.findAll()));
        assertEquals(1, realm.where(AccessContracts.class).and().equalTo("Active", true).count());
        // findFirst returns null rather than throwing when nothing matches.
        assertNull(realm.where(AccessContracts.class).equalTo("ShortName", "NONE").findFirst());
    }

    @Test
    public void sortGivesANewOrderedCollection() {
        RealmResults<AccessContracts> all = realm.where(AccessContracts.class).findAll();
        // sort returns a newly ordered results object each time; the last assertion shows that all
        // keeps its unsorted order.
        assertEquals(List.of("c", "b", "a", "d"), guids(all.sort("Description", Sort.ASCENDING)));
        assertEquals(List.of("d", "a", "b", "c"), guids(all.sort("Description", Sort.DESCENDING)));
        assertEquals(List.of("a", "b", "c", "d"), guids(all));
    }

    @Test
    public void snapshotsStayStableWhileATransactionChangesRows() throws Exception {
        Date now = new Date();
        store(RegularContract.class, "[{VisitorScheduleGuid:'old1',EndDate:'2020-01-01T00:00:00Z'}," +
                "{VisitorScheduleGuid:'old2',EndDate:'2021-01-01T00:00:00Z'},{VisitorScheduleGuid:'new',EndDate:'2099-01-01T00:00:00Z'}]");
        // The query is built before the transaction but evaluated inside it. old1 and old2 ended
        // before now, while the third row ends far in the future.
        RealmQuery<RegularContract> ended = realm.where(RegularContract.class).lessThan("EndDate", now);
        realm.beginTransaction();
        RealmResults<RegularContract> results = ended.findAll();
        for (RegularContract item : results) item.deleteFromRealm();
        // Iterating the results while deleting does not skip rows, and size() still reports both
        // deleted rows until the commit.
        assertEquals(2, results.size());
        realm.commitTransaction();
        assertEquals(1, realm.where(RegularContract.class).count());

        realm.executeTransaction(r -> {
            // Only a is both a Bluetooth remote and Active. Clearing Active inside the same
            // transaction leaves active.size() at 1 instead of dropping the row from the
            // collection mid-loop.
            RealmResults<AccessContracts> active = bluetoothRemotes(AccessContracts.BT_CHECKPOINT_TYPES).and().equalTo("Active", true).findAll();
            for (AccessContracts remote : active) remote.setActive(false);
            assertEquals(1, active.size());
        });
        assertEquals(0, realm.where(AccessContracts.class).equalTo("Active", true).count());
    }

    @Test
    public void listenersFireAfterCommitAndCopiesStayDetached() throws Exception {
        // Only unmarked pins qualify. sort returns a new live results ordered newest first, and
        // the listener is attached to that collection.
        RealmResults<BookingPin> pins = realm.where(BookingPin.class).equalTo("isMarkedForDelete", false).findAll()
                .sort("BookingDateTime", Sort.DESCENDING);
        List<Integer> seen = new ArrayList<>();
        pins.addChangeListener((results, changeSet) -> seen.add(results.size()));
        store(BookingPin.class, "[{BookingGuid:'p1',BookingDateTime:'2026-01-01T10:00:00Z'},{BookingGuid:'p2',BookingDateTime:'2026-02-01T10:00:00Z'}," +
                "{BookingGuid:'p3',isMarkedForDelete:true}]");
        // Listener calls are delivered through the main looper, so nothing fires until it is
        // idled. p3 is excluded by its delete mark, leaving 2.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), seen);
        // p2 has the later BookingDateTime, so the descending sort puts it first.
        assertEquals("p2", pins.get(0).realmGet$BookingGuid());

        // copyFromRealm gives an unmanaged object. Changes to it are not written back, and it
        // stays usable after the Realm closes, while the managed pins collection becomes invalid.
        AccessContracts copy = realm.copyFromRealm(realm.where(AccessContracts.class).equalTo("CheckpointGuid", "a").findFirst());
        copy.setActive(false);
        realm.close();
        assertFalse(pins.isValid());
        assertTrue(copy.isBLECheckPoint());
        realm = Realm.getDefaultInstance();
        // After reopening, a is still the only Active row, because the copy's setActive(false)
        // never reached the database.
        assertEquals(1, realm.where(AccessContracts.class).equalTo("Active", true).count());
    }
}
