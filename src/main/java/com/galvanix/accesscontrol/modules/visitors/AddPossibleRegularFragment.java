/*
 * Lets the member add a favourite regular visitor by typing a name and number, or by tapping one
 * of the locally stored possible regulars to fill both fields. It reuses the parent screen's
 * layout, form fields and save call, and changes only the regular type and the extra list. It
 * opens its own Realm instance when the view is built and closes it when the view is destroyed,
 * because the list's live results depend on that instance.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.visitors.adapters.PossibleRegularAdapter;
import com.galvanix.openitemsdk.helpers.communication.PossibleRegularContract;

import io.realm.Realm;

/**
 * Adds a favourite regular: name and number, typed or picked from the member's possible regulars
 * listed below the form.
 */
public class AddPossibleRegularFragment extends AddVisitorFragment {
    public static final String TAG = "AddPossibleRegularFragment";

    /**
     * Opened in onCreateView and closed in onDestroyView, so it is only valid while the view
     * exists.
     */
    private Realm mRealm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRealm = Realm.getDefaultInstance();
        // The adapter gets live Realm results, so a later fetchRegulars that replaces the possible
        // regulars also changes this list while it is shown.
        PossibleRegularAdapter adapter = new PossibleRegularAdapter(mRealm.where(PossibleRegularContract.class).findAll());
        adapter.setOnItemClickListener((v, position) -> {
            PossibleRegularContract picked = adapter.getItem(position);
            // A null item is ignored so the fields keep what the member has already typed.
            if (picked == null) return;
            // Fills the parent's fields only; nothing is sent until the inherited Save button is
            // tapped.
            etName.setText(picked.realmGet$VisitorName());
            etNumber.setText(picked.realmGet$VisitorNumber());
        });
        RecyclerView list = view.findViewById(R.id.rvPossibleRegulars);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The parent screen never touches this list, so it stays as the layout defines it unless
        // this screen shows it.
        list.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    protected String getRegularType() {
        // The parent uses this value both as the title and as the RegularType sent by save().
        return getString(R.string.RegularTypeFavourite);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed after super so the view is torn down before its data source becomes invalid.
        mRealm.close();
    }
}
