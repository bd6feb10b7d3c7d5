/*
 * Holds one member row of the offline contacts as plain fields with getters and setters, doing
 * nothing beyond storing what callers set. The json-named fields mirror the keys listed above,
 * while firstLetter and depName are extra fields written only through their setters, since this
 * class gives them no getters. The full spelling py is written through setPinyin rather than a
 * setter named after the field.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

/**
 * 离线通讯录人员（offmember 表的一行）。字段名即下载文件中 entity 的 json 键：
 * oId 人员ID, n 姓名, s 排序号, py 全拼, te 电话, off 手机, ws 工作范围, em 邮箱,
 * ins 是否内部人员, v 是否可见, m 标识, eLevel 外部职务级别, ePost 外部岗位。
 */
public class OfflineOrgMember {
    private String oId;
    private String n;
    /**
     * Sort number kept as a long, unlike the int sort fields of the unit and post records.
     */
    private long s;
    private String py;
    /**
     * Not one of the listed json keys; set with setFirstLetter and never read back through this
     * class.
     */
    private String firstLetter;
    private String te;
    private String off;
    private String ws;
    private String em;
    /**
     * Held as a raw int, so the class does not limit it to 0 or 1.
     */
    private int ins;
    private int v;
    private String m;
    private String eLevel;
    private String ePost;
    /**
     * Extra field outside the json keys, written only through setDepName.
     */
    private String depName;

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public long getS() {
        return s;
    }

    public void setS(long s) {
        this.s = s;
    }

    public String getPy() {
        return py;
    }

    /**
     * Writes the py field; the name differs from the getPy getter, so callers pairing setters with
     * getters by name must use this one.
     */
    public void setPinyin(String py) {
        this.py = py;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getTe() {
        return te;
    }

    public void setTe(String te) {
        this.te = te;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    public String getWs() {
        return ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public String getEm() {
        return em;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public int getIns() {
        return ins;
    }

    public void setIns(int ins) {
        this.ins = ins;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String geteLevel() {
        return eLevel;
    }

    public void seteLevel(String eLevel) {
        this.eLevel = eLevel;
    }

    public String getePost() {
        return ePost;
    }

    public void setePost(String ePost) {
        this.ePost = ePost;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }
}
