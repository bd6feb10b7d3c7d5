// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for ScheduleInfo; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface ScheduleInfoRealmProxyInterface {
    String realmGet$data();
    void realmSet$data(String data);
}
