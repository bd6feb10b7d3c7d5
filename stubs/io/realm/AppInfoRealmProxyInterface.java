// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for AppInfo; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface AppInfoRealmProxyInterface {
    String realmGet$appId();
    String realmGet$appZipMd5();
    String realmGet$desc();
    String realmGet$domain();
    String realmGet$downloadTime();
    String realmGet$extend1();
    String realmGet$extend10();
    String realmGet$extend11();
    String realmGet$extend12();
    String realmGet$extend13();
    String realmGet$extend14();
    String realmGet$extend15();
    String realmGet$extend2();
    String realmGet$extend3();
    String realmGet$extend4();
    String realmGet$extend5();
    String realmGet$extend6();
    String realmGet$extend7();
    String realmGet$extend8();
    String realmGet$extend9();
    String realmGet$name();
    String realmGet$owerID();
    String realmGet$path();
    String realmGet$presetVersion();
    String realmGet$serverID();
    String realmGet$type();
    String realmGet$urlSchemes();
    String realmGet$version();
    void realmSet$appId(String appId);
    void realmSet$appZipMd5(String appZipMd5);
    void realmSet$desc(String desc);
    void realmSet$domain(String domain);
    void realmSet$downloadTime(String downloadTime);
    void realmSet$extend1(String extend1);
    void realmSet$extend10(String extend10);
    void realmSet$extend11(String extend11);
    void realmSet$extend12(String extend12);
    void realmSet$extend13(String extend13);
    void realmSet$extend14(String extend14);
    void realmSet$extend15(String extend15);
    void realmSet$extend2(String extend2);
    void realmSet$extend3(String extend3);
    void realmSet$extend4(String extend4);
    void realmSet$extend5(String extend5);
    void realmSet$extend6(String extend6);
    void realmSet$extend7(String extend7);
    void realmSet$extend8(String extend8);
    void realmSet$extend9(String extend9);
    void realmSet$name(String name);
    void realmSet$owerID(String owerID);
    void realmSet$path(String path);
    void realmSet$presetVersion(String presetVersion);
    void realmSet$serverID(String serverID);
    void realmSet$type(String type);
    void realmSet$urlSchemes(String urlSchemes);
    void realmSet$version(String version);
}
