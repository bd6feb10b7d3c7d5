/*
 * Plain holder for one voice-message reply: an id plus upload and download addresses. All are
 * strings and stay null until the parser sets them.
 */
package com.rentedex.uc.bean;

/**
 * microtalk（语音）查询回复：语音的上传/下载地址
 */
public class Microtalk {

    private String id;
    private String uploadUrl;
    private String downloadUrl;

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
}
