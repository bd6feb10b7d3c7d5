package com.rentedex.cmp.database;

/**
 * The update server a server entry names ("updateServer" in the server's answer): its address and
 * keys. Plain holder kept inside ServerInfo's JSON.
 */
public class UpdateServer {

    /**
     * All three start null and are kept exactly as set; nothing here checks or changes them.
     */
    private String key;
    private String transkey;
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTranskey() {
        return transkey;
    }

    public void setTranskey(String transkey) {
        this.transkey = transkey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
