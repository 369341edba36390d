// Stand-in for Realm Java's io.realm.Sort (Realm cannot run here).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
