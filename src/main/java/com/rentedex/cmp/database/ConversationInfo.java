/*
 * Realm model for one conversation, keyed by cId, with a top-sort value, type, unread count,
 * timestamp, a link to a latest Msg and a visibility flag. Public getters and setters go only
 * through the realmGet$ and realmSet$ accessors. On an unmanaged object these read and write the
 * plain fields here. On a managed object, Realm's proxy subclass overrides them to reach the
 * stored row, so the fields must not be read directly. Field names form the stored schema, so
 * renaming or retyping one needs a Realm migration.
 */
package com.rentedex.cmp.database;

import io.realm.ConversationInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ConversationInfo extends RealmObject implements ConversationInfoRealmProxyInterface {

    /**
     * Realm rejects a second object with the same cId on a plain insert; copyToRealmOrUpdate uses
     * cId to find the row to overwrite.
     */
    @PrimaryKey
    private String cId;
    private int topSort;
    private int type;
    private int unreadCount;
    private long timestamp;

    private Msg lastestMsg;
    private boolean isvisible;

    public ConversationInfo() {
        // Only a Realm proxy subclass passes this test; a plain new ConversationInfo() stays
        // unmanaged, and the realmSet$ call below writes the field directly.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // New objects start visible. The other fields take Java defaults: cId and lastestMsg are
        // null, and the numbers are zero.
        realmSet$isvisible(true);
    }

    public String getcId() {
        return realmGet$cId();
    }

    public void setcId(String cId) {
        realmSet$cId(cId);
    }

    public int getTopSort() {
        return realmGet$topSort();
    }

    public void setTopSort(int topSort) {
        realmSet$topSort(topSort);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public int getUnreadCount() {
        return realmGet$unreadCount();
    }

    public void setUnreadCount(int unreadCount) {
        realmSet$unreadCount(unreadCount);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public Msg getLastestMsg() {
        return realmGet$lastestMsg();
    }

    public void setLastestMsg(Msg lastestMsg) {
        realmSet$lastestMsg(lastestMsg);
    }

    public boolean isvisible() {
        return realmGet$isvisible();
    }

    public void setIsvisible(boolean isvisible) {
        realmSet$isvisible(isvisible);
    }

    @Override
    public String realmGet$cId() {
        return cId;
    }

    @Override
    public boolean realmGet$isvisible() {
        return isvisible;
    }

    @Override
    public Msg realmGet$lastestMsg() {
        return lastestMsg;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$topSort() {
        return topSort;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public int realmGet$unreadCount() {
        return unreadCount;
    }

    @Override
    public void realmSet$cId(String cId) {
        this.cId = cId;
    }

    @Override
    public void realmSet$isvisible(boolean isvisible) {
        this.isvisible = isvisible;
    }

    @Override
    public void realmSet$lastestMsg(Msg lastestMsg) {
        this.lastestMsg = lastestMsg;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$topSort(int topSort) {
        this.topSort = topSort;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
