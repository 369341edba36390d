/*
 * Drives the check-in screen through GuardScreen's helpers to pin three scanning rules. The first
 * is how a scanned value beginning with W is matched to a stored event's user. The second is that
 * user-name searches run only for 6 to 650 characters, and the third is that a locked identity
 * refuses a second person. setUp gives each test a fresh backend and empty local tables, and
 * tearDown stops them, so rows and settings seeded in one test never reach the next.
 */
package com.galvanix.openitemsdk.workitemlist;

import static com.galvanix.openitemsdk.workitemlist.GuardScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvanix.openitemsdk.helpers.communication.AccessEventContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.TestBackend;
import backend.Wait;

/** The rules the check-in rests on: Wits student numbers, the search length bound, the identity lock. */
@RunWith(RobolectricTestRunner.class)
public class AccessEventRulesTest {
    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void witsStudentNumbers() throws Exception {
        TestBackend.settings().edit().putBoolean("Wits", true).commit();
        // Two stored events run from an hour ago to an hour ahead, one for user 1234567 and one
        // for W123, so each scan below has exactly one event to match.
        local(AccessEventContract.class, event("ae-W", "1234567", -60, 60, ""), event("ae-w", "W123", -60, 60, ""));
        AccessEventActivity a = open();
        scan("W1234567"); // longer than 7: its ICAM number
        assertTrue(Wait.until(() -> message(a).startsWith(" StudentNo : 1234567\n")));
        scan("W123"); // kept as scanned
        assertTrue(Wait.until(() -> message(a).startsWith(" StudentNo : W123\n")));
    }

    @Test
    public void userSearchNeeds6To650Characters() throws Exception {
        AccessEventActivity a = open("AllowScanningUserNames", true, "ValidateForAccessEvents", true);
        scan("ABCDE");
        // Five characters is below the lower bound, so no search runs and the message stays empty;
        // settle is used because there is no visible change to wait for.
        settle();
        assertEquals("", message(a));
        scan("ABCDEF");
        assertTrue(Wait.until(() -> message(a).equals("Not Found :ABCDEF")));
        String longest = "A".repeat(650);
        scan(longest);
        assertTrue(Wait.until(() -> message(a).equals("Not Found :" + longest)));
        // 651 characters is past the upper bound, so the earlier Not Found text must stay
        // untouched.
        scan(longest + "A");
        settle();
        assertEquals("Not Found :" + longest, message(a));
    }

    @Test
    public void identityLockRefusesANewScan() throws Exception {
        local(UserContract.class, "{UserGuid:'u-1',UserName:'LOCK01'}", "{UserGuid:'u-2',UserName:'LOCK02'}");
        AccessEventActivity a = open("AllowScanningUserNames", true, "LockPersonIdentity", true, "DisplayNamePersonIdentity", "Student");
        scan("LOCK01");
        // The first scan must already be the selected user before the second scan, or the lock
        // would have nothing to hold.
        assertTrue(Wait.until(() -> a.input_user.selectedItem != null));
        scan("LOCK02");
        settle();
        assertEquals("The Student has already been captured. Please complete the transaction or cancel start again.", dialog());
        // The selection still carries the first user's guid, so the refused scan changed nothing.
        assertEquals("u-1", a.input_user.selectedItem._id());
    }
}
