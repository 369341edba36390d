/*
 * Stores identity documents in the default Realm and reads back those whose Type is "Credential".
 * Each call opens its own Realm instance and closes it through try-with-resources. store only
 * builds a deferred Completable, so the write happens when it is subscribed and on the subscribing
 * thread. getDocuments queries at once on the caller's thread.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import com.galvanix.openitemsdk.helpers.communication.DocumentContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.realm.Realm;

/**
 * The identity documents kept on this device (Realm, Type "Credential").
 */
public class DocumentManager {
    private static final String TAG = "DocumentManager";
    public static final String TYPE_CREDENTIAL = "Credential";

    /**
     * Saves the document when subscribed; a document with the same ID is replaced.
     */
    public static Completable store(DocumentContract document) {
        return Completable.fromAction(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> r.copyToRealmOrUpdate(document));
            }
        });
    }

    /** The stored credential documents, detached from Realm. */
    public static List<DocumentContract> getDocuments() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return new ArrayList<>(realm.where(DocumentContract.class).equalTo("Type", TYPE_CREDENTIAL).findAll());
        }
    }
}
