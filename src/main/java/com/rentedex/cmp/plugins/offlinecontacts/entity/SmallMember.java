/*
 * Holds only a member's id and ws text, both strings that stay null until their setters are
 * called.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

public class SmallMember {
    private String id;
    private String ws;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public String getWs() {
        return ws;
    }
}
