// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: sort order.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
