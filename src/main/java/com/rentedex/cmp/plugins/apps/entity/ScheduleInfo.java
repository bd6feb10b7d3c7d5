/*
 * Keeps a single string of schedule data as a Realm object; any structure inside it is left to the
 * code that writes and reads it.
 */
package com.rentedex.cmp.plugins.apps.entity;

import io.realm.RealmObject;
import io.realm.ScheduleInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ScheduleInfo extends RealmObject implements ScheduleInfoRealmProxyInterface {
    String data;

    public ScheduleInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Forwards to realmGet$data so a managed instance returns the stored value.
     */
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
    public void realmSet$data(String data) {
        this.data = data;
    }
}
