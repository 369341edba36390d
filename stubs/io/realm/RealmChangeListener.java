// Stand-in for Realm Java's io.realm.RealmChangeListener (Realm cannot run here).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
