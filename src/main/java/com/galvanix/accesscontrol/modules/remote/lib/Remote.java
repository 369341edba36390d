/*
 * Holds what a trigger needs (id, name, address, extras and flags) plus the RemoteStrategy chosen
 * at build time. trigger hands this remote to that strategy's ITriggerStrategy and returns its
 * Single. Instances come only from Builder, whose setters write straight into the one Remote it
 * will return.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import android.content.Context;
import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A triggerable remote: a BLE gate, a passwordless session or a visitor check-in. Built with the
 * strategy that triggers it; the extras are posted with the trigger.
 */
public class Remote {
    private static final String TAG = "Remote";
    private String mRemoteID;
    private String mRemoteName;
    private String mRemoteType;
    private String mMacAddress;
    private final List<String> mRemoteTypeIdentifiers = new ArrayList<>();
    /**
     * Returned as is by getExtras, so changes made through that map change this remote.
     */
    private final Map<String, Object> mExtras = new HashMap<>();
    private boolean mAutoTriggerRemote = false;
    /**
     * Evaluated on every isAuthenticationRequired call, so the answer can change after building;
     * it defaults to false.
     */
    private BooleanSupplier mIsAuthenticationRequired = () -> false;
    /**
     * Set only by Builder.build; trigger needs it to be non-null.
     */
    private RemoteStrategy mStrategy;

    /**
     * Private so that a Remote can only come from Builder.
     */
    private Remote() {
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    public String getRemoteName() {
        return mRemoteName;
    }

    /** The gate's BLE address, as last seen in a scan. */
    public String getMacAddress() {
        return mMacAddress;
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public String getRemoteType() {
        return mRemoteType;
    }

    public void setRemoteType(String remoteType) {
        mRemoteType = remoteType;
    }

    /**
     * Appends, unlike Builder.setRemoteTypeIdentifier, which replaces the whole list.
     */
    public void addRemoteTypeIdentifier(String identifier) {
        mRemoteTypeIdentifiers.add(identifier);
    }

    public void log(String message) {
        // Writes to the Android debug log under the Remote tag.
        Log.d(TAG, message);
    }

    public void setAutoTriggerRemote(boolean autoTriggerRemote) {
        mAutoTriggerRemote = autoTriggerRemote;
    }

    public boolean isAutoTriggerRemote() {
        return mAutoTriggerRemote;
    }

    public void setIsAuthenticationRequired(BooleanSupplier isAuthenticationRequired) {
        mIsAuthenticationRequired = isAuthenticationRequired;
    }

    public boolean isAuthenticationRequired() {
        return mIsAuthenticationRequired.getAsBoolean();
    }

    /** Runs the remote's strategy. */
    public Single<RemoteTriggerResult> trigger(Context context) {
        // A remote built with a null strategy throws here.
        return mStrategy.getTrigger().Trigger(context, this);
    }

    public static class Builder {
        /**
         * The builder fills this single instance, and build returns it rather than a copy, so
         * later builder calls still change it.
         */
        private final Remote mRemote = new Remote();

        public Builder() {
        }

        /** Copies what the trigger needs, so the remote stays usable apart from the Realm. */
        public Builder(AccessContracts contracts) {
            // Only these three values are taken from the contracts.
            mRemote.mRemoteID = contracts.getCheckpointGuid();
            mRemote.mMacAddress = contracts.getMacAddress();
            mRemote.mRemoteName = contracts.getCheckpointName();
        }

        public Builder setRemoteID(String remoteID) {
            mRemote.mRemoteID = remoteID;
            return this;
        }

        public Builder setRemoteName(String remoteName) {
            mRemote.mRemoteName = remoteName;
            return this;
        }

        public Builder setRemoteTypeIdentifier(String identifier) {
            mRemote.mRemoteTypeIdentifiers.clear();
            mRemote.mRemoteTypeIdentifiers.add(identifier);
            return this;
        }

        public Builder putExtra(String key, Object value) {
            // A repeated key overwrites the earlier value.
            mRemote.mExtras.put(key, value);
            return this;
        }

        public Remote build(RemoteStrategy strategy) {
            mRemote.mStrategy = strategy;
            return mRemote;
        }
    }
}
