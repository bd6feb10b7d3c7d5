/*
 * Holds one app package's metadata. getAppInfo turns it into an AppInfo by copying each field
 * across one to one, except the two merge settings, which go into the generic extend1 and extend2
 * slots.
 */
package com.rentedex.cmp.entity;

import com.rentedex.cmp.plugins.apps.entity.AppInfo;

public class AppBean {
    private String appId;
    private String appDomain;
    private String serverID;
    private String version;
    private String appPath;
    /**
     * Copied into AppInfo as appZipMd5.
     */
    private String md5;
    private String appName;
    /**
     * Starts false, and mergePath starts empty, so getAppInfo gives the text false and an empty
     * extend2 when neither was set.
     */
    private boolean isAutoMerge=false;
    private String mergePath="";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }

    public boolean isAutoMerge() {
        return isAutoMerge;
    }

    public void setAutoMerge(boolean autoMerge) {
        isAutoMerge = autoMerge;
    }

    public String getMergePath() {
        return mergePath;
    }

    public void setMergePath(String mergePath) {
        this.mergePath = mergePath;
    }

    /**
     * Builds a fresh AppInfo on each call, so setters called on this bean afterwards do not change
     * an AppInfo already returned. The flag is stored as text: true becomes the string true in
     * extend1.
     */
    public AppInfo getAppInfo(){
        AppInfo appInfo=new AppInfo();
        appInfo.setAppId(getAppId());
        appInfo.setDomain(getAppDomain());
        appInfo.setName(getAppName());
        appInfo.setPath(getAppPath());
        appInfo.setVersion(getVersion());
        appInfo.setServerID(getServerID());
        appInfo.setAppZipMd5(getMd5());
        appInfo.setExtend1(isAutoMerge()+"");
        appInfo.setExtend2(getMergePath());
        return appInfo;
    }
}
