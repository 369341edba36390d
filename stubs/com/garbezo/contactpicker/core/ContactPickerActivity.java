// Stand-in for the maker's contact picker library (com.garbezo.contactpicker, not public): a
// small picker that lists the phone's contacts that have a number, lets several be ticked and
// returns them as an ArrayList of Contact under RESULT_CONTACT_DATA. The display extras are
// accepted and not used.
package com.garbezo.contactpicker.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbezo.contactpicker.contact.Contact;

import java.util.ArrayList;

public class ContactPickerActivity extends Activity {
    public static final String RESULT_CONTACT_DATA = "RESULT_CONTACT_DATA";

    private final ArrayList<Contact> mContacts = new ArrayList<>();
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> rows = new ArrayList<>();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                mContacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
                rows.add(cursor.getString(0) + "\n" + cursor.getString(1));
            }
        } catch (SecurityException e) {
            // without READ_CONTACTS the list stays empty
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        layout.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> done());
        layout.addView(done);
        setContentView(layout);
    }

    private void done() {
        ArrayList<Contact> picked = new ArrayList<>();
        for (int i = 0; i < mContacts.size(); i++) {
            if (mList.isItemChecked(i))
                picked.add(mContacts.get(i));
        }
        setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra(RESULT_CONTACT_DATA, picked));
        finish();
    }
}
