// Stand-in for Realm Java's io.realm.OrderedRealmCollection (Realm cannot run here).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    /**
     * Only isValid is declared here, while Realm's interface also offers sorting, first, last and
     * deletion.
     */
    boolean isValid();
}
