/*
 * Builds an MOrgMember for the current user by copying the id and name from CMPUserInfoManager's
 * UserInfo, and returns an empty member when no user info exists.
 */
package com.rentedex.uc.utils;

import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.uc.entity.common.MOrgMember;

import io.realm.Realm;

public class UCCurrueUserUtile {
    public static MOrgMember getCurrentUser() {
        Realm realm = Realm.getDefaultInstance();
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        MOrgMember mOrgMember = new MOrgMember();
        if (userInfo != null) {
            mOrgMember.setOrgID(userInfo.getUserID());
            mOrgMember.setOrgName(userInfo.getUserName());
        }
        realm.close();
        return mOrgMember;

    }
}
