/*
 * Contract for a read job. Callers cast the Object result, which for the edit-date filters is a
 * String.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import io.realm.Realm;

/**
 * A read against Realm run by RealmController.query; the loaders' queries return a URL filter
 * fragment (a String starting with "&", or empty).
 */
public interface Query {
    Object execute(Realm realm);
}
