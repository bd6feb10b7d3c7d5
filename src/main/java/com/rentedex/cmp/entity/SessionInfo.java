/*
 * Pairs a base URL with a session ID; the accessors do no checks, so both fields stay null until
 * set.
 */
package com.rentedex.cmp.entity;

public class SessionInfo {
    private String baseUrl;
    private String jsessionId;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getJsessionId() {
        return jsessionId;
    }

    public void setJsessionId(String jsessionId) {
        this.jsessionId = jsessionId;
    }
}
