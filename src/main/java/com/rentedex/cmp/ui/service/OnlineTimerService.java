/*
 * Started, unbound service that keeps a session alive by polling a URL with async GET requests.
 * onStartCommand stores the URL and interval (default 60000 ms) and calls keepOnline. Each
 * finished request posts a delayed message whose handler calls keepOnline again, forming the loop.
 * atomicCount ensures at most one request is in flight, and errorCount stops the loop after the
 * fourth failure in a row. An error with code "1005" broadcasts a session-invalid dialog to the
 * activities and ends polling. onDestroy clears isStartServer so the next tick only logs.
 */
package com.rentedex.cmp.ui.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.rentedex.cmp.ui.broadcast.ShowDialogBroadReciver;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保持活动状态
 */
public class OnlineTimerService extends Service {

    /**
     * Intent extra keys; onStartCommand reads URL_KEY for the poll address and TIMEOUT_KEY for the
     * interval in milliseconds.
     */
    public static String URL_KEY = "url";
    public static String TIMEOUT_KEY = "timeInterval";
    public static String FROMPLUGIN_KEY="from_plugin";

    private static final String TAG = OnlineTimerService.class.getSimpleName();

    private boolean isStartServer = false;
    private String onLineUrl;
    /**
     * Milliseconds to wait after a response before the next poll; it is also the minimum gap since
     * sendRequestTime that keepOnline requires.
     */
    private long waitTime = 0;
    /**
     * Start time of the last request; 0 initially, so the first keepOnline call always passes the
     * interval check.
     */
    private long sendRequestTime = 0;
    /**
     * Number of requests in flight; incremented before sending and decremented in both callbacks,
     * so normal flow keeps it at 0 or 1.
     */
    private AtomicInteger atomicCount = new AtomicInteger();
    /**
     * Consecutive failures; reset to 0 by any success, so only an unbroken run of errors can stop
     * polling.
     */
    private AtomicInteger errorCount = new AtomicInteger();


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven by start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.init(TAG);
        LogUtils.i("OnlineTimerService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //此处可以继续接在启动参数传递地址或者时间参数，然后下面在加一处之判断
        onLineUrl= intent.getStringExtra(URL_KEY);
        // Each start command overwrites URL and interval. A start while a request is pending, or
        // within waitTime of the last one, makes keepOnline do nothing, and the existing loop
        // carries on with the new values.
        waitTime=intent.getLongExtra(TIMEOUT_KEY,60000);
        isStartServer = true;
        keepOnline();
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A delayed message already queued is not removed; it still calls keepOnline once, which
        // then hits the stopped branch and ends the loop.
        isStartServer = false;
        LogUtils.i("OnlineTimerService onStop");
    }

    /**
     用于保持用户在线的状态，不掉线
     */

    final @SuppressLint("HandlerLeak")
    Handler sHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            keepOnline();
        };
    };

    private void keepOnline() {
        long tCurrentTime=System.currentTimeMillis();
        LogUtils.init(TAG);
        if (!isStartServer) {
            LogUtils.v("保持在线状态服务已经结束~~~~~~~~~~~~~~~");
        }else if(atomicCount.get() > 0){
            LogUtils.v("保持在线状态的请求正在执行~~~~~~~~~~~~~~~");
        }else if(tCurrentTime-sendRequestTime>=waitTime){
            sendRequestTime=tCurrentTime;
            // Together with the get() check above, this lets only the caller that raised the count
            // from 0 to 1 send the request.
            if(atomicCount.incrementAndGet()==1){
                OkHttpRequestUtil.getAsync(onLineUrl, new CMPStringHttpResponseHandler() {
                    @Override
                    //对属性进行设置，get一下，decreament1权当解锁
                    public void onSuccess(String result) {
                        // Clearing the streak lets a later run of errors again get three retries
                        // before polling stops.
                        errorCount.set(0);
                        int tCount=atomicCount.decrementAndGet();
                        if(tCount==0){
                            //hansler延迟发送
                            Message message = new Message();
                            message.what = 100;
                            // Scheduled waitTime after the response; since the request started
                            // earlier, the interval check passes when the tick arrives.
                            sHandler.sendMessageDelayed(message,waitTime);
                        }else{
                            LogUtils.v("保持在线状态代码逻辑有问题，成功后计数器应该为0~~~~~~~~~~~~~~~");
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                        // Decremented first so the in-flight guard is released on every path,
                        // including the early return for code 1005.
                        int tCount=atomicCount.decrementAndGet();
                        int errorC=errorCount.incrementAndGet();

                        // A "1005" code builds a dialog entity with a title, the server message
                        // and one button, then broadcasts it as showSessionInvalidAlert. The
                        // return skips rescheduling, so polling stops until the next start
                        // command.
                        if (error != null && error.has("code")){
                            try{
                                // A missing message or code key throws JSONException, which is
                                // swallowed, so the error counts as a normal failure and goes to
                                // the retry logic.
                                String  code =error.getString("code").toString();
                                if(code.equals("1005")) {
                                    CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                                    cmpDialogEntity.setTitle("登录失效");
                                    cmpDialogEntity.setMessage(error.getString("message"));
                                    List<String> listbutton = new ArrayList<String>();
                                    listbutton.add("返回登录页");
                                    cmpDialogEntity.setButtonTitles(listbutton);
                                    // 发送广播弹出登录失效提示
                                    String cmpDialog = GsonUtils.pojoToJson(cmpDialogEntity);
                                    final Intent dialogIntent = new Intent("CMP.ShowDialogBroadReciver");
                                    dialogIntent.putExtra("data", cmpDialog);
                                    dialogIntent.putExtra("type", "showSessionInvalidAlert");
                                    // Receivers registered with the same permission string in the
                                    // base activities pick this up and show the dialog only if
                                    // their screen is visible.
                                    OnlineTimerService.this.sendBroadcast(dialogIntent, ShowDialogBroadReciver.C_sShowDialogBroadReciver_Permission);
                                    return;
                                }
                            }catch(JSONException e){

                            }

                        }

                        //加一次保护，防止错误次数太多导致服务陷入无限循环逻辑错误.
                        if(errorC<4){
                            // Reached when errorC is 1 to 3: failures one, two and three each
                            // schedule a retry after waitTime, and the fourth ends the loop.
                            if(tCount==0){
                                //hansler延迟发送
                                Message message = new Message();
                                message.what = 100;
                                sHandler.sendMessageDelayed(message,waitTime);
                            }else{
                                LogUtils.v("保持在线状态代码逻辑有问题，成功后计数器应该为0~~~~~~~~~~~~~~~");
                            }
                        }else{
                            // No message is queued, so nothing restarts the loop. A new start
                            // command polls again, but errorCount is not reset there; one more
                            // failure makes it 5 and stops again until a success clears it.
                            LogUtils.v("保持在线状态接口错误，重试次数超过3次，停止轮询~~~~~~~~~~~~~~~");
                        }
                    }
                });
            }
        }
    }


}
