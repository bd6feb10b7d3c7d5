/*
 * Stores a ServerInfo as JSON text in a Realm row keyed by serverID, alongside a currUse flag that
 * new instances start as false.
 */
package com.rentedex.cmp.database;

import com.google.gson.Gson;
import com.rentedex.cmp.entity.ServerInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ServerInfoRealmObject extends RealmObject {

    @PrimaryKey
    private String serverID;
    private String jsonString;
    private boolean currUse;

    public ServerInfoRealmObject() {
        this.currUse = false;
    }

    public boolean isCurrUse() {
        return currUse;
    }

    public void setCurrUse(boolean currUse) {
        this.currUse = currUse;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
    /**
     * Parses jsonString with Gson on each call and returns a new ServerInfo; a null jsonString
     * gives null, and malformed text throws a JsonSyntaxException.
     */
    public ServerInfo getServerInfo(){
        Gson gCommandInfo = new Gson();
        ServerInfo sInfo = gCommandInfo.fromJson(this.getJsonString(), ServerInfo.class);
        return sInfo;
    }
}
