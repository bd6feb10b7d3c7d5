// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for DownloadedFileInfo; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

public interface DownloadedFileInfoRealmProxyInterface {
    String realmGet$fileId();
    String realmGet$fileName();
    String realmGet$filePath();
    long realmGet$fileSize();
    boolean realmGet$isDownload();
    String realmGet$lastModified();
    String realmGet$localLastModified();
    String realmGet$mediaType();
    String realmGet$origin();
    void realmSet$fileId(String fileId);
    void realmSet$fileName(String fileName);
    void realmSet$filePath(String filePath);
    void realmSet$fileSize(long fileSize);
    void realmSet$isDownload(boolean isDownload);
    void realmSet$lastModified(String lastModified);
    void realmSet$localLastModified(String localLastModified);
    void realmSet$mediaType(String mediaType);
    void realmSet$origin(String origin);
}
