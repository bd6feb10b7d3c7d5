/*
 * Persists one picture record of six string fields as a Realm row, with a plain getter and setter
 * for each. The class has no primary key, so Realm cannot update a row by key: each saved instance
 * becomes a separate row, and finding one means querying on field values such as filePath or
 * username.
 */
package com.rentedex.cmp.database;

import io.realm.RealmObject;

public class PicPathInfo extends RealmObject{
    
    private String location;
    private String className;
    private String filePath;
    private String username;
    private String uploadPicUrl;
    private String serverDateUrl;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUploadPicUrl() {
        return uploadPicUrl;
    }

    public void setUploadPicUrl(String uploadPicUrl) {
        this.uploadPicUrl = uploadPicUrl;
    }

    public String getServerDateUrl() {
        return serverDateUrl;
    }

    public void setServerDateUrl(String serverDateUrl) {
        this.serverDateUrl = serverDateUrl;
    }
}
