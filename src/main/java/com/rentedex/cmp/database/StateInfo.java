/*
 * Persists two request descriptions as one Realm row: a URL, params and headers for the hide case,
 * and the same three for the wakeup case. All six are plain strings whose format is set by
 * callers. With no primary key, each saved instance is a new row, so callers that want a single
 * stored state must delete or query old rows themselves.
 */
package com.rentedex.cmp.database;

import io.realm.RealmObject;

public class StateInfo extends RealmObject {

    private String hideUrl;
    private String hideParams;
    private String hideHeaders;
    private String wakeupUrl;
    private String wakeupParams;
    private String wakeupHaders;

    public String getHideUrl() {
        return this.hideUrl;
    }

    public void setHideUrl(String url) {
        this.hideUrl = url;
    }

    public String getHideParams() {
        return this.hideParams;
    }

    public void setHideParams(String param) {
        this.hideParams = param;
    }

    public String getHideHeaders() {
        return this.hideHeaders;
    }

    public void setHideHeaders(String headers) {
        this.hideHeaders = headers;
    }

    public String getWakeupUrl() {
        return this.wakeupUrl;
    }

    public void setWakeupUrl(String wakeupUrl) {
        this.wakeupUrl = wakeupUrl;
    }

    public String getWakeupParams() {
        return this.wakeupParams;
    }

    public void setWakeupParams(String params) {
        this.wakeupParams = params;
    }

    public String getWakeupHaders() {
        return this.wakeupHaders;
    }

    public void setWakeupHaders(String headers) {
        this.wakeupHaders = headers;
    }

}
