/*
 * Polls every 10 seconds whether the app's activity is visible and reports the change to a server
 * once per transition. The polling loop is a Timer posting to a Handler. The Handler reads the
 * newest StateInfo from Realm and sends either a wakeup or a hide POST. Static flags limit each
 * request to one per visible or hidden stretch and stop retries after an error. While the app is
 * hidden, a CountDownTimer built from the newest GestureInfo stores a record asking for the
 * gesture screen once the delay elapses.
 */
package com.rentedex.cmp.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.database.StateInfo;
import com.rentedex.cmp.plugins.gesture.entity.GestureInfo;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StateService extends Service {

    private static final String TAG = StateService.class.getSimpleName();

    /**
     * Guards against scheduling a second polling task when onStartCommand runs again. Only
     * onDestroy clears it.
     */
    private static boolean isStartServer = false;
    /**
     * Non-null only while a gesture countdown is pending. A visible tick cancels it and sets it to
     * null.
     */
    private CountDownTimer countDownTimer;

    /**
     * Public statics shared across ticks. The "Sent" flags block repeat requests and the "Error"
     * flags block retries. Each pair is reset when the visibility state flips.
     */
    public static boolean isSendHideReq = false;
    public static boolean isSendWakeupReq = false;
    public static boolean isHideReqError = false;
    public static boolean isWakeupReqError = false;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.init(TAG);
        LogUtils.i("OnlineTimerService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStartServer = false;
        LogUtils.i("OnlineTimerService onStop");
    }

    private TimerTask task;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new Timer and Handler are built on every start command. Only those from the first
        // call, while isStartServer is false, are ever used.
        Timer timer = new Timer();
        // Handler() binds to the looper of the calling thread. onStartCommand runs on the main
        // thread, so every tick is handled there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<StateInfo> stateInfos = realm.where(StateInfo.class).findAll();

                //activity是否可见
                if (SpeechApp.isActivityVisible()) {

                    // Returning to the foreground drops any pending gesture countdown. The next
                    // hidden stretch then starts a fresh one.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    //恢复默认
                    isSendHideReq = false;
                    isHideReqError = false;
                    // With no StateInfo stored there is no URL to call, so the tick ends here.
                    if (stateInfos.size() == 0) return;
                    // Only the most recently stored StateInfo supplies the URL and parameters.
                    final StateInfo stateInfo = stateInfos.last();
                    final String wakeupUrl = stateInfo.getWakeupUrl();
                    String wakeParams = stateInfo.getWakeupParams();

                    // A failed wakeup is not retried until the app has been hidden at least once,
                    // because only the hidden branch clears isWakeupReqError.
                    if (!isSendWakeupReq && !isWakeupReqError) {
                        OkHttpRequestUtil.postAsync(wakeupUrl, wakeParams, new CMPStringHttpResponseHandler() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.init(StateService.class.getSimpleName());
                                LogUtils.i("success , post to : " + wakeupUrl);
                                isSendWakeupReq = true;
                                Realm realm = null;
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // If the response lacks a "data" object, data is null.
                                    // data.toString() then throws inside the transaction, and the
                                    // catch block cancels it.
                                    JSONObject data = object.optJSONObject("data");
                                    realm = Realm.getDefaultInstance();
                                    RealmResults<StateInfo> stateInfos = realm.where(StateInfo.class).findAll();
                                    StateInfo stateInfo = stateInfos.last();

                                    realm.beginTransaction();
                                    // The wakeup response's data becomes the body of the next hide
                                    // request.
                                    stateInfo.setHideParams(data.toString());
                                    realm.commitTransaction();
                                } catch (Exception e) {
                                    if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
                                    e.printStackTrace();
                                } finally {
                                    if (realm != null) realm.close();
                                }

                            }

                            @Override
                            public void onError(JSONObject error) {
                                isWakeupReqError = true;
                                LogUtils.init(StateService.class.getSimpleName());
                                LogUtils.i("error , post to : " + wakeupUrl);
                            }
                        });
                    }
                } else {    //非激活状态

                    // Clearing these lets the next visible tick send a new wakeup.
                    isWakeupReqError = false;
                    isSendWakeupReq = false;

                    if (stateInfos.size() != 0) {

                        final StateInfo stateInfo = stateInfos.last();
                        final String hideUrl = stateInfo.getHideUrl();
                        String hideParams = stateInfo.getHideParams();
                        stateInfo.getHideHeaders();

                        // When no hide parameters were saved from a wakeup, the body defaults to
                        // {"statistic":-1}.
                        if (hideParams == null || hideParams.equals("")) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("statistic", -1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            hideParams = json.toString();
                        }

                        if (!isSendHideReq && !isHideReqError) {
                            OkHttpRequestUtil.postAsync(hideUrl, hideParams, new CMPStringHttpResponseHandler() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.init(StateService.class.getSimpleName());
                                    // After success, later hidden ticks skip the request until a
                                    // visible tick clears the flag.
                                    isSendHideReq = true;
                                    LogUtils.i("success , post to : " + hideUrl);
                                }

                                @Override
                                public void onError(JSONObject error) {
                                    isHideReqError = true;
                                    LogUtils.init(StateService.class.getSimpleName());
                                    LogUtils.i("error , post to : " + hideUrl);
                                }
                            });
                        }
                    }

                    //处理延时显示手势密码的需求
                    RealmResults<GestureInfo> gestureInfos = realm.where(GestureInfo.class).findAll();
                    // Without a stored GestureInfo no delayed gesture prompt is scheduled.
                    if (gestureInfos == null || gestureInfos.size() == 0) return;
                    final GestureInfo gestureInfo = gestureInfos.last();
                    long timeInterval = gestureInfo.getTimeInterval();
                    // A zero interval disables the delay. The null check keeps hidden ticks,
                    // arriving every 10 s, from restarting a countdown already running. For
                    // example, an interval of 60000 fires once, about 60 s after the first hidden
                    // tick.
                    if (timeInterval != 0 && countDownTimer == null) {

                        // Ticks every 10 s do nothing. Only onFinish acts.
                        countDownTimer = new CountDownTimer(timeInterval, 10000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                            @Override
                            public void onFinish() {
                                // A new record is added rather than the existing one being
                                // updated, so the newest GestureInfo now has showGesture set.
                                GestureInfo gestureInfo = new GestureInfo();
                                gestureInfo.setShowGesture(true);

                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                realm.copyToRealm(gestureInfo);
                                realm.commitTransaction();
                            }
                        }.start();
                    }

                }
            }
        };

        //非启动
        if (!isStartServer) {
            isStartServer = true;
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            //启动定时器，每隔10秒检测状态
            timer.schedule(task, 10 * 1000, 10 * 1000);
        }

        // If the system kills the service, it restarts it and redelivers the last intent, which
        // reaches this method again.
        return START_REDELIVER_INTENT;
    }

}
