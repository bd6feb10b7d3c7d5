/*
 * Realm model recording one file by fileId: its name, media type, size, two last-modified strings,
 * local path, origin and a downloaded flag. Each getter and setter passes through the matching
 * realmGet$ or realmSet$ accessor. On an unmanaged instance these touch the fields below. On a
 * managed one, Realm's proxy subclass overrides them to read and write the stored row, so code
 * must use the accessors rather than the fields. Field names and types form the stored schema, so
 * changing them needs a migration.
 */
package com.rentedex.cmp.database;

import io.realm.DownloadedFileInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DownloadedFileInfo extends RealmObject implements DownloadedFileInfoRealmProxyInterface {

    /**
     * fileId must be unique across stored objects, and copyToRealmOrUpdate with an existing fileId
     * overwrites that row instead of adding one.
     */
    @PrimaryKey
    private String fileId;
    private String fileName;
    private String mediaType;
    private long fileSize;
    /**
     * Both modification values are kept as strings, so any comparison between them is textual
     * unless the caller parses them.
     */
    private String lastModified;
    private String localLastModified;
    private String filePath;
    private String origin;
    /**
     * This flag starts false and fileSize starts at 0, since the constructor sets no values; every
     * String field starts null.
     */
    private boolean isDownload;

    /**
     * Only a Realm proxy subclass passes the instanceof test, so a plain new DownloadedFileInfo()
     * skips the context injection and stays unmanaged until it is copied into a Realm.
     */
    public DownloadedFileInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The getter isDownload() and setter setDownload() wrap the isDownload field; the setter name
     * drops the is prefix.
     */
    public boolean isDownload() {
        return realmGet$isDownload();
    }

    public void setDownload(boolean download) {
        realmSet$isDownload(download);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public String getMediaType() {
        return realmGet$mediaType();
    }

    public void setMediaType(String mediaType) {
        realmSet$mediaType(mediaType);
    }

    public String getFilePath() {
        return realmGet$filePath();
    }

    public void setFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public String getOrigin() {
        return realmGet$origin();
    }

    public void setOrigin(String origin) {
        realmSet$origin(origin);
    }

    public String getFileId() {
        return realmGet$fileId();
    }

    public void setFileId(String fileId) {
        realmSet$fileId(fileId);
    }

    public String getLastModified() {
        return realmGet$lastModified();
    }

    public void setLastModified(String lastModified) {
        realmSet$lastModified(lastModified);
    }

    public String getLocalLastModified() {
        return realmGet$localLastModified();
    }

    public void setLocalLastModified(String localLastModified) {
        realmSet$localLastModified(localLastModified);
    }

    @Override
    public String realmGet$fileId() {
        return fileId;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public long realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public boolean realmGet$isDownload() {
        return isDownload;
    }

    @Override
    public String realmGet$lastModified() {
        return lastModified;
    }

    @Override
    public String realmGet$localLastModified() {
        return localLastModified;
    }

    @Override
    public String realmGet$mediaType() {
        return mediaType;
    }

    @Override
    public String realmGet$origin() {
        return origin;
    }

    @Override
    public void realmSet$fileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void realmSet$isDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    @Override
    public void realmSet$lastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void realmSet$localLastModified(String localLastModified) {
        this.localLastModified = localLastModified;
    }

    @Override
    public void realmSet$mediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void realmSet$origin(String origin) {
        this.origin = origin;
    }
}
