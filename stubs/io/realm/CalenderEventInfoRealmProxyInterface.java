// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for CalenderEventInfo; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface CalenderEventInfoRealmProxyInterface {
    String realmGet$apps();
    long realmGet$eventId();
    boolean realmGet$isAutoSync();
    String realmGet$syncTime();
    String realmGet$timeCalEventID();
    void realmSet$apps(String apps);
    void realmSet$eventId(long eventId);
    void realmSet$isAutoSync(boolean isAutoSync);
    void realmSet$syncTime(String syncTime);
    void realmSet$timeCalEventID(String timeCalEventID);
}
