/*
 * Plain holder for an app id and a version string. It does not extend RealmObject, so Realm cannot
 * store it as a row.
 */
package com.rentedex.cmp.database;

public class PresetAppsInfo {

    String defualtAppId;
    String defualtAppVersion;

    public String getDefualtAppId() {
        return defualtAppId;
    }

    public void setDefualtAppId(String defualtAppId) {
        this.defualtAppId = defualtAppId;
    }

    public String getDefualtAppVersion() {
        return defualtAppVersion;
    }

    public void setDefualtAppVersion(String defualtAppVersion) {
        this.defualtAppVersion = defualtAppVersion;
    }
}
