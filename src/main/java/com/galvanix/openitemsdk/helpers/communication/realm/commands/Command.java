/*
 * Contract for a write job on Realm; each implementation opens its own transaction, as
 * DeleteOldPins does.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import io.realm.Realm;

/**
 * A write against Realm run by RealmController.execute.
 */
public interface Command {
    void execute(Realm realm);
}
