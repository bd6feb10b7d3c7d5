package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

/**
 * 岗位（offpost 表的一行）。json 键：oId 岗位ID, n 名称, s 排序号, aId 所属单位, m 标识, v 是否可见。
 */
public class OfflineOrgPost {
    /**
     * Fields have no setters. Only code that writes fields directly, not through setters, can fill
     * them.
     */
    private String oId;
    private String n;
    private int s;
    private String aId;
    private String m;
    private int v;

    public String getoId() {
        return oId;
    }

    public String getN() {
        return n;
    }

    public int getS() {
        return s;
    }

    public String getaId() {
        return aId;
    }

    public String getM() {
        return m;
    }

    public int getV() {
        return v;
    }
}
