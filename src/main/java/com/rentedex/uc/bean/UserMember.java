/*
 * Holds the five attribute strings of one jid entry in a member-info reply, each with a plain
 * getter and setter.
 */
package com.rentedex.uc.bean;

/**
 * 人员信息回复中的一个 &lt;jid&gt;：J(jid) I(memberid) M N(姓名) H(头像)
 */
public class UserMember {

    /**
     * Values are kept exactly as the reply gave them. None is checked, trimmed or parsed here.
     */
    private String jidj;
    private String jidi;
    private String jidm;
    private String jidn;
    private String jidh;

    public String getJidj() {
        return jidj;
    }

    public void setJidj(String jidj) {
        this.jidj = jidj;
    }

    public String getJidi() {
        return jidi;
    }

    public void setJidi(String jidi) {
        this.jidi = jidi;
    }

    public String getJidm() {
        return jidm;
    }

    public void setJidm(String jidm) {
        this.jidm = jidm;
    }

    public String getJidn() {
        return jidn;
    }

    public void setJidn(String jidn) {
        this.jidn = jidn;
    }

    public String getJidh() {
        return jidh;
    }

    public void setJidh(String jidh) {
        this.jidh = jidh;
    }
}
