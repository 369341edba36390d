/*
 * Each call builds fresh strategy objects, so no strategy state is shared between remotes.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BluetoothStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BluetoothWithOnlineFailOverStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.CheckinStrategy;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository.CheckinRepository;

/**
 * Hands out the strategy for a remote type.
 */
public class RemoteStrategyFactory {
    public static RemoteStrategy getRemote(RemoteStrategy.RemoteType type) throws InvalidRemoteException {
        // A switch on a null enum would throw NullPointerException; this check turns that case
        // into InvalidRemoteException.
        if (type == null) {
            throw new InvalidRemoteException();
        }
        switch (type) {
            case Bluetooth:
                return new RemoteStrategy(type, new BluetoothStrategy());
            case BluetoothWithOnlineFailOver:
                // The failover strategy receives its own new BluetoothStrategy to delegate to.
                return new RemoteStrategy(type, new BluetoothWithOnlineFailOverStrategy(new BluetoothStrategy()));
            case VisitorCheckIn:
                return new RemoteStrategy(type, new CheckinStrategy(new CheckinRepository()));
            // Unreachable for the current constants; a type added to RemoteType without a case
            // lands here.
            default:
                throw new InvalidRemoteException();
        }
    }
}
