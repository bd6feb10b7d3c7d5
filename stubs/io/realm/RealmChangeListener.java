// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: told after a
// committed write transaction that the watched results may have changed.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
