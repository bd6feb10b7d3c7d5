/*
 * Carries speech-robot events between components as broadcasts with action
 * "CMP.SpeechRobotBReceiver" and a "type" extra. The static send methods build and send those
 * intents. onReceive routes each known type to the one registered OnSpeechRobotSettingListener.
 * For "Setting" it first loads the current settings through SpeechRobotSettingUtile. Broadcasts
 * that arrive with no listener set, or with an unknown type, are ignored.
 */
package com.rentedex.cmp.plugins.xunfei.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.plugins.xunfei.utile.SpeechRobotSettingUtile;

/**
 * 语音机器人的广播通知，用于更新语音机器人数据
 */
public class SpeechRobotBReceiver extends BroadcastReceiver {

    /**
     * 类型 语音机器人设置更改
     */
    public static final String C_sSpeechRobotBReceiver_Type_Setting = "Setting";
    /**
     * 类型 登录
     */
    public static final String C_sSpeechRobotBReceiver_Type_LoginIn = "LoginIn";
    /**
     * 类型的字段名
     */
    public static final String C_sSpeechRobotBReceiver_Type = "type";
    /**
     * 类型 退出登录
     */
    public static final String C_sSpeechRobotBReceiver_Type_LoginOut = "LoginOut";
    /**
     * 类型 离线通讯录变更
     */
    public static final String C_sSpeechRobotBReceiver_Type_OffContacts_Comp = "offcontacts_comp";

    /**
     * 广播action名字
     */
    public static final String C_sSpeechRobotBReceiver_ActionName = "CMP.SpeechRobotBReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked because a receiver registered for several actions would otherwise treat any
        // intent as a robot event.
        if (C_sSpeechRobotBReceiver_ActionName.equals(action)) {//消息体的消息控制
            // With no listener the event is dropped rather than queued, so events sent before
            // registration are lost.
            if (onSpeechRobotSettingListener != null) {//通知数据更改
                String type = intent.getStringExtra(C_sSpeechRobotBReceiver_Type);
                if (C_sSpeechRobotBReceiver_Type_Setting.equals(type)) {//语音机器人设置
                    // Settings are read when the broadcast arrives, so the listener gets the
                    // values stored at that moment, not ones sent in the intent.
                    SpeechRobotSettingEntity speechRobotSettingEntity = SpeechRobotSettingUtile.getSpeechRobotSetting();
                    onSpeechRobotSettingListener.onSettingChange(speechRobotSettingEntity);
                } else if (C_sSpeechRobotBReceiver_Type_LoginIn.equals(type)) {//登录
                    onSpeechRobotSettingListener.loginIn();
                } else if (C_sSpeechRobotBReceiver_Type_LoginOut.equals(type)) {//退出
                    onSpeechRobotSettingListener.loginOut();
                } else if (C_sSpeechRobotBReceiver_Type_OffContacts_Comp.equals(type)) {//离线通讯录完成
                    onSpeechRobotSettingListener.offContactsComplie();
                }
            }
        }
    }

    public OnSpeechRobotSettingListener getOnSpeechRobotSettingListener() {
        return onSpeechRobotSettingListener;
    }

    /**
     * Only one listener is held; setting another replaces the previous one, and setting null stops
     * all dispatch.
     */
    private OnSpeechRobotSettingListener onSpeechRobotSettingListener;

    public void setOnSpeechRobotSettingListener(OnSpeechRobotSettingListener onSpeechRobotSettingListener) {
        this.onSpeechRobotSettingListener = onSpeechRobotSettingListener;
    }

    // 监听接口
    public interface OnSpeechRobotSettingListener {
        /**
         * Called for the "Setting" type with the entity read in onReceive.
         */
        void onSettingChange(SpeechRobotSettingEntity speechRobotSettingEntity);

        //登录
        void loginIn();

        //注销
        void loginOut();

        //离线通讯录完成
        void offContactsComplie();
    }

    /**
     * 发送广播，更新语音机器人设置
     */
    public static void sendUpdateSpeechRobotBroadcast(Activity content) {
        // Builds the same intent that IATPlugin.close sends after dictation ends.
        Intent mIntent = new Intent(C_sSpeechRobotBReceiver_ActionName);
        mIntent.putExtra(C_sSpeechRobotBReceiver_Type, C_sSpeechRobotBReceiver_Type_Setting);//告诉语音机器人语音助手修改设置
        content.sendBroadcast(mIntent);
    }

    /**
     * 发送广播，登录
     */
    public static void sendLoginInSpeechRobotBroadcast(Context content) {
        // Accepts any Context, so it can be sent from outside an Activity.
        Intent mIntent = new Intent(C_sSpeechRobotBReceiver_ActionName);
        mIntent.putExtra(C_sSpeechRobotBReceiver_Type, C_sSpeechRobotBReceiver_Type_LoginIn);
        content.sendBroadcast(mIntent);
    }

    /**
     * 发送广播，退出登录
     */
    public static void sendLoginOutSpeechRobotBroadcast(Activity content) {
        // Sends the "LoginOut" type, which onReceive routes to loginOut.
        Intent mIntent = new Intent(C_sSpeechRobotBReceiver_ActionName);
        mIntent.putExtra(C_sSpeechRobotBReceiver_Type, C_sSpeechRobotBReceiver_Type_LoginOut);
        mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
        content.sendBroadcast(mIntent);
    }

    /**
     * 发送广播，通讯录的修改完成
     */
    public static void sendOffContactsCompSpeechRobotBroadcast(Context content) {
        // Sends the "offcontacts_comp" type, which onReceive routes to offContactsComplie.
        Intent mIntent = new Intent(C_sSpeechRobotBReceiver_ActionName);
        mIntent.putExtra(C_sSpeechRobotBReceiver_Type, C_sSpeechRobotBReceiver_Type_OffContacts_Comp);
        content.sendBroadcast(mIntent);
    }

}
