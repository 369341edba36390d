/*
 * Shows a full-screen dialog that lists seven permission entries in a PermissionAdapter and colors
 * the page heading by the adapter's granted state. onCreate builds the adapter before any view
 * exists, so its listener has to tolerate a missing heading. onCreateView then binds the list,
 * reports whether storage validation passed, and shows the storage directory only to guard users.
 * Android permission results come back through onRequestPermissionsResult, which turns each
 * request code into the name the adapter uses and passes it to the adapter's notify.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.CalenderPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.CameraPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.ContactsPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.LocationPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.MicrophonePermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.StoragePermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.TelephonePermission;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.garbezo.openitemcore.lib.storage.StorageManager;

public class PermissionSettingFragment extends DialogFragment
{
    public static final String TAG = "PermissionSettingFragment";
    private View _view;
    private PermissionAdapter _permissions;

    public TextView tvDirectory;

    public TextView tvFileSystemStatus;
    public TextView tvPageHeading;
    MaterialButton btnBack;
    public RecyclerView mPermissionRecycler;

    /**
     * Wired to the back button in onCreateView; it closes the whole dialog rather than stepping
     * back inside it.
     */
    public void onBack(View v)
    {
        Log.d(TAG, "OnBackPressed");
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // sits in onCreate and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

        // The adapter lives as long as the fragment instance, so the same entries survive a
        // recreated view.
        _permissions = new PermissionAdapter();
        _permissions.setOnPermissionsGrantedListener(granted -> {
            if (tvPageHeading != null)
            {
                tvPageHeading.setBackgroundColor(getResources().getColor(granted ? R.color.success : R.color.important));
            }

        });


        // Each entry is given this fragment, and their request codes route results back through
        // onRequestPermissionsResult.
        _permissions.add(new CameraPermission(this));
        _permissions.add(new CalenderPermission(this));
        _permissions.add(new ContactsPermission(this));
        _permissions.add(new LocationPermission(this));
        _permissions.add(new TelephonePermission(this));
        _permissions.add(new StoragePermission(this));
        _permissions.add(new MicrophonePermission(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _view = inflater.inflate(R.layout.setting_permissions_fragment, container, false);
        if (_view != null)
        {
            tvFileSystemStatus = _view.findViewById(R.id.tvFileSystemStatus);
            mPermissionRecycler = _view.findViewById(R.id.recycler_permissions);
            tvDirectory = _view.findViewById(R.id.tvDirectory);

            btnBack = _view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(v -> onBack(v));

            tvPageHeading = _view.findViewById(R.id.tvPageHeading);
        }

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mPermissionRecycler.setLayoutManager(llm);
        mPermissionRecycler.setAdapter(_permissions);
        // Sets the starting color from the adapter's current state, so the heading is right even
        // before any grant change triggers the listener.
        tvPageHeading.setBackgroundColor(getResources().getColor(_permissions.isPermissionsGranted() ? R.color.success : R.color.important));

        // validate reports a problem by returning a Throwable and returns null when storage is
        // usable.
        Throwable ex = StorageManager.getInstance().validate(getContext());
        if (ex == null)
        {
            tvFileSystemStatus.setText("File System: Stable");
            tvFileSystemStatus.setTextColor(getResources().getColor(R.color.success));
        }
        else
        {
            // toString puts the exception's class name before its message, so the status line
            // shows both.
            tvFileSystemStatus.setText("File System Unstable: " + ex.toString());
            tvFileSystemStatus.setTextColor(getResources().getColor(R.color.error_color));
        }


        // Only guard users see the storage path; for everyone else the row is hidden.
        if (AppData.getInstance().isGuard())
        {
            if (tvDirectory != null)
            {
                String storageDirectory = StorageManager.getInstance().getStorageDirectory(getContext());
                // A null or empty path shows a fixed notice instead of a blank row.
                if (!StringHelper.isNullOrEmpty(storageDirectory))
                {
                    tvDirectory.setText(storageDirectory);
                }
                else
                {
                    tvDirectory.setText("Invalid File Storage Directory");
                }
            }
        }
        else
        {
            // GONE, unlike INVISIBLE, also gives up the row's layout space.
            tvDirectory.setVisibility(View.GONE);
        }


        return _view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes map to the permission names known by the adapter
        switch (requestCode)
        {
            case CameraPermission.REQUEST_CODE:
                _permissions.notify("Camera");
                break;
            case ContactsPermission.REQUEST_CODE:
                _permissions.notify("Contacts");
                break;
            case LocationPermission.REQUEST_CODE:
                _permissions.notify("Location");
                break;
            case CalenderPermission.REQUEST_CODE:
                _permissions.notify("Calender");
                break;
            case MicrophonePermission.REQUEST_CODE:
                _permissions.notify("Microphone");
                break;
            case TelephonePermission.REQUEST_CODE:
                _permissions.notify("Telephone");
                break;
            case StoragePermission.REQUEST_CODE:
                _permissions.notify("Storage");
                break;

            default:
                break;
        }
    }

}
