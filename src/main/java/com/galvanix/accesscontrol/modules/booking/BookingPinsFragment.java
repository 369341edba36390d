/*
 * Full-screen dialog that opens a Realm in onCreateView and hands a live query of BookingPin rows
 * to BookingPinsAdapter. It closes that Realm in onDestroy. The adapter reports each cancel
 * outcome back here, and only failures produce a message.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingPinsAdapter;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import io.realm.Realm;
import io.realm.Sort;

/**
 * All of the member's PINs (not marked for delete, newest first), each of which can be cancelled.
 */
public class BookingPinsFragment extends DialogFragment {
    private Realm realm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style has to be set in onCreate, before the dialog itself is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_pins_fragment, container, false);
        realm = Realm.getDefaultInstance();
        // findAll returns live RealmResults, so rows marked for delete drop out and new PINs
        // appear without a new query.
        BookingPinsAdapter adapter = new BookingPinsAdapter(requireActivity(), realm.where(BookingPin.class)
                .equalTo("isMarkedForDelete", false).findAll().sort("BookingDateTime", Sort.DESCENDING));
        adapter.setOnDelete(e -> {
            if (e != null)
                requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Unable to Cancel Pin. Please retry", Toast.LENGTH_LONG).show());
        });
        RecyclerView list = view.findViewById(R.id.rvAllPins);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.btnClosePins).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the getDefaultInstance call; the null check covers a fragment that is destroyed
        // before its view was created.
        if (realm != null)
            realm.close();
    }
}
