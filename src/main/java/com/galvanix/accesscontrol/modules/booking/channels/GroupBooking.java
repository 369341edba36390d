/*
 * Starts the bundled contact picker for many visitors, then hands all picked contacts to the
 * wizard in GROUP mode. The tab's isGroupBooking flag, set on click, separates this channel's
 * request-3 result from InviteViaContact's. That channel reads the same code but returns while the
 * flag is set.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.garbezo.contactpicker.contact.ContactDescription;
import com.garbezo.contactpicker.contact.ContactSortOrder;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.contactpicker.picture.ContactPictureType;

import java.util.List;

/**
 * Invite several visitors at once: the contact picker allows many, its result (request 3) is
 * taken here while the tab's isGroupBooking is set, and the wizard books them together.
 */
public class GroupBooking extends WizardChannel {
    public GroupBooking(BookingsFragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment, launcher, R.string.booking_channel_group, R.string.booking_channel_group_description);
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        mConfig = config;
        // Set before the picker starts so that, when the result comes back, this channel acts on
        // request 3 and InviteViaContact ignores it.
        mFragment.isGroupBooking = true;
        // The extras ask the picker for round badges, a check-all control, address descriptions,
        // the mobile number type, automatic sorting and only contacts that have a phone.
        mFragment.startActivityForResult(new Intent(mFragment.requireActivity(), ContactPickerActivity.class)
                .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name())
                .putExtra("EXTRA_ONLY_CONTACTS_WITH_PHONE", true), 3);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Acts only while the flag still marks a group booking. An empty selection launches
        // nothing, and even a single picked contact is booked in GROUP mode.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null && mFragment.isGroupBooking) {
            List<Contact> contacts = InviteViaContact.fromPicker(data);
            if (!contacts.isEmpty())
                launch(BookingWizard.GROUP, contacts);
        }
    }
}
