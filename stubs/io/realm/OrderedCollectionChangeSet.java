// Stand-in for Realm Java's io.realm.OrderedCollectionChangeSet (Realm cannot run here). Only the
// type is used; the in-memory replacement passes null (no fine-grained changes, as on a first load).
package io.realm;

/**
 * Empty here, while Realm's change set reports the state and the insertions, deletions and
 * changes.
 */
public interface OrderedCollectionChangeSet {
}
