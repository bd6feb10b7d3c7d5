/*
 * Reads the offline contact list stored in Realm for the current server and signed-in user, and
 * returns it either as names or as CMPOfflineContactMember objects. Each query method opens the
 * default Realm and takes the server ID from ServerInfoManager and the user ID from
 * CMPUserInfoManager. It filters OffUserRealmObj rows by both IDs, copies what it needs out of the
 * results and closes the Realm in a finally block. Lookups are by name substring, by the pinyin
 * form of a name, or return the full list of names.
 */
package com.rentedex.cmp.plugins.offlinecontacts.manager;

import android.content.Context;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.OffContactDaoImp;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.plugins.offlinecontacts.entity.ChineseToPinyinHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

//获取离线通讯录manager
public class CMPOfflineContactManager {
    private Context context = null;
    private OffContactDaoImp contactDaoImp = null;

    /**
     * Keeps the context and builds an OffContactDaoImp from it; the query methods below open Realm
     * themselves and use neither field.
     */
    public CMPOfflineContactManager(Context context) {
        this.context = context;
        contactDaoImp = new OffContactDaoImp(context);
    }

    // 获取所有人员名字
    public List<String> memberNameList() {
        // Returned as is when nothing matches, so this method gives an empty list rather than
        // null, unlike the two member lookups.
        List<String> listName = new ArrayList<>();
        // Each getDefaultInstance call has to be matched by a close; the finally block does that
        // even when a query throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            // Without server info the literal "def" is used, so only rows stored under that same
            // fallback match; the user ID below falls back the same way.
            String serverID = "def";
            if (serverInfo != null) {
                serverID = serverInfo.getServerID();
            }
            String userID = "def";
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                userID = userInfo.getUserID();
            }
            RealmQuery<OffUserRealmObj> realmQuery = realm.where(OffUserRealmObj.class).equalTo("serverID", serverID).equalTo("userID", userID);
            RealmResults<OffUserRealmObj> listResults = realmQuery.findAll();
            if (listResults != null && listResults.size() > 0) {
                for (OffUserRealmObj dbOrg:listResults
                     ) {
                    // Names are copied into plain Strings here because managed Realm objects can't
                    // be read once the Realm is closed in finally.
                    listName.add(dbOrg.getName());
                }
            }
        } finally {
            if (realm != null)
                realm.close();
        }
        return listName;
    }

    // 根据汉字查找对应的 索引汉字 查找对应的本地离线通讯录
    public List<CMPOfflineContactMember> memberListForSpell(String name) {
        // Stays null for empty input and for no matches, so callers must check for null rather
        // than for an empty list.
        List<CMPOfflineContactMember> listMember = null;
        if (name == null || "".equals(name)) {
            return listMember;
        }
        // The query term is the pinyin of the whole input, matched as a substring of the stored
        // nameSpell; Realm's contains is case-sensitive by default, so the helper's output must
        // have the same form as the stored spellings.
        String spell = ChineseToPinyinHelper.getInstance().getPinyin(name);
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverID = "def";
            if (serverInfo != null) {
                serverID = serverInfo.getServerID();
            }
            String userID = "def";
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                userID = userInfo.getUserID();
            }
            RealmQuery<OffUserRealmObj> realmQuery = realm.where(OffUserRealmObj.class).equalTo("serverID", serverID).equalTo("userID", userID).contains("nameSpell", spell);
            RealmResults<OffUserRealmObj> listResults = realmQuery.findAll();
            if (listResults == null || listResults.size() <= 0) {
                return listMember;
            }
            listMember = new ArrayList<>();
            for (OffUserRealmObj dbOrg:listResults
                    ) {
                // Each row is copied into a plain member object so the list stays usable after the
                // Realm closes; sortID becomes a string by concatenation with an empty string.
                CMPOfflineContactMember member = new CMPOfflineContactMember();
                member.setOrgID(dbOrg.getId());
                member.setSort(dbOrg.getSortID() + "");
                member.setName(dbOrg.getName());
                member.setNameSpell(dbOrg.getNameSpell());
                member.setTel(dbOrg.getTel());
                member.setMobilePhone(dbOrg.getMobilePhone());
                member.setMail(dbOrg.getEmail());
                member.setPostName(dbOrg.getPostName());
                member.setFirstLetter(dbOrg.getNameFpell());
                member.setDeptName(dbOrg.getDepName());
                listMember.add(member);
            }
        } finally {
            if (realm != null)
                realm.close();
        }
        return listMember;
    }

    // 通过人名查找本地通讯录数据
    public List<CMPOfflineContactMember> memberListForName(String... name) {
        // Null when no names are passed or when nothing matches.
        List<CMPOfflineContactMember> listMember = null;
        if (name == null || name.length < 1) {
            return listMember;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverID = "def";
            if (serverInfo != null) {
                serverID = serverInfo.getServerID();
            }
            String userID = "def";
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                userID = userInfo.getUserID();
            }
            RealmQuery<OffUserRealmObj> realmQuery = realm.where(OffUserRealmObj.class).equalTo("userID", userID).equalTo("serverID", serverID);
            // Each name after the first is appended with or(); for names ("Li", "Wang") the query
            // reads userID = u AND serverID = s AND name contains "Li" OR name contains "Wang".
            if (name.length == 1) {
                realmQuery.contains("name", name[0]);
            } else {
                realmQuery.contains("name", name[0]);
                for (int i = 1; i < name.length; i++) {
                    realmQuery = realmQuery.or().contains("name", name[i]);
                }
            }
            RealmResults<OffUserRealmObj> listResults = realmQuery.findAll();
            if (listResults == null || listResults.size() <= 0) {
                return listMember;
            }
            listMember = new ArrayList<>();
            for (OffUserRealmObj dbOrg:listResults
                    ) {
                // Same field copy as in memberListForSpell, so both lookups return members shaped
                // alike.
                CMPOfflineContactMember member = new CMPOfflineContactMember();
                member.setOrgID(dbOrg.getId());
                member.setSort(dbOrg.getSortID() + "");
                member.setName(dbOrg.getName());
                member.setNameSpell(dbOrg.getNameSpell());
                member.setTel(dbOrg.getTel());
                member.setMobilePhone(dbOrg.getMobilePhone());
                member.setMail(dbOrg.getEmail());
                member.setPostName(dbOrg.getPostName());
                member.setFirstLetter(dbOrg.getNameFpell());
                member.setDeptName(dbOrg.getDepName());
                listMember.add(member);
            }
        } finally {
            if (realm != null)
                realm.close();
        }
        return listMember;
    }
}
