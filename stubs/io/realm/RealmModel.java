// Stand-in for Realm Java's io.realm.RealmModel (Realm cannot run here): marker of a stored model.
package io.realm;

public interface RealmModel {
}
