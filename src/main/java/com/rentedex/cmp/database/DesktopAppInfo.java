package com.rentedex.cmp.database;

/**
 * The web app that opens when the app is started from a desktop shortcut. Plain holder kept inside ServerInfo's JSON.
 */
public class DesktopAppInfo {

    /**
     * Both fields start null, and nothing in this class fills or checks them.
     */
    private String appId;
    private String version;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
