/*
 * Exposes the BLE remote feature as a RemoteModule. It supplies the remote fragment and reports
 * whether the feature applies. It also holds one repository for the whole process, built over a
 * new BleRepository and handed out by the static getter.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.RemoteBleRepository;

public class RemoteBleModule implements RemoteModule {
    private static final String TAG = "BleRemoteModule";
    /**
     * Static, so every caller of getRepository shares this instance.
     */
    private static final IRemoteBleRepository mRepository = new RemoteBleRepository(new BleRepository());

    public static IRemoteBleRepository getRepository(){
        return mRepository;
    }

    @Override
    public Fragment getFragment() {
        return new BleRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        // Passing two empty strings selects every visible BT checkpoint. Support also needs at
        // least one BLE checkpoint and the remote access contracts flag turned on.
        return getRepository().RequestRemotes("", "").size() > 0 && AppData.getInstance().getMobileAppRemoteAccessContractsVisible();
    }

    public String getRemotes() {
        // The count of BLE checkpoints, returned as decimal text, for example "3".
        return "" + getRepository().RequestRemotes("", "").size();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
