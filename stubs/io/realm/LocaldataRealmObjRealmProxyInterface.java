// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for LocaldataRealmObj; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface LocaldataRealmObjRealmProxyInterface {
    String realmGet$data();
    String realmGet$identifier();
    String realmGet$keyUserIDServerID();
    void realmSet$data(String data);
    void realmSet$identifier(String identifier);
    void realmSet$keyUserIDServerID(String keyUserIDServerID);
}
