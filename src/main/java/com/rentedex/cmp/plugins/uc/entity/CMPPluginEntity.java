/*
 * Pairs a Cordova CallbackContext with a long send time for a request that waits on a reply. The
 * holder decides what unit the time uses and when the callback is answered.
 */
package com.rentedex.cmp.plugins.uc.entity;

import org.apache.cordova.CallbackContext;

/**
 * Description: sendPacket 等待服务器回复时保存的回调和发送时间<br>
 */
public class CMPPluginEntity {

    private CallbackContext callbackContext;
    private long sendTime;

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
