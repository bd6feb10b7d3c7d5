// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). The search is a
// cloud service that is not reachable here: every search answers, on the main thread, with a network error.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** 网络连接异常 */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804;

    private final int errorCode;

    public AMapException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    static AMapException offline() {
        return new AMapException(CODE_AMAP_CLIENT_NETWORK_EXCEPTION, "网络连接异常");
    }
}
