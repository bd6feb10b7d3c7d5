// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. The in-memory store
// keeps plain entity instances, so no object is ever such a proxy; the entities only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
