// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for LocalStorageDataObj; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface LocalStorageDataObjRealmProxyInterface {
    String realmGet$key();
    String realmGet$value();
    void realmSet$key(String key);
    void realmSet$value(String value);
}
