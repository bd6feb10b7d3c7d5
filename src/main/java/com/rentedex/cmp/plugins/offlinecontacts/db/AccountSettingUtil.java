/*
 * Fetches per-account offline-contact settings from the server, stores them in Realm and rebuilds
 * the local offline user table when needed. accountSetting posts the cached MD5 for the current
 * account, parses the returned list and runs a level-scope check. It then replaces all stored
 * setting rows in one transaction. It calls updateFormalData when the user table is empty or the
 * current account's setting reports change 1, and updateFormalData rewrites the OffUserRealmObj
 * rows from OffContactDaoImp members. Each method opens its own default Realm and cancels any
 * transaction left open before closing it.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.AccountSettingRealmObject;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.cmp.plugins.offlinecontacts.entity.AccountSetting;
import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.uc.utils.CMPLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingUtil {

    /**
     * When isUpdate is true the request body is an empty JSON object; otherwise it carries the
     * stored MD5 keyed by the current account id. Exceptions other than JSONException propagate to
     * the caller after the Realm is closed.
     */
    public static void accountSetting(String baseUrl,boolean isUpdate) throws Exception {


        Realm mRealm = Realm.getDefaultInstance();



        try {
            //查询单位设置
            String aUrl = baseUrl+"/seeyon/rest/m3/contacts/offline/accountSet";

            JSONObject jsonObject = new JSONObject();

            String serviceId = "";

            // If the server id can't be read, serviceId stays empty and the key becomes just the
            // user id.
            try {
                serviceId = ServerInfoManager.getServerInfo().getServerID();
            }catch (Exception e){

            }
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            String accountId = userInfo.getAccountID();
            String userID = userInfo.getUserID();

            // The key concatenates server id and user id, for example "s1" and "u9" give "s1u9",
            // so cached settings are looked up per server and user.
            String key = serviceId + userID;

            if(!isUpdate) {
                RealmResults<AccountSettingRealmObject> settingRealmObjects = mRealm.where(AccountSettingRealmObject.class).equalTo("serviceId",key).findAll();


                if (settingRealmObjects.size() != 0) {

                    for (AccountSettingRealmObject object : settingRealmObjects) {
                        try {

                            // Only rows for the current account are added; if several match, the
                            // later put overwrites the earlier one because they share a JSON key.
                            if(object.getAccountId().equals(accountId))
                                jsonObject.put(object.getAccountId(), object.getMd5());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            String parameter = jsonObject.toString();
            CMPLog.i("请求关系参数" + parameter);
            String sAccountSettion = OkHttpRequestUtil.postSyncString(aUrl, parameter);

            // Returning here happens before any Realm write, so the previously stored settings and
            // users stay in place.
            if (sAccountSettion == null || "".equals(sAccountSettion)) {
                CMPLog.i("返回的单位设置为空，不需要更新数据库关系");
                return;
            }

            CMPLog.i("关系值" + sAccountSettion);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<AccountSetting>>() {
            }.getType();
            ArrayList<AccountSetting> settingArrayList = gson.fromJson(sAccountSettion, type);

            //判断可见范围
            if(settingArrayList == null || settingArrayList.size() == 0){
                CMPLog.i("返回的单位设置 个数为空，不需要更新数据库关系");
                return;
            }
            // The scope check runs on the parsed list before anything is persisted.
            M3ContactLevelScopeDemo m3ContactLevelScopeDemo = new M3ContactLevelScopeDemo(SpeechApp.getInstance());
            m3ContactLevelScopeDemo.checkLevelScope(settingArrayList,true);


            AccountSetting currAccountSetting = null;

            mRealm.beginTransaction();
            // Every setting row is deleted, not only those under the current key, so rows stored
            // for other server and user keys are removed too.
            mRealm.where(AccountSettingRealmObject.class).findAll().deleteAllFromRealm();
            for (AccountSetting as : settingArrayList) {

                // If several entries match the account, currAccountSetting ends as the last one.
                if(as.getAccountId().equals(accountId)){
                    currAccountSetting = as;
                }

                AccountSettingRealmObject settingReal = new AccountSettingRealmObject();
                settingReal.setServiceId(key);
                settingReal.setAccessable(as.getAccessable());
                settingReal.setAccountId(as.getAccountId());
                settingReal.setChange(as.getChange());
                settingReal.setMd5(as.getMd5());
                // The nested setting object is kept as a Gson JSON string, not as Realm fields.
                settingReal.setSetting(gson.toJson(as.getSetting()));
                mRealm.copyToRealm(settingReal);
            }
            // If anything in the loop throws, the finally block cancels the open transaction before
            // closing the Realm.
            mRealm.commitTransaction();



            int count = mRealm.where(OffUserRealmObj.class).findAll().size();

            // && binds tighter than ||, so the refresh runs when the user table is empty, or when
            // the current account's entry exists with change 1; with no matching entry and a
            // non-empty table, nothing is refreshed.
            if(count == 0|| currAccountSetting != null &&currAccountSetting.getChange() == 1){
                updateFormalData();

            }

        } finally {
            if(mRealm.isInTransaction()){
                mRealm.cancelTransaction();
            }
            mRealm.close();
        }
    }


    /**
     * A null member list leaves the table untouched, while an empty list clears it. The delete
     * covers all OffUserRealmObj rows, whatever server or user they were stored for.
     */
    private static void updateFormalData(){

        Realm mRealm = Realm.getDefaultInstance();

        try{

            OffContactDaoImp offContactDaoImp = new OffContactDaoImp(SpeechApp.getInstance());

            UserInfo info = CMPUserInfoManager.getUserInfo();
            String accountId = info.getAccountID();
            String userID = info.getUserID();
            List<CMPOfflineContactMember> list = offContactDaoImp.getMemberByAccountIdID(accountId);
            if (list != null ){
                mRealm.beginTransaction();

                mRealm.delete(OffUserRealmObj.class);

                ServerInfo info1 = ServerInfoManager.getServerInfo();
                // Falls back to "def" when no server info exists, unlike accountSetting, which
                // uses an empty string.
                String serverId = "def";
                if(info1!=null){
                    serverId = info1.getServerID();
                }

                CMPLog.i("可见人员:"+list.size());

                for (CMPOfflineContactMember item : list) {

                    OffUserRealmObj userR = new OffUserRealmObj();
                    userR.setServerID(serverId);
                    userR.setUserID(userID);

                    userR.setId(item.getOrgID());
                    userR.setName(item.getName());
                    // The level name is always stored empty; the member data is not read for it.
                    userR.setElevelName("");
                    userR.setEmail(item.getMail());
                    userR.setTel(item.getTel());
                    userR.setSortID(item.getSort());
                    userR.setPostName(item.getPostName());
                    userR.setNameSpell(item.getNameSpell());
                    userR.setNameFpell(item.getFirstLetter());
                    userR.setMobilePhone(item.getMobilePhone());
                    userR.setDepName(item.getDeptName());


                    mRealm.copyToRealm(userR);
                }
                mRealm.commitTransaction();
            }

        }finally {
            if (mRealm != null){
                if(mRealm.isInTransaction()){
                    mRealm.cancelTransaction();
                }

                mRealm.close();
            }
        }
    }

}
