// Stand-in for Realm Java's io.realm.Realm (Realm cannot run here; its engine is an Android-only
// native library). An in-memory replacement of the members the code calls: every instance shares
// the one store of this process; writes run in transactions under one write lock, and change
// listeners fire after a commit. "Async" transactions run at once on the calling thread.
package io.realm;

import org.json.JSONArray;

import java.io.Closeable;
import java.util.Collection;

public class Realm implements Closeable {
    private volatile boolean closed;
    private int transactionDepth;

    private Realm() {
    }

    /** A new handle on the process's store; usable from any thread. */
    public static Realm getDefaultInstance() {
        // Realm instead caches one reference-counted instance per thread and throws when it is
        // used from another thread. Here each call gives a separate handle.
        return new Realm();
    }

    @Override
    public void close() {
        while (transactionDepth > 0) commitTransaction();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return transactionDepth > 0;
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        RealmStore.WRITE.lock();
        // Nesting only raises the depth here, while Realm throws when beginTransaction is called
        // inside an open write transaction.
        transactionDepth++;
    }

    public void commitTransaction() {
        if (transactionDepth == 0) throw new IllegalStateException("Changes cannot be committed, the Realm is not in a transaction.");
        transactionDepth--;
        RealmStore.endTransaction();
    }

    /** Runs the transaction and commits it; an exception still ends it and is rethrown (there is no rollback). */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            // Realm would cancel the transaction on an exception and so discard its changes.
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Throwable error = null;
        try (Realm background = getDefaultInstance()) {
            background.executeTransaction(transaction);
        } catch (Throwable e) {
            error = e;
        }
        if (error == null && onSuccess != null) onSuccess.onSuccess();
        if (error != null && onError != null) onError.onError(error);
    }

    /** An unmanaged copy that stays usable whatever happens to the stored row. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return RealmStore.copy(object);
    }

    /** Stores a copy of each object, or updates the stored row with the same primary key. */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        // Neither this nor copyToRealmOrUpdate calls checkOpen, whereas Realm rejects both on a
        // closed instance or outside a write transaction.
        for (RealmModel object : objects) RealmStore.upsert(object);
    }

    /** As insertOrUpdate, returning the stored row. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return RealmStore.upsert(object);
    }

    /** Creates or updates (by primary key) one row per JSON object; only the keys present are written. */
    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        checkOpen();
        RealmStore.fromJson(clazz, json);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        RealmStore.deleteAll(clazz);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
