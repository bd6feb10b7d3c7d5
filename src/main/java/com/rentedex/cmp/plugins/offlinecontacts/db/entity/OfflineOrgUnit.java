/*
 * Holds one unit row; a single class covers all three unit types, and readers tell a company from
 * a department only through the t field. Each row links to its parent through fa and to its owning
 * unit through aId, both matched against the oId of other rows. The class only stores values and
 * checks none of them.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

/**
 * 单位/部门（offunit 表的一行，类型 U、A、D 共用）。json 键：oId 单位ID, aId 所属单位, n 名称,
 * s 排序号, fa 上级ID, sc 可见层级（负数为不限）, t 类型, v 是否可见, pa 路径, m 标识。
 */
public class OfflineOrgUnit {
    private String oId;
    private String aId;
    private String n;
    private int s;
    private String fa;
    /**
     * An int rather than a boolean or count-only field, so a negative value can sit alongside real
     * level numbers.
     */
    private int sc;
    private String t;
    private int v;
    private String pa;
    private String m;

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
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

    public String getFa() {
        return fa;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public int getSc() {
        return sc;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getPa() {
        return pa;
    }

    public void setPa(String pa) {
        this.pa = pa;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
