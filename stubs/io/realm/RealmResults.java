// Stand-in for Realm Java's io.realm.RealmResults (Realm cannot run here). The rows a query matched,
// as a stable snapshot: it is re-evaluated only after a commit that changed its model (on the
// looper of the thread that made it), so iterating while deleting, or size() inside a
// transaction, see the rows as they were when queried.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Only these members exist here, while Realm's RealmResults also offers where(), first(), last()
 * and aggregates such as sum and max.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> predicate;
    private final String sortField;
    private final Sort sortOrder;
    private volatile List<E> rows;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private final List<RealmChangeListener<RealmResults<E>>> plainListeners = new CopyOnWriteArrayList<>();
    private final Runnable watcher;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> predicate, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.predicate = predicate;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.rows = evaluate();
        this.watcher = RealmStore.onLooperOf(this::refresh);
        RealmStore.watch(clazz, watcher);
    }

    private List<E> evaluate() {
        List<E> list = RealmStore.select(clazz, predicate);
        if (sortField != null) {
            java.lang.reflect.Field field = RealmStore.field(clazz, sortField);
            Comparator<E> order = (a, b) -> RealmStore.compare(RealmStore.get(a, field), RealmStore.get(b, field));
            list.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return Collections.unmodifiableList(list);
    }

    private void refresh() {
        if (realm.isClosed()) return;
        rows = evaluate();
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this, null);
        for (RealmChangeListener<RealmResults<E>> listener : plainListeners) listener.onChange(this);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows.iterator();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        return new RealmResults<>(realm, clazz, predicate, fieldName, sortOrder);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // Neither a null listener nor a thread without a Looper is rejected here, while Realm
        // throws for both.
        listeners.add(listener);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        plainListeners.add(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        plainListeners.remove(listener);
    }

    /** Deletes every row of these results; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        for (E row : new ArrayList<>(rows)) RealmStore.delete((RealmModel) row);
        return !rows.isEmpty();
    }

    /** False once the Realm that made these results is closed. */
    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }
}
