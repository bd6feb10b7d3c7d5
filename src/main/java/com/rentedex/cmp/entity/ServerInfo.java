/*
 * Groups what is known about one server: its base URL, ID and version, plus records for preset
 * apps, the UC server, the apps that handle push messages and the desktop, and the update server.
 * Every member is a plain get/set pair except getServerurlForRentedex. That getter computes its
 * value anew on each call, so it always follows the latest setServerurl. For example, a serverurl
 * of host:8080 gives host:8080/rentedex.
 */
package com.rentedex.cmp.entity;

import com.rentedex.cmp.database.DesktopAppInfo;
import com.rentedex.cmp.database.PresetAppsInfo;
import com.rentedex.cmp.database.PushMsgAppInfo;
import com.rentedex.cmp.database.UCServerInfo;
import com.rentedex.cmp.database.UpdateServer;

/**
 * The serverurlForRentedex field is never read; its getter builds the value from serverurl.
 */
public class ServerInfo {
    /**
     * CMPBackgroundRequestsManager appends paths that begin with a slash directly to this value.
     */
    private  String serverurl;
    private String serverurlForRentedex;

    /**
     * No slash handling is done. If serverurl is null, the string concatenation yields the text
     * null/rentedex rather than null.
     */
    public String getServerurlForRentedex() {
        return serverurl+"/rentedex";
    }

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    private  String serverID;
    /**
     * 服务器版本号
     */
    private String serverVersion;

    /**
     * 预制应用
     */
    private PresetAppsInfo preSetAppsInfo;
    private UCServerInfo ucServerInfo;
    /**
     * 处理消息推送的appinfo
     */
    private PushMsgAppInfo handlePushMsgAppInfo;
    private DesktopAppInfo handleDesktopAppInfo;
    /**
     * 更新服务器
     */
    private UpdateServer updateServer;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public PresetAppsInfo getPreSetAppsInfo() {
        return preSetAppsInfo;
    }

    public void setPreSetAppsInfo(PresetAppsInfo preSetAppsInfo) {
        this.preSetAppsInfo = preSetAppsInfo;
    }

    public UCServerInfo getUcServerInfo() {
        return ucServerInfo;
    }

    public void setUcServerInfo(UCServerInfo ucServerInfo) {
        this.ucServerInfo = ucServerInfo;
    }

    public PushMsgAppInfo getHandlePushMsgAppInfo() {
        return handlePushMsgAppInfo;
    }

    public void setHandlePushMsgAppInfo(PushMsgAppInfo handlePushMsgAppInfo) {
        this.handlePushMsgAppInfo = handlePushMsgAppInfo;
    }

    public DesktopAppInfo getHandleDesktopAppInfo() {
        return handleDesktopAppInfo;
    }

    public void setHandleDesktopAppInfo(DesktopAppInfo handleDesktopAppInfo) {
        this.handleDesktopAppInfo = handleDesktopAppInfo;
    }

    public UpdateServer getUpdateServer() {
        return updateServer;
    }

    public void setUpdateServer(UpdateServer updateServer) {
        this.updateServer = updateServer;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }
}
