/*
 * Background service that keeps voice wake-up and the floating robot's visibility in step with the
 * stored speech-robot setting. onCreate registers the broadcast receivers and a settings listener.
 * Login, logout, setting changes, WEAKUP and SPEECHROBOT broadcasts and two daily alarms lead to
 * starting or stopping the wake-up listener and to SPEECH_OFF broadcasts that carry an "isshow"
 * flag. changeSetting is the shared path: it applies myRobortSetting and then re-arms the start
 * and end alarms from its HH:mm times. A bound client can call myBind.settime to rerun
 * changeSetting about once a second. myRobortSetting, handlertime and timerun are mutable state
 * shared by the receivers, the listener and that timer.
 */
package com.rentedex.speech.model.myserver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.iflytek.cloud.VoiceWakeuper;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.plugins.xunfei.broadcastReceiver.SpeechRobotBReceiver;
import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.plugins.xunfei.utile.SpeechRobotSettingUtile;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.SpeechActivity;
import com.rentedex.speech.capacityengine.controller.SmartEngine;
import com.rentedex.speech.speechengine.SpeechEngine;
import com.rentedex.speech.speechengine.SpeechEngineFactory;
import com.rentedex.speech.speechengine.SpeechListener;
import com.rentedex.uc.utils.CMPLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SpeechMyServerOpen extends Service {
    /**
     * Returned from onBind; its settime method is how a bound client starts the periodic
     * changeSetting loop.
     */
    myBind mybind = new myBind();
    /**
     * Both stay null until myBind.settime runs; SpeechWeakReciver also assigns a fresh Handler to
     * handlertime when it delays a wake-up.
     */
    Handler handlertime;
    Runnable timerun;

    /**
     * Daily window in HH:mm form. changeSetting overwrites both values from the setting, or resets
     * them to these full-day defaults when there is no setting, and then arms an alarm at each
     * end.
     */
    String mystarttime = "00:00";
    String myendtime = "23:59";


    /**
     * Request codes passed to PendingIntent.getBroadcast. Together with the action they tell the
     * two alarms apart, so cancelAlarm must use the same pair as setAlarm to reach the right one.
     */
    int ALARM_WEAKUP_CODE = 101;
    String ACTION_ALARM_WEAKUP = "alarm.weakup.speehrb";
    int ALARM_SHUTDOWN_CODE = 102;
    String ACTION_ALARM_SHUTDOWN = "alarm.shutdown.speehrb";

    IntentFilter alarmWeakUpFilter = new IntentFilter();
    IntentFilter alarmShutdownFilter = new IntentFilter();
    /**
     * One receiver instance serves both alarm actions and tells them apart by the intent action.
     */
    AlarmBroadcastReceiver alarmBroadcastReceiver = new AlarmBroadcastReceiver();
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    String TAG = "SmartEngine";

    @Override
    public void onCreate() {
        super.onCreate();
        BroadcastReceiver contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("contact")) {
                    // The grammar upload happens only when the stored "speesh_n" value is "200" or
                    // "44002"; any other value, including a missing one, leaves the contacts
                    // grammar untouched.
                    String code = LocalDataUtile.getDataForKey("speesh_n");
                    if (String.valueOf(200).equals(code) || String.valueOf(44002).equals(code)) {
                        SmartEngine.getInstance(context).uploadGrammer("contact");
                    }

                }
            }
        };

        IntentFilter contactfilter = new IntentFilter();

        try {
            unregisterReceiver(contactReceiver);
        } catch (Exception e) {
            CMPLog.e(TAG, e.getMessage());
        }
        contactfilter.addAction("contact");
        registerReceiver(contactReceiver, contactfilter);
        // These filters and receivers are instance fields declared further down. Field
        // initializers run when the service object is constructed, before onCreate, so they are
        // already non-null here.
        intentFilter.addAction("WEAKUP");
        registerReceiver(speechWeakReciver, intentFilter);
        speechEnableintentFilter.addAction("SPEECHROBOT");
        registerReceiver(speechEnableReciver, speechEnableintentFilter);
        alarmWeakUpFilter.addAction(ACTION_ALARM_WEAKUP);
        registerReceiver(alarmBroadcastReceiver, alarmWeakUpFilter);
        alarmShutdownFilter.addAction(ACTION_ALARM_SHUTDOWN);
        registerReceiver(alarmBroadcastReceiver, alarmShutdownFilter);

        robortInfo.addAction("CMP.SpeechRobotBReceiver");

        registerReceiver(robortInfoReceiver, robortInfo);

        //语音设置同步
        try {
            // Called only to create the SmartEngine instance for the application context; a
            // failure is logged and the rest of onCreate still runs.
            SmartEngine.getInstance(SpeechApp.getInstance().getApplicationContext());
        } catch (Exception e) {
            CMPLog.e("小致初始化，上传语法失败-----" + e.getMessage());
        }
        // Wires the settings receiver's callbacks to this service. The login and setting-change
        // callbacks both refresh myRobortSetting before calling changeSetting, so the new values
        // drive wake-up, visibility and the alarms.
        robortInfoReceiver.setOnSpeechRobotSettingListener(new SpeechRobotBReceiver.OnSpeechRobotSettingListener() {
            @Override
            public void loginIn() {
                //登录
                myRobortSetting = SpeechRobotSettingUtile.getSpeechRobotSetting();
                changeSetting();

            }
            @Override
            public void offContactsComplie() {
                // Instead of uploading directly, this sends the "contact" broadcast that the
                // receiver registered in onCreate handles, and that receiver repeats the same code
                // check before uploading.
                String code = LocalDataUtile.getDataForKey("speesh_n");
                if (String.valueOf(200).equals(code) || String.valueOf(44002).equals(code)) {
                    Intent contactintent = new Intent();
                    contactintent.setAction("contact");
                    sendBroadcast(contactintent);
                }
            }

            @Override
            public void onSettingChange(SpeechRobotSettingEntity speechRobotSettingEntity) {
                //重新设置
                myRobortSetting = speechRobotSettingEntity;
                changeSetting();

            }

            @Override
            public void loginOut() {
                //登出
                if (VoiceWakeuper.getWakeuper() != null) {
                    VoiceWakeuper.getWakeuper().stopListening();
                }
                Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
                mIntent.putExtra("isshow", false);
                SpeechMyServerOpen.this.sendBroadcast(mIntent);
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handlertime stays null unless settime or a WEAKUP broadcast has created it; removing
        // timerun stops the once-a-second loop.
        if (handlertime != null) {
            handlertime.removeCallbacks(timerun);
        }
        unregisterReceiver(robortInfoReceiver);
        unregisterReceiver(speechWeakReciver);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // settime is a plain Java method, not a remote call, so only a client in the same process
        // can call it on the returned object.
        return mybind;
    }

    IntentFilter intentFilter = new IntentFilter();
    SpeechWeakReciver speechWeakReciver = new SpeechWeakReciver();

    IntentFilter speechEnableintentFilter = new IntentFilter();
    SpeechEnableReciver speechEnableReciver = new SpeechEnableReciver();

    /**
     * Cached setting shared by the listener, both speech receivers and changeSetting. Null means
     * none is loaded yet; the receivers load it on demand from SpeechRobotSettingUtile.
     */
    public SpeechRobotSettingEntity myRobortSetting = null;


    SpeechRobotBReceiver robortInfoReceiver = new SpeechRobotBReceiver();
    IntentFilter robortInfo = new IntentFilter();

    private void changeSetting() {
        if (myRobortSetting != null) {
            mystarttime = myRobortSetting.getStartTime();
            myendtime = myRobortSetting.getEndTime();
        } else {
            mystarttime = "00:00";
            myendtime = "23:59";
        }

        //同步悬浮球
        if (myRobortSetting != null && myRobortSetting.isOnOff()) {
            if (myRobortSetting.isAutoAwake()) {
                newWeakUp();
            } else {
                if (VoiceWakeuper.getWakeuper() != null) {
                    VoiceWakeuper.getWakeuper().stopListening();
                }
            }

            Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
            // A stored "false" for show_or_not hides the robot once and is reset to "true", so the
            // next call falls back to isOnShow.
            String showOrNot = LocalDataUtile.getDataForKey("show_or_not", true);
            if (showOrNot != null && "false".equals(showOrNot)) {
                mIntent.putExtra("isshow", false);
                LocalDataUtile.saveDataForKey("show_or_not", "true", true);
            } else {
                mIntent.putExtra("isshow", myRobortSetting.isOnShow());
            }
            sendBroadcast(mIntent);
        } else {
            if (VoiceWakeuper.getWakeuper() != null) {
                VoiceWakeuper.getWakeuper().stopListening();
            }
            Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
            mIntent.putExtra("isshow", false);
            sendBroadcast(mIntent);
        }


        // Each alarm is cancelled before it is set again, so repeated calls, such as every timer
        // tick, leave one alarm per code.
        cancelAlarm(ALARM_WEAKUP_CODE, ACTION_ALARM_WEAKUP);
        // Times must be HH:mm: "08:30" splits into hour 8 and minute 30. A null time, a value
        // without a colon, or non-digits make split, the index or parseInt throw.
        String[] strings = mystarttime.split(":");


        // 1000*60*60*24 is 86,400,000 ms, or one day. That still fits in an int before the cast to
        // long, so the alarm repeats daily.
        setAlarm(AlarmManager.RTC_WAKEUP, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), (long) (1000 * 60 *60 * 24),
                ALARM_WEAKUP_CODE, ACTION_ALARM_WEAKUP);

        cancelAlarm(ALARM_SHUTDOWN_CODE, ACTION_ALARM_SHUTDOWN);
        String[] strinsgss = myendtime.split(":");
        setAlarm(AlarmManager.RTC_WAKEUP, Integer.parseInt(strinsgss[0]), Integer.parseInt(strinsgss[1]), (long) (1000 * 60 *60 * 24),
                ALARM_SHUTDOWN_CODE, ACTION_ALARM_SHUTDOWN);

    }

    /**
     * Relies on handlertime and timerun from settime. Each run of timerun calls this again, so the
     * loop keeps posting itself every second until onDestroy removes it.
     */
    public void isoff() {

        handlertime.postDelayed(timerun, 1000);
    }

    public class myBind extends Binder {


        /**
         * Starts the loop: each run calls changeSetting and then isoff, which schedules the next
         * run one second later.
         */
        public void settime() {
            handlertime = new Handler();
            timerun = new Runnable() {
                @Override
                public void run() {

                    changeSetting();
                    isoff();
                }
            };
            isoff();
        }

    }

    private void newWeakUp() {

        // Creates an engine of type TYPE_IFLY with this service as context and starts wake-up
        // listening; a start failure is only logged.
        SpeechEngine speechEngine = SpeechEngineFactory.initEngine(SpeechEngineFactory.TYPE_IFLY, this);
        speechEngine.speechWeakUp(new SpeechListener() {

            @Override
            public void onError(String er) {

                CMPLog.e("语音唤醒功能启动失败" + er);

            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {

            }

            @Override
            public void isWeakUp(boolean w) {
                // On wake-up (w true) the listener is stopped before SpeechActivity opens. A
                // service context has no task, so FLAG_ACTIVITY_NEW_TASK is needed to start the
                // activity.
                if (w) {
                    VoiceWakeuper.getWakeuper().stopListening();
                    Intent intent = new Intent();

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setClass(getApplicationContext(), SpeechActivity.class);

                    startActivity(intent);
                }
            }

            @Override
            public void state(int i) {

            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void resultDate(String s, boolean b) {

            }

            @Override
            public void onEndOfSpeech() {

            }
        });

    }

    /**
     * Static, so other classes can stop the shared wake-up listener without a service instance; it
     * does nothing when no wakeuper exists.
     */
    public static void stopWeakUpServer() {
        if (VoiceWakeuper.getWakeuper() != null) {
            VoiceWakeuper.getWakeuper().stopListening();
        }

    }

    class AlarmBroadcastReceiver extends BroadcastReceiver {

        public AlarmBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Both alarms only rerun changeSetting, which applies the setting again and
                // re-arms both alarms for their next time.
                if (ACTION_ALARM_SHUTDOWN.equals(intent.getAction())) {
                    changeSetting();
                } else if (ACTION_ALARM_WEAKUP.equals(intent.getAction())) {
                    changeSetting();
                }
            }
        }
    }

    void cancelAlarm(int alarmCode, String actionName) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(actionName);
        // Uses the same action and request code as setAlarm, so this PendingIntent matches the
        // armed one and cancel removes it.
        PendingIntent sender = PendingIntent.getBroadcast(this, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
    }

    /**
     * 指定时间点触发定时任务
     *
     * @param jobId          AlarmManager 的闹钟类型
     * @param hour           设定触发时间的小时
     * @param minute         设定触发时间的分钟
     * @param intervalMillis 触发任务的时间间隔，单位为毫秒
     * @param alarmCode      触发任务在 AlarmManager 中的唯一标识
     * @param actionName     触发任务对应的广播 Receiver 中的 Action Name
     */
    void setAlarm(int jobId, int hour, int minute, Long intervalMillis, int alarmCode, String actionName) {
        Calendar calendar = Calendar.getInstance();
        // Captured before the fields change; getTime returns a separate Date, so the later set
        // calls do not move it.
        Date nowDate = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // The shutdown alarm fires one minute after the end time. With an end of 23:59 this
        // becomes 00:00, and Calendar carries the date over to the next day.
        if (ACTION_ALARM_SHUTDOWN.equals(actionName)) {
            calendar.add(Calendar.MINUTE, 1);
        }
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = calendar.getTime();
        // Example: at 10:00 with a start of 08:30, today's 08:30 has already passed, so the first
        // trigger moves to tomorrow at 08:30; a time later today is kept.
        if (startDate.before(nowDate)) {
            calendar.add(Calendar.DATE, 1); //不能让触发时机小于当前日期
        }
        setAlarm(jobId, Long.valueOf(calendar.getTime().getTime()), intervalMillis, alarmCode, actionName);
    }

    /**
     * @param jobId          AlarmManager 的闹钟类型
     * @param millis         首次触发的时间点，单位为毫秒
     * @param intervalMillis 触发任务的时间间隔，单位为毫秒
     * @param alarmCode      触发任务在 AlarmManager 中的唯一标识
     * @param actionName     触发任务对应的广播 Receiver 中的 Action Name
     */
    void setAlarm(int jobId, Long millis, Long intervalMillis, int alarmCode, String actionName) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(actionName);
        PendingIntent sender = PendingIntent.getBroadcast(this, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // jobId is the alarm type, RTC_WAKEUP from changeSetting, which uses wall-clock time and
        // wakes the device. FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so arming again
        // replaces the earlier alarm.
        alarmManager.setRepeating(jobId, millis, intervalMillis, sender);
    }


    public class SpeechWeakReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("WEAKUP")) {
                // A missing "weakup" extra counts as false, so such a broadcast starts nothing.
                final boolean isweak = intent.getBooleanExtra("weakup", false);
                // Loads the setting once if none is cached; with no stored setting the broadcast
                // is ignored.
                if (myRobortSetting == null) {
                    myRobortSetting = SpeechRobotSettingUtile.getSpeechRobotSetting();
                    if (myRobortSetting == null) {
                        return;
                    }
                }
                if (myRobortSetting.isAutoAwake()) {
                    if (isweak) {
                        // Wake-up starts one second later; when isAutoAwake is true but the flag
                        // is false, nothing happens.
                        handlertime = new Handler();
                        handlertime.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                newWeakUp();
                            }
                        }, 1000);

                    }

                } else {
                    if (VoiceWakeuper.getWakeuper() != null) {
                        VoiceWakeuper.getWakeuper().stopListening();

                    }
                }


            }

        }
    }




    public class SpeechEnableReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("SPEECHROBOT")) {
                if (myRobortSetting == null) {
                    myRobortSetting = SpeechRobotSettingUtile.getSpeechRobotSetting();
                    if (myRobortSetting == null) {
                        return;
                    }
                }
                boolean isEnable = intent.getBooleanExtra("ENABLE", false);
                if (isEnable) {
                    // Enabling while SpeechActivity is already open changes nothing. Otherwise
                    // wake-up and visibility follow the setting as in changeSetting, including the
                    // one-shot show_or_not reset.
                    if (!SpeechActivity.hasActivity()) {

                        if (myRobortSetting == null) {
                            myRobortSetting = SpeechRobotSettingUtile.getSpeechRobotSetting();
                        }
                        if (myRobortSetting.isAutoAwake()) {
                            newWeakUp();
                        }
                        Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
                        String showOrNot = LocalDataUtile.getDataForKey("show_or_not", true);
                        CMPLog.i("speechlog", "showOrNot" + showOrNot);
                        if (showOrNot != null && "false".equals(showOrNot)) {
                            mIntent.putExtra("isshow", false);
                            LocalDataUtile.saveDataForKey("show_or_not", "true", true);
                        } else {
                            mIntent.putExtra("isshow", myRobortSetting.isOnShow());
                        }
                        sendBroadcast(mIntent);
                    }
                } else {
                    // Disabling, or a missing ENABLE extra, broadcasts CLOSESPEECH and then stops
                    // listening and hides the robot.
                    Intent closeUseingSpeech = new Intent("CLOSESPEECH");
                    SpeechMyServerOpen.this.sendBroadcast(closeUseingSpeech);
                    if (VoiceWakeuper.getWakeuper() != null) {
                        VoiceWakeuper.getWakeuper().stopListening();
                    }
                    Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
                    mIntent.putExtra("isshow", false);
                    sendBroadcast(mIntent);
                }
            }

        }



    }



}
