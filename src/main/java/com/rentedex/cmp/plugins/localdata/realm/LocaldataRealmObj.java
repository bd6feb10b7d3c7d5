/*
 * A Realm record with three string fields: keyUserIDServerID, an identifier and a data payload.
 * Every getter and setter delegates to a realmGet$/realmSet$ method instead of touching the field.
 * A Realm-managed proxy that overrides those methods can then supply the stored values, while an
 * unmanaged instance simply uses the fields below.
 */
package com.rentedex.cmp.plugins.localdata.realm;

import io.realm.LocaldataRealmObjRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class LocaldataRealmObj extends RealmObject implements LocaldataRealmObjRealmProxyInterface {
    /**
     * Other code should go through the getters and setters, because these fields hold the values
     * only when the realmGet$/realmSet$ methods are not overridden.
     */
    String keyUserIDServerID;
    String identifier;
    String data;

    /**
     * Injection runs only for a proxy subclass; a directly constructed object keeps its values in
     * plain fields.
     */
    public LocaldataRealmObj() {
        // Realm 代理对象需要注入对象上下文
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getKeyUserIDServerID() {
        return realmGet$keyUserIDServerID();
    }

    public void setKeyUserIDServerID(String keyUserIDServerID) {
        realmSet$keyUserIDServerID(keyUserIDServerID);
    }

    public String getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(String identifier) {
        realmSet$identifier(identifier);
    }

    public String getData() {
        return realmGet$data();
    }

    public void setData(String data) {
        realmSet$data(data);
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$keyUserIDServerID() {
        return keyUserIDServerID;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$identifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$keyUserIDServerID(String keyUserIDServerID) {
        this.keyUserIDServerID = keyUserIDServerID;
    }
}
