/*
 * Records a link between a calendar event and an app as a Realm object, with the same forwarding
 * pattern as the other entities: public getters and setters call realmGet$/realmSet$, which
 * Realm's proxy overrides on managed instances.
 */
package com.rentedex.cmp.plugins.apps.entity;

import io.realm.CalenderEventInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * 事项日历
 */
public class CalenderEventInfo extends RealmObject implements CalenderEventInfoRealmProxyInterface {

    /**
     * A string identifier kept alongside the numeric eventId; the two are stored independently and
     * nothing here keeps them consistent.
     */
    private String timeCalEventID;
    private long eventId;
    /**
     * Starts false on an object made with new; a managed proxy reads the stored value instead.
     */
    private boolean isAutoSync = false;
    private String apps;//表示来自哪个应用的
    /**
     * Held as text, so ordering or comparing sync times depends on the format the writers choose.
     */
    private String syncTime;//同步时间

    public CalenderEventInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTimeCalEventID() {
        return realmGet$timeCalEventID();
    }

    public void setTimeCalEventID(String timeCalEventID) {
        realmSet$timeCalEventID(timeCalEventID);
    }

    public long getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(long eventId) {
        realmSet$eventId(eventId);
    }

    /**
     * The public pair is named isAutoSync/setAutoSync, but both forward to accessors named after
     * the field, realmGet$isAutoSync and realmSet$isAutoSync.
     */
    public boolean isAutoSync() {
        return realmGet$isAutoSync();
    }

    public void setAutoSync(boolean autoSync) {
        realmSet$isAutoSync(autoSync);
    }

    public String getApps() {
        return realmGet$apps();
    }

    public void setApps(String apps) {
        realmSet$apps(apps);
    }

    public String getSyncTime() {
        return realmGet$syncTime();
    }

    public void setSyncTime(String syncTime) {
        realmSet$syncTime(syncTime);
    }

    @Override
    public String realmGet$apps() {
        return apps;
    }

    @Override
    public long realmGet$eventId() {
        return eventId;
    }

    @Override
    public boolean realmGet$isAutoSync() {
        return isAutoSync;
    }

    @Override
    public String realmGet$syncTime() {
        return syncTime;
    }

    @Override
    public String realmGet$timeCalEventID() {
        return timeCalEventID;
    }

    @Override
    public void realmSet$apps(String apps) {
        this.apps = apps;
    }

    @Override
    public void realmSet$eventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void realmSet$isAutoSync(boolean isAutoSync) {
        this.isAutoSync = isAutoSync;
    }

    @Override
    public void realmSet$syncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public void realmSet$timeCalEventID(String timeCalEventID) {
        this.timeCalEventID = timeCalEventID;
    }
}
