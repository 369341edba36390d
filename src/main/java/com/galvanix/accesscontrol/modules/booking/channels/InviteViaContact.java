/*
 * Lets the tab show its contact picker for one visitor, then turns the answer into contacts and
 * opens the wizard. Request 1 carries a contact Uri, which is queried for name and number. Request
 * 3 carries the bundled picker's list, read by fromPicker, which GroupBooking shares. Both
 * channels see every result, so the isGroupBooking flag cleared on click decides which one acts.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.contactpicker.core.ContactPickerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Invite a visitor picked from the phone's contacts: the tab's contact picker answers with
 * request 1 (the contacts app) or 3 (the bundled picker), then the wizard opens with the contact.
 */
public class InviteViaContact extends WizardChannel {
    public InviteViaContact(BookingsFragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment, launcher, R.string.booking_channel_contact, R.string.booking_channel_contact_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        mConfig = config;
        // Cleared so that GroupBooking ignores the coming picker result and this channel takes it.
        mFragment.isGroupBooking = false;
        mFragment.showContactPicker();
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Returns early for cancelled results, missing data, or a result meant for GroupBooking.
        if (resultCode != Activity.RESULT_OK || data == null || mFragment.isGroupBooking)
            return;
        if (requestCode == 1 && data.getData() != null) {
            // The cursor indexes 0 and 1 below follow the order of these columns: name, then
            // number.
            String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            try (Cursor cursor = context.getContentResolver().query(data.getData(), columns, null, null, null)) {
                // Only the first row is used; a null or empty cursor launches nothing.
                if (cursor != null && cursor.moveToFirst())
                    launch(BookingWizard.QUICK, Collections.singletonList(new Contact(cursor.getString(0), cursor.getString(1))));
            } catch (Exception e) {
                // A failed query is recorded and the wizard is not opened.
                Crashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 3) {
            // One picked contact opens QUICK, several open GROUP, and none opens nothing.
            List<Contact> contacts = fromPicker(data);
            if (!contacts.isEmpty())
                launch(contacts.size() == 1 ? BookingWizard.QUICK : BookingWizard.GROUP, contacts);
        }
    }

    /**
     * Returns an empty list when the extra is missing or not a List. Each element is read as the
     * picker's contact and reduced to its display name and mobile number.
     */
    static List<Contact> fromPicker(Intent data) {
        List<Contact> contacts = new ArrayList<>();
        Object picked = data.getSerializableExtra(ContactPickerActivity.RESULT_CONTACT_DATA);
        if (picked instanceof List) {
            for (Object item : (List<?>) picked) {
                com.garbezo.contactpicker.contact.Contact contact = (com.garbezo.contactpicker.contact.Contact) item;
                contacts.add(new Contact(contact.getDisplayName(), contact.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)));
            }
        }
        return contacts;
    }
}
