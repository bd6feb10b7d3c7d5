/*
 * A Realm-persisted record holding one string key and one string value. The public getters and
 * setters go through the realmGet$/realmSet$ accessors rather than the fields. A Realm proxy
 * subclass that overrides those accessors can then serve stored data, while an unmanaged instance
 * reads and writes its own fields.
 */
package com.rentedex.cmp.plugins.localdata.realm;

import io.realm.LocalStorageDataObjRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class LocalStorageDataObj extends RealmObject implements LocalStorageDataObjRealmProxyInterface {

    String key;
    String value;

    /**
     * Only a proxy subclass passes this check, so an object created with plain new skips the
     * context injection and stays unmanaged.
     */
    public LocalStorageDataObj() {
        // Realm 代理对象需要注入对象上下文
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

}
