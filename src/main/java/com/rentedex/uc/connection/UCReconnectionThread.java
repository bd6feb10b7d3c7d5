/*
 * A retry loop for the UC connection. Each pass sleeps first, then calls connect() only while the
 * manager is not authenticated. After a successful login the loop keeps sleeping until the thread
 * is interrupted, and an interrupt during the sleep ends it.
 */
package com.rentedex.uc.connection;

import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.LogUtil;

/**
 * 断线后按越来越长的间隔重新连接，直到线程被中断
 */
public class UCReconnectionThread extends Thread {

    private static final String LOGTAG = LogUtil.makeLogTag(UCReconnectionThread.class);

    private final UCXmppManager xmppManager;
    private int waiting;

    UCReconnectionThread(UCXmppManager xmppManager) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
    }

    public void run() {
        try {
            while (!isInterrupted()) {
                CMPLog.i(LOGTAG, "Trying to reconnect in " + waiting() + " seconds");
                Thread.sleep((long) waiting() * 1000L);
                if (!xmppManager.isAuthenticated()) {
                    xmppManager.connect();
                }
                waiting++;
            }
        } catch (final InterruptedException e) {
            CMPLog.i(LOGTAG, "reconnection interrupted");
        }
    }

    /**
     * Backoff by attempt count: counts 0–7 wait 10 s, 8–13 wait 60 s, 14–20 wait 300 s, and 21
     * onward wait 600 s. So the first eight tries come 10 s apart.
     */
    private int waiting() {
        if (waiting > 20) {
            return 600;
        }
        if (waiting > 13) {
            return 300;
        }
        return waiting <= 7 ? 10 : 60;
    }
}
