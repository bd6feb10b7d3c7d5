// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the ordered
// collections of the in-memory store (RealmResults, RealmList).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
