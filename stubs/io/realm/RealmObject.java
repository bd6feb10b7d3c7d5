// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. Base class of the
// entities. A managed object is the instance kept in the in-memory store (RealmStore); its fields
// hold the stored values. The bookkeeping fields are transient, so Gson leaves them out.
package io.realm;

public abstract class RealmObject {

    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm$store.checkInTransaction();
        realm$store.remove(this);
    }
}
