/*
 * Immutable pair of a RemoteType and the ITriggerStrategy that triggers it, made by
 * RemoteStrategyFactory and read by Remote.trigger.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import com.galvanix.accesscontrol.modules.remote.lib.triggers.ITriggerStrategy;

/**
 * The kind of a remote together with the trigger strategy that serves it.
 */
public class RemoteStrategy {
    /**
     * In the factory, BluetoothWithOnlineFailOver wraps a plain Bluetooth strategy.
     */
    public enum RemoteType {
        VisitorCheckIn,
        Bluetooth,
        BluetoothWithOnlineFailOver
    }

    private final RemoteType mType;
    private final ITriggerStrategy mTrigger;

    public RemoteStrategy(RemoteType type, ITriggerStrategy trigger) {
        mType = type;
        mTrigger = trigger;
    }

    public RemoteType getType() {
        return mType;
    }

    public ITriggerStrategy getTrigger() {
        return mTrigger;
    }
}
