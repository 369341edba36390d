// Stand-in for Realm Java's io.realm.RealmObject (Realm cannot run here): the base of the stored
// models. Models are plain objects; the ones a query returns are the stored rows themselves.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient boolean realmDeleted;

    /** Removes this row from the store; only inside a write transaction. */
    public final void deleteFromRealm() {
        RealmStore.delete(this);
    }

    /** False once the row has been deleted. */
    public final boolean isValid() {
        // Closing the Realm leaves this true here, while in Realm a closed instance also makes its
        // objects invalid.
        return !realmDeleted;
    }

    /**
     * For a model's own addChangeListener(RealmChangeListener&lt;Model&gt;): runs the listener after
     * each commit that changed rows of this model, on the registering thread's looper, while this
     * row is still stored. (No generic addChangeListener here: see the callers' typed lambdas.)
     */
    protected final <T extends RealmObject> void addRowChangeListener(T row, RealmChangeListener<T> listener) {
        Runnable watcher = RealmStore.onLooperOf(() -> {
            if (row.isValid()) listener.onChange(row);
        });
        rowWatchers.add(watcher);
        RealmStore.watch(getClass(), watcher);
    }

    private final transient java.util.List<Runnable> rowWatchers = new java.util.ArrayList<>();
}
