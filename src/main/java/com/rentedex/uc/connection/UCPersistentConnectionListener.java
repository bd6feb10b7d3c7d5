/*
 * Reacts to Smack connection events and reports the connection state as an app-wide broadcast that
 * carries an int extra "type". A normal close only sends that broadcast. A close on error also
 * drops a connection that still reports connected, then broadcasts and asks the manager to start
 * its reconnection thread. The other callbacks only log.
 */
package com.rentedex.uc.connection;

import android.content.Intent;

import com.rentedex.uc.AppContext;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.LogUtil;

import org.jivesoftware.smack.ConnectionListener;

/**
 * UC连接断开时重连，并广播连接状态（type 0 为断开）
 */
public class UCPersistentConnectionListener implements ConnectionListener {

    private static final String LOGTAG = LogUtil.makeLogTag(UCPersistentConnectionListener.class);

    private final UCXmppManager xmppManager;

    public UCPersistentConnectionListener(UCXmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void connectionClosed() {
        CMPLog.i(LOGTAG, "connectionClosed()...");
        sendState(0);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        CMPLog.i(LOGTAG, "connectionClosedOnError()..." + e);
        // This runs before the broadcast and before the reconnection thread starts, so a
        // connection that still reports connected is disconnected first.
        if (xmppManager.getConnection() != null && xmppManager.getConnection().isConnected()) {
            xmppManager.getConnection().disconnect();
        }
        sendState(0);
        xmppManager.startReconnectionThread();
    }

    @Override
    public void reconnectingIn(int seconds) {
        CMPLog.i(LOGTAG, "reconnectingIn()..." + seconds);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        CMPLog.i(LOGTAG, "reconnectionFailed()..." + e);
    }

    @Override
    public void reconnectionSuccessful() {
        CMPLog.i(LOGTAG, "reconnectionSuccessful()...");
    }

    /**
     * Does nothing while the application instance is unavailable, so such events send no
     * broadcast.
     */
    private void sendState(int type) {
        AppContext app = AppContext.getInstance();
        if (app != null) {
            Intent intent = new Intent("com.rentedex.mobile.android.UC_CONNECTION");
            intent.putExtra("type", type);
            app.sendBroadcast(intent);
        }
    }
}
