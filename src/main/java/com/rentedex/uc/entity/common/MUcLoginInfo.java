/*
 * A plain holder for UC server login data. Every field is a string and is stored without parsing
 * or checks, so callers convert values such as the port themselves. An extranet address, an
 * intranet address and a single ip field sit side by side, and nothing here chooses between them.
 */
package com.rentedex.uc.entity.common;

/**
 * 聊天(UC)服务器登录信息：服务器下发或页面传入，聊天连接据此登录
 */
public class MUcLoginInfo {
    /**
     * The extranet, intranet and ip fields are independent; setting one never changes the others.
     */
    private String extranetIp;
    private String intranetIp;
    private String ip;
    /**
     * Kept as text, so a caller must parse it into a number before using it as a socket port.
     */
    private String port;
    private String jid;
    private String token;
    private String userId;
    private String userName;
    private String loginName;
    private String serviceName;
    private String secretValue;
    private String jsessionValue;

    public String getExtranetIp() {
        return extranetIp;
    }

    public void setExtranetIp(String extranetIp) {
        this.extranetIp = extranetIp;
    }

    public String getIntranetIp() {
        return intranetIp;
    }

    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSecretValue() {
        return secretValue;
    }

    public void setSecretValue(String secretValue) {
        this.secretValue = secretValue;
    }

    public String getJsessionValue() {
        return jsessionValue;
    }

    public void setJsessionValue(String jsessionValue) {
        this.jsessionValue = jsessionValue;
    }
}
