// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for GuideInfo; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface GuideInfoRealmProxyInterface {
    boolean realmGet$isGuideFinish();
    void realmSet$isGuideFinish(boolean isGuideFinish);
}
