package com.rentedex.uc.connection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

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

    private ExecutorService executorService;
    private TaskSubmitter taskSubmitter;
    private TaskTracker taskTracker;
    private SharedPreferences sharedPrefs;
    private UCXmppManager xmppManager;

    @Override
    public void onCreate() {
        super.onCreate();
        CMPLog.i(LOGTAG, "onCreate()...");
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
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CMPLog.i(LOGTAG, "onDestroy()...");
        xmppManager.disconnectAndClearTask();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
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
     * 把任务交给服务的线程池；线程池已关闭时返回null
     */
    public class TaskSubmitter {

        @SuppressWarnings("rawtypes")
        public Future submit(Runnable task) {
            Future result = null;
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
