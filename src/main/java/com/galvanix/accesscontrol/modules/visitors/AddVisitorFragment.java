/*
 * A form that adds one regular visitor: the member types a name and number and taps Save, and the
 * repository posts them to the server together with getRegularType(). On success the screen pops
 * itself off the back stack. On failure it stays open and shows the error text below the form.
 * Subclasses override getRegularType() to change both the title and the type that is sent, and
 * they can fill the package-visible fields.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.visitors.repository.RegularVisitorRepository;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Adds a regular visitor of the prospective visitor type: name and number, sent to the server
 * with the type. Once saved, back to the visitors list, whose refresh lists it.
 */
public class AddVisitorFragment extends Fragment {
    public static final String TAG = "AddVisitorFragment";

    /**
     * Each screen instance has its own repository; the add call leaves the local Realm untouched.
     */
    private final RegularVisitorRepository mRepository = new RegularVisitorRepository();
    /**
     * Holds each save subscription so that a reply arriving after onDestroy is dropped.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * Package-visible so that AddPossibleRegularFragment can fill them from a picked item.
     */
    EditText etName;
    EditText etNumber;
    TextView tvError;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_regular, container, false);
        etName = view.findViewById(R.id.etName);
        etNumber = view.findViewById(R.id.etNumber);
        tvError = view.findViewById(R.id.tvError);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getRegularType());
        // Every tap starts its own request and its own subscription in mDisposable.
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        return view;
    }

    /** The type of the regular added here, also the screen's title. */
    protected String getRegularType() {
        return AppData.getInstance().getMobileAppProspectiveVisitorName();
    }

    private void save() {
        // Both values are trimmed, so "  Ann " is sent as "Ann". Empty values are sent as they
        // are, because this method checks nothing.
        mDisposable.add(mRepository.addRegular(etName.getText().toString().trim(), etNumber.getText().toString().trim(), getRegularType())
                .subscribe(() -> getParentFragmentManager().popBackStack(),
                        e -> {
                            tvError.setText(e.getMessage());
                            tvError.setVisibility(View.VISIBLE);
                        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed in onDestroy rather than onDestroyView, so a save still running is not cut off
        // when only the view is rebuilt.
        mDisposable.dispose();
    }
}
