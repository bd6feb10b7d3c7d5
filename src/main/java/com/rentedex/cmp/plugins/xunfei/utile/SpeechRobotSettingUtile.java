/*
 * Loads the current user's speech assistant settings from Realm into a plain
 * SpeechRobotSettingEntity. The lookup key joins the server ID and the user ID with an underscore.
 * With no stored record, default settings carrying that key are returned. Any exception yields
 * null, so callers must handle null. The Realm instance is closed in finally on every path, which
 * is why the values are copied into a detached entity instead of returning the managed bean.
 */
package com.rentedex.cmp.plugins.xunfei.utile;

import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.plugins.xunfei.realmBean.SpeechSettingRealmBean;

import io.realm.Realm;

public class SpeechRobotSettingUtile {
    public static SpeechRobotSettingEntity getSpeechRobotSetting(){
        Realm realm = Realm.getDefaultInstance();
        SpeechRobotSettingEntity speechRobotSetting = null;

        try {
            String serverId = ServerInfoManager.getServerInfo().getServerID();
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            String useId = userInfo.getUserID();
            // For example, server "s1" and user "u9" give the key "s1_u9".
            String s = serverId + "_" + useId;
            SpeechSettingRealmBean speechSettingRealmBean = realm.where(SpeechSettingRealmBean.class).equalTo("servieId_userID", s).findFirst();
            if (speechSettingRealmBean == null){
                speechRobotSetting = new SpeechRobotSettingEntity();
                speechRobotSetting.setServieId_userID(s);
            }else {
                // This branch copies the five setting fields but not servieId_userID, so the
                // returned entity's key stays null here, unlike the default branch.
                speechRobotSetting = new SpeechRobotSettingEntity();
                speechRobotSetting.setAutoAwake(speechSettingRealmBean.isAutoAwake());
                speechRobotSetting.setOnOff(speechSettingRealmBean.isOnOff());
                speechRobotSetting.setOnShow(speechSettingRealmBean.isOnShow());
                speechRobotSetting.setEndTime(speechSettingRealmBean.getEndTime());
                speechRobotSetting.setStartTime(speechSettingRealmBean.getStartTime());
            }


        }catch (Exception e){
            // Covers failures such as a missing server or user info; the caller gets null instead
            // of defaults.
            speechRobotSetting = null;
        }finally {
            if (realm !=null){
                realm.close();
            }
        }
        return speechRobotSetting;

    }

}
