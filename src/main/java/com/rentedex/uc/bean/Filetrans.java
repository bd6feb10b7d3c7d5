/*
 * Holds one parsed filetrans reply as plain string fields with getters and setters. Every field
 * stays null until the parser sets it, and nothing here checks or converts values.
 */
package com.rentedex.uc.bean;

/**
 * filetrans 查询回复：文件的上传/下载地址等
 */
public class Filetrans {

    private String id;
    /**
     * Where the file content is sent. downloadUrl is where it is fetched from later.
     */
    private String uploadUrl;
    private String downloadUrl;
    private String name;
    /**
     * Kept as the reply's text, so it must be parsed before any arithmetic or size comparison.
     */
    private String size;
    private String date;
    /**
     * The thumbnail has its own id and upload address, separate from those of the main file.
     */
    private String thumbnailID;
    private String thumbnailUploadUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumbnailID() {
        return thumbnailID;
    }

    public void setThumbnailID(String thumbnailID) {
        this.thumbnailID = thumbnailID;
    }

    public String getThumbnailUploadUrl() {
        return thumbnailUploadUrl;
    }

    public void setThumbnailUploadUrl(String thumbnailUploadUrl) {
        this.thumbnailUploadUrl = thumbnailUploadUrl;
    }
}
