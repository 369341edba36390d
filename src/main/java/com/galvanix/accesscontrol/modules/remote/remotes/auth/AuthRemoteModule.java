/*
 * Module for QR sign-in. It reports itself supported on every device, and each getFragment call
 * builds a new AuthRemoteFragment instead of reusing one.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/**
 * Sign-in by QR: signs a session in elsewhere by scanning its code.
 */
public class AuthRemoteModule implements RemoteModule {
    private static final String TAG = "AuthRemoteModule";

    @Override
    public Fragment getFragment() {
        return new AuthRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
