/*
 * Background service that owns a single-thread executor, a task counter, a preferences file and
 * the UCXmppManager that is handed this service. onCreate builds all of them. onStartCommand
 * refreshes login data and connects only when the manager has a task list, and onDestroy
 * disconnects and clears tasks. With one executor thread, submitted tasks run one at a time in
 * submit order. The static notifyMessage posts or replaces a single notification that opens
 * KUCActivity with the sender packed as JSON.
 */
package com.rentedex.uc.connection;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.uc.KUCActivity;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.entity.common.MUCTransportEntity;

import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 保持UC(XMPP)长连接的后台服务：建 UCXmppManager，在单线程里依次执行它的连接/登录任务。
 * 登录信息由 UCJumpUtils.initUcLoginInfo 存在 uc_per 的 ucLoginInfo 中。
 */
public class UCNotificationService extends Service {

    private static final String LOGTAG = LogUtil.makeLogTag(UCNotificationService.class);
    // 聊天消息通知的id：新消息替换旧的
    private static final int NOTIFICATION_ID = 1001;

    private ExecutorService executorService;
    private TaskSubmitter taskSubmitter;
    private TaskTracker taskTracker;
    private SharedPreferences sharedPrefs;
    private UCXmppManager xmppManager;

    @Override
    public void onCreate() {
        super.onCreate();
        CMPLog.i(LOGTAG, "onCreate()...");
        // Prefs, executor, submitter and tracker are all set before the manager is built, so its
        // constructor finds them ready through this service's getters if it uses them.
        sharedPrefs = getSharedPreferences("uc_per", Context.MODE_PRIVATE);
        executorService = Executors.newSingleThreadExecutor();
        taskSubmitter = new TaskSubmitter();
        taskTracker = new TaskTracker();
        xmppManager = new UCXmppManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CMPLog.i(LOGTAG, "onStartCommand()...");
        // 没有登录信息时 UCXmppManager 不建任务队列，也就无从连接
        if (xmppManager.getTaskList() != null) {
            xmppManager.updateLoginInfo();
            xmppManager.connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent. The intent is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CMPLog.i(LOGTAG, "onDestroy()...");
        // Disconnects before the service is torn down by super.onDestroy.
        xmppManager.disconnectAndClearTask();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public TaskSubmitter getTaskSubmitter() {
        return taskSubmitter;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPrefs;
    }

    public UCXmppManager getXmppManager() {
        return xmppManager;
    }

    /**
     * 不在聊天界面时收到的消息发通知：点开聊天首页(KUCActivity)，它按 NOTIFICATION_API_KEY 打开发送人的会话
     */
    public static void notifyMessage(Context context, ChatMessage message) {
        String sender = message.getJid() == null ? "" : message.getJid();
        MUCTransportEntity entity = new MUCTransportEntity();
        // Keeps the part before the first '@': "alice@host/res" gives "alice". A jid with no '@'
        // is kept whole, and a null jid gives "".
        entity.setsID(sender.contains("@") ? sender.substring(0, sender.indexOf("@")) : sender);
        // Every notified message gets the group value "0".
        entity.setGroup("0");
        Intent intent = new Intent(context, KUCActivity.class);
        intent.putExtra("NOTIFICATION_API_KEY", new Gson().toJson(entity));
        // Required because the context may be a service or application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. Its extras are replaced by the latest message, so a tap opens the newest
        // sender.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.drawable.icon_notifacation);
        // Falls back to the sender id when the message has no name.
        builder.setContentTitle(StringUtils.isEmpty(message.getName()) ? entity.getsID() : message.getName());
        builder.setContentText(message.getBody());
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id replaces any earlier message notification, so at most one is shown.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * 把任务交给服务的线程池；线程池已关闭时返回null
     */
    public class TaskSubmitter {

        @SuppressWarnings("rawtypes")
        public Future submit(Runnable task) {
            Future result = null;
            // Returns null instead of throwing when the executor is shut down or the task is null,
            // since ExecutorService.submit would reject a task after shutdown. Callers must check
            // for null.
            if (!executorService.isTerminated() && !executorService.isShutdown() && task != null) {
                result = executorService.submit(task);
            }
            return result;
        }
    }

    /**
     * 排队中的任务数
     */
    public class TaskTracker {

        /**
         * Within this class it is only changed inside synchronized blocks in increase and
         * decrease, and nothing here clamps it at zero.
         */
        public int count;

        public TaskTracker() {
            this.count = 0;
        }

        public void increase() {
            synchronized (this) {
                count++;
                CMPLog.i(LOGTAG, "Incremented task count to " + count);
            }
        }

        public void decrease() {
            synchronized (this) {
                count--;
                CMPLog.i(LOGTAG, "Decremented task count to " + count);
            }
        }
    }
}
