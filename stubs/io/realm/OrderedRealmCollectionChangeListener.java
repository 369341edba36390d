// Stand-in for Realm Java's io.realm.OrderedRealmCollectionChangeListener (Realm cannot run here).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    /** changeSet is null: the replacement keeps no fine-grained changes, so listeners redraw all. */
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
