/*
 * Each module supplies the fragment to show, says whether this device supports it, and names
 * itself through getTag.
 */
package com.galvanix.accesscontrol.modules.remote.remotes;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A kind of remote the remotes screen can offer.
 */
public interface RemoteModule {
    Fragment getFragment();
    boolean isSupported(Context context);
    String getTag();
}
