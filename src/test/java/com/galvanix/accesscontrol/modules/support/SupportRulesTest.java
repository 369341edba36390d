/*
 * Checks two pieces of support logic without any screen. One is how SupportTicketDetails builds
 * its history and state lookup from a server JSON reply. The other is how
 * SupportContactAdapter.getContactType classifies a contact string.
 */
package com.galvanix.accesscontrol.modules.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvanix.accesscontrol.modules.support.adapters.SupportContactAdapter;
import com.galvanix.accesscontrol.modules.support.adapters.SupportContactAdapter.ContactType;
import com.galvanix.accesscontrol.modules.support.model.SupportTicketDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {

    @Test
    public void historyPutsTheResolutionFirstAndDropsEmptyEntries() throws Exception {
        SupportTicketDetails details = new SupportTicketDetails(new JSONObject("{SupportTicketStatusID: 3,"
                + " SupportTicketStates: [{Text: 'Open', Value: '1'}, {Text: 'Resolved', Value: '3'}],"
                + " Ticket: {SupportTicketStatusName: 'Resolved', ResolutionComments: 'Fixed',"
                + "  SupportTicketLogs: [{Reply: 'first', CreationDate: '2026-01-01T08:00:00', PhotoGuid: ''},"
                + "   {Reply: '', CreationDate: '2026-01-02T08:00:00', PhotoGuid: ''},"
                + "   {Reply: '', CreationDate: '2026-01-03T08:00:00', PhotoGuid: 'p1'}]}}"));
        // Three entries come from one resolution and three logs: the log with neither reply nor
        // photo is dropped, and the resolution comment leads without a date.
        assertEquals(3, details.SupportTicketHistory.size());
        assertEquals("Fixed", details.SupportTicketHistory.get(0).Reply);
        assertNull(details.SupportTicketHistory.get(0).CreationDate);
        // The photo-only log becomes Uploaded Image and comes before the older first reply, so the
        // logs run newest first.
        assertEquals("Uploaded Image", details.SupportTicketHistory.get(1).Reply);
        assertEquals("first", details.SupportTicketHistory.get(2).Reply);
        assertEquals("", details.FileURL);
        // getState maps a state's Text to its Value as an Integer and returns null for a name it
        // does not know.
        assertEquals(Integer.valueOf(3), details.getState("Resolved"));
        assertNull(details.getState("Unknown"));
    }

    @Test
    public void contactKindComesFromTheFirstMarkerFound() {
        // The tel: prefix wins even though the string also holds a wa.me address.
        assertEquals(ContactType.TELEPHONE, SupportContactAdapter.getContactType("tel:https://wa.me/1"));
        assertEquals(ContactType.WHATSAPP_LINK, SupportContactAdapter.getContactType("https://wa.me/1"));
        assertEquals(ContactType.WHATSAPP, SupportContactAdapter.getContactType("whatsapp://send?phone=1"));
        assertEquals(ContactType.W8R, SupportContactAdapter.getContactType("https://w8r.app/x"));
        assertEquals(ContactType.LINK, SupportContactAdapter.getContactType("https://example.com"));
        assertEquals(ContactType.MAIL, SupportContactAdapter.getContactType("mailto:a@b.c"));
        // A string with no recognised marker falls back to TELEPHONE.
        assertEquals(ContactType.TELEPHONE, SupportContactAdapter.getContactType("+27110000000"));
    }
}
