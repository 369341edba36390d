/*
 * Removes pins whose end date lies before the moment the transaction runs, so the stored list
 * keeps only current ones.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;

import io.realm.Realm;

import java.util.Date;

/**
 * Deletes the stored pins (CaseContract) whose EndDate has passed, in one transaction.
 */
public class DeleteOldPins implements Command {
    @Override
    public void execute(Realm realm) {
        // lessThan is strict, so a pin ending exactly now is kept; finding and deleting happen in
        // the same transaction.
        realm.executeTransaction(r -> r.where(CaseContract.class).lessThan("EndDate", new Date()).findAll().deleteAllFromRealm());
    }
}
