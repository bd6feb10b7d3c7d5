/*
 * Decides whether push work may happen and stores push tokens. One PushConfigParm is cached in a
 * static field, built on first use for the saved user key and filled by loadConfigToSharee, and
 * clean drops it so the next call reloads. needStartPushService and needSendNotifacaton combine
 * network state or session with the receive switch, an optional HH:mm time window checked by
 * conditionCurrTime, and a list of blocked message types. Tokens for the baidu, huawei and xiaomi
 * providers live together in a single Realm PushToken record.
 */
package com.rentedex.cmp.plugins.push.utiles;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.plugins.push.entity.PushConfigParm;
import com.rentedex.cmp.plugins.push.entity.PushToken;
import com.rentedex.cmp.plugins.userinfo.utiles.OperateUserInfo;
import com.rentedex.cmp.utiles.LogUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushUtile {

    /**
     * Filled lazily by checkAndSettingPushSettingParm and shared by every caller; it is not
     * guarded by any lock.
     */
    private static PushConfigParm pushTipParm = null;

    /**
     * Loads the config first whenever it is null, for example after clean, so the result is the
     * cached instance.
     */
    public static PushConfigParm getPushTipParm(Context context) {
        checkAndSettingPushSettingParm(context);
        return pushTipParm;
    }

    /**
     * Clearing and then nulling the reference makes the next getPushTipParm build and load a fresh
     * config.
     */
    public static void clean(){
        if(pushTipParm!=null){
            pushTipParm.clear();
        }
        pushTipParm = null;
    }

    /**
     * Keeps at most one PushToken row: with none a new one is made, with several all are deleted
     * and a new one is made, with exactly one it is updated in place. Only the field for the given
     * provider is set; any other pushtype leaves the record unchanged. Exceptions are printed and
     * not rethrown.
     */
    public synchronized static void setPushToken(String pushtype, String token) {

        try {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            PushToken pt = null;
            int size = 0;
            RealmResults<PushToken> listPushToken = realm.where(PushToken.class).findAll();
            if (listPushToken != null) {
                size = listPushToken.size();
            }
            if (size == 0) {
                pt = new PushToken();
            } else if (size > 1) {
                listPushToken.deleteAllFromRealm();
                pt = new PushToken();
            } else if (size == 1) {
                pt = listPushToken.get(0);
            }
            if ("baidu".equals(pushtype)) {
                pt.setBaidu(token);
            }else if("huawei".equals(pushtype)){
                pt.setHuawei(token);
            }else if("xiaomi".equals(pushtype)){
                pt.setXiaomi(token);
            }

            realm.copyToRealmOrUpdate(pt);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stored record, or null when none exists.
     */
    public static PushToken getPushToken() {
        Realm realm = Realm.getDefaultInstance();
        PushToken pt = realm.where(PushToken.class).findFirst();
        if (pt == null) {
            pt = null;
        }
        return pt;
    }

    /**
     * Only runs when no config is cached; a null or empty user key leaves the config's save key
     * unset before loading.
     */
    private static void checkAndSettingPushSettingParm(Context context) {
        if (pushTipParm == null) {
            pushTipParm = new PushConfigParm();
            String currUser = OperateUserInfo.getSaveKey(context);
            if (null != currUser && !"".equals(currUser))
                pushTipParm.setSaveKey(currUser);
            pushTipParm.loadConfigToSharee(context);
        }

    }


    public static boolean needStartPushService(Context context) {
        boolean result = false;
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network entry counts as available, so only a network that reports
        // itself unavailable stops the service from starting.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            isNetworkAvailable = connectivityManager.getActiveNetworkInfo().isAvailable();
        } else {
            isNetworkAvailable = true;
        }
        if (!isNetworkAvailable) {
            LogUtils.i("网络不可用，不能启动消息推送服务");
        } else {
            PushConfigParm tPushTipParm = getPushTipParm(context);
            if (!tPushTipParm.isUseReceive()) {
                LogUtils.i("后台设置不接受消息，不能启动消息推送服务");
            } else {
                String startTime = tPushTipParm.getStartReceiveTime();
                String endTime = tPushTipParm.getEndReceiveTime();
                // The window is enforced only when both times are non-blank; if either is missing,
                // messages are accepted at any hour.
                if (null != startTime && !"".equals(startTime.trim()) && null != endTime && !"".equals(endTime.trim())) {
                    boolean isCon = conditionCurrTime(startTime, endTime);
                    if (!isCon) {
                        LogUtils.i("不在接受消息的时间范围内，不能启动消息推送服务");
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Reads the vibration switch from the cached config and logs when it is off.
     */
    public static boolean needVibrateNotifacaton(Context context) {
        boolean result = false;
        PushConfigParm tPushTipParm = getPushTipParm(context);
        if (!tPushTipParm.isVibrationRemind()) {
            LogUtils.i("消息设置不震动");
        } else
            result = true;
        return result;
    }

    /**
     * Reads the sound switch from the cached config and logs when it is off.
     */
    public static boolean needSoundNotifacaton(Context context) {
        boolean result = false;
        PushConfigParm tPushTipParm = getPushTipParm(context);
        if (!tPushTipParm.isSoundRemind()) {
            LogUtils.i("消息设置不提示声音");
        } else
            result = true;

        return result;
    }

    /**
     * Checks run in order (server info, session, user key, receive switch, time window, blocked
     * types), and the first failing check makes the result false.
     */
    public static boolean needSendNotifacaton(Context context, String type) {
        boolean result = false;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null) {
            SessionInfo sessionInfo = CookieManager.getSession();
            if (sessionInfo != null) {
                String currUser = OperateUserInfo.getSaveKey(context);
                if (currUser == null || "".equals(currUser.trim())) {
                    LogUtils.i("当前用户为空，不提示消息");
                } else {
                    PushConfigParm tPushTipParm = getPushTipParm(context);
                    if (!tPushTipParm.isUseReceive()) {
                        LogUtils.i("消息设置不接收，不提示消息");
                    } else {
                        String startTime = tPushTipParm.getStartReceiveTime();
                        String endTime = tPushTipParm.getEndReceiveTime();
                        if (null != startTime && !"".equals(startTime.trim()) && null != endTime && !"".equals(endTime.trim())) {
                            boolean isCon = conditionCurrTime(startTime, endTime);
                            if (!isCon) {
                                LogUtils.i("不在接收时间范围内，不提示消息");
                            } else {
                                String[] sNotAllows = tPushTipParm.getNotAllowReceiveType();
                                if (sNotAllows == null || sNotAllows.length < 1)
                                    result = true;
                                else {
                                    for (String sItem : sNotAllows) {
                                        // The type must match a blocked entry exactly, case
                                        // included, to stop the message early with false.
                                        if (sItem.equals(type)) {
                                            LogUtils.i("不允许接收的类型，不提示消息");
                                            return result;
                                        }
                                    }
                                    result = true;
                                }
                            }
                        } else {
                            result = true;
                        }

                    }
                }
            }
        }
        return result;
    }

    /**
     * Both times must be in HH:mm. They parse to that clock time on the first day of the epoch in
     * the default time zone, and the current time is moved onto that same day so only time of day
     * is compared.
     */
    public static boolean conditionCurrTime(String startS, String endS) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        ParsePosition pos = new ParsePosition(0);
        Date startDate = formatter.parse(startS, pos);
        pos = new ParsePosition(0);
        Date endDate = formatter.parse(endS, pos);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        long startMillis = startCalendar.getTimeInMillis();
        long endMillis = endCalendar.getTimeInMillis();

        boolean isSpaceDay = false;
        // A window that crosses midnight, such as 22:00 to 07:00, moves its end 24 hours forward
        // to 07:00 on the next day.
        if (startMillis > endMillis) {
            endMillis += 1000 * 60 * 60 * 24;
            isSpaceDay = true;
        }

        Date now = new Date();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);
        // Setting only year, month and date keeps the current hour, minute, second and
        // millisecond.
        nowCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
        long nowMillis = nowCalendar.getTimeInMillis();

        // With the window 22:00 to 07:00 at 06:30, now is before the start, so it moves to 06:30
        // next day, before the 07:00 end, giving true; at 23:00 no shift is needed and it also
        // gives true.
        if (startMillis > nowMillis && isSpaceDay)
            nowMillis += 1000 * 60 * 60 * 24;

        // Both bounds are strict, so exactly 22:00:00.000 is outside, and a window whose start
        // equals its end never matches.
        return (nowMillis > startMillis && nowMillis < endMillis);
    }

}
