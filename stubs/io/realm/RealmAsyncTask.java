// Stand-in for Realm Java's io.realm.RealmAsyncTask (Realm cannot run here). The replacement runs
// "async" transactions at once, so the task is always done.
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
