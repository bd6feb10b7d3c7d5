/*
 * Cordova plugin backing offline contacts, of which only "getMembersByIds" is wired to an action.
 * The ids passed from JavaScript are looked up in the default Realm among offline user records
 * belonging to the current user and server. The matches are copied into member objects, and the
 * list is returned to JavaScript as a Gson JSON string. The other lookup methods return null
 * without querying anything.
 */
package com.rentedex.cmp.plugins.offlinecontacts;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.utiles.GsonUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineContactsPlugin extends CordovaPlugin {

    private static final String openOfflineContacts = "openOfflineContacts";
    private static final String getMembersByIds = "getMembersByIds";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if("getMembersByIds".equals(action)){
            String [] ids = null;
            try{
                // args[0] must be an object holding an "ids" array. If either is absent, a
                // NullPointerException lands in the catch below and becomes error 20001.
                JSONArray jsonArray = args.optJSONObject(0).optJSONArray("ids");
                ids = new String[jsonArray.length()];
                for(int ii = 0; ii < jsonArray.length(); ii++){
                    // toString turns numeric ids into strings, so both [12] and ["12"] query for
                    // "12".
                    ids[ii] = jsonArray.get(ii).toString();
                }
            }catch (Exception e){
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(20001,"参数传递错误",e.toString()));
                // Returning true tells Cordova the action was handled, even though the reply is an
                // error.
                return true;
            }
            List<CMPOfflineContactMember> listMember = getMembersByIds(ids);
            String sMembers = GsonUtils.pojoToJson(listMember);
            callbackContext.success(sMembers);
        }

        return super.execute(action, args, callbackContext);
    }

    public JSONObject getDepartmentsByAccountId(String accountId){
        Map<String, String> resultMap = new HashMap<>();

        return null;
    }

    public JSONObject getChildrenByDepartmentId(String departmentId, int pageSize, int pageNo){
        Map<String, String> resultMap = new HashMap<>();

        return null;
    }

    public JSONObject getAllAccounts(){
        Collection<String> accounts = new LinkedList<>();

        return null;
    }

    public JSONObject searchMembers(String accountId, int pageSize, int pageNo, Map<String, String> condition){
        Map<String, String> resultMap = new HashMap<>();

        return null;
    }

    public List<CMPOfflineContactMember> getMembersByIds(String[] ids){
        // A null or empty id array short-circuits to null before a Realm instance is opened.
        if(ids == null || ids.length < 1){
            return null;
        }
        List<CMPOfflineContactMember> listMember = null;
        // The instance from getDefaultInstance must be closed on every path, which the finally
        // block does, including when the query throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            // "def" stands in when no server or user is known, so the query still filters on both
            // fields. It then only matches records saved under "def".
            String serverID = "def";
            if (serverInfo != null) {
                serverID = serverInfo.getServerID();
            }
            String userID = "def";
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                userID = userInfo.getUserID();
            }

            // Records are partitioned by userID and serverID, so ids stored under another login or
            // server are not returned.
            RealmQuery<OffUserRealmObj> realmQuery = realm.where(OffUserRealmObj.class).equalTo("userID", userID).equalTo("serverID", serverID);
            // in() matches any record whose id is one of the given ids. The result lists matching
            // records, not one entry per requested id, so duplicates or unknown ids do not add
            // entries.
            realmQuery.in("id", ids);
            RealmResults<OffUserRealmObj> listResults = realmQuery.findAll();
            // With no matches, listMember stays null rather than becoming an empty list.
            if (listResults != null && listResults.size() > 0) {
                listMember = new ArrayList<>();
                for (OffUserRealmObj dbOrg : listResults) {
                    CMPOfflineContactMember member = new CMPOfflineContactMember();
                    member.setOrgID(dbOrg.getId());
                    // The sort id is stored as a string by concatenating it onto "".
                    member.setSort("" + dbOrg.getSortID());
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
            }
        } finally {
            if(realm != null){
                realm.close();
            }
        }
        return listMember;
    }
}
