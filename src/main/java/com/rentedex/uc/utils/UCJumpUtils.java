package com.rentedex.uc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.entity.common.MUcLoginInfo;

/**
 * 聊天(UC)模块的入口工具类
 */
public class UCJumpUtils {
    private static UCJumpUtils instance;

    public static synchronized UCJumpUtils getInstance() {
        if (instance == null) {
            instance = new UCJumpUtils();
        }
        return instance;
    }

    /**
     * 保存UC登录信息（聊天连接从 uc_per 的 ucLoginInfo 读取），并记下当前用户的JID
     */
    public void initUcLoginInfo(MUcLoginInfo info, AppContext app, Activity activity) {
        SharedPreferences sp = app.getSharedPreferences("uc_per", Context.MODE_PRIVATE);
        sp.edit().putString("ucLoginInfo", GsonUtils.pojoToJson(info)).commit();
        if (info.getJid() != null) {
            AppContext.JID = info.getJid();
        }
    }
}
