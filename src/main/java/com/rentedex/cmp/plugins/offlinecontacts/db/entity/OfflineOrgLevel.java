/*
 * Plain holder for one job level row, with fields named after its short json keys. Every field has
 * a getter and a setter except sc, which has only a getter.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

/**
 * 职务级别（offlevel 表的一行）。json 键：oId 级别ID, n 名称, s 排序号, m 标识, aId 所属单位,
 * sc 可见范围, l 级别序号（越小级别越高）, gl 对应的集团级别, v 是否可见。
 */
public class OfflineOrgLevel {
    private String oId;
    private String n;
    /**
     * s, sc, l and v are primitive ints, so a value that was never set reads as 0 rather than
     * null.
     */
    private int s;
    private String m;
    private String aId;
    private int sc;
    private int l;
    private String gl;
    private int v;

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

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    /**
     * sc has no setter, so it stays 0 unless the field is filled directly.
     */
    public int getSc() {
        return sc;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public String getGl() {
        return gl;
    }

    public void setGl(String gl) {
        this.gl = gl;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }
}
