// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM: the interface
// Realm's annotation processor generates for ConversationInfo; it lists the entity's
// realmGet$/realmSet$ accessors.
package io.realm;

import com.rentedex.cmp.database.Msg;

public interface ConversationInfoRealmProxyInterface {
    String realmGet$cId();
    boolean realmGet$isvisible();
    Msg realmGet$lastestMsg();
    long realmGet$timestamp();
    int realmGet$topSort();
    int realmGet$type();
    int realmGet$unreadCount();
    void realmSet$cId(String cId);
    void realmSet$isvisible(boolean isvisible);
    void realmSet$lastestMsg(Msg lastestMsg);
    void realmSet$timestamp(long timestamp);
    void realmSet$topSort(int topSort);
    void realmSet$type(int type);
    void realmSet$unreadCount(int unreadCount);
}
