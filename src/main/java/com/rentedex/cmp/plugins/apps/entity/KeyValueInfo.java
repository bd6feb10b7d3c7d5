/*
 * Stores one string key and one string value as a Realm object, read and written through accessors
 * that Realm's proxy overrides on managed instances.
 */
package com.rentedex.cmp.plugins.apps.entity;

import io.realm.KeyValueInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * 键值对实体类
 */
public class KeyValueInfo extends RealmObject implements KeyValueInfoRealmProxyInterface {

    /**
     * No primary key or uniqueness rule is declared here, so several rows can hold the same key.
     */
    private String key;

    private String value;

    public KeyValueInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public String getValue() {
        return realmGet$value();
    }

    /**
     * Null is accepted and stored as given.
     */
    public void setValue(String value) {
        realmSet$value(value);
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
