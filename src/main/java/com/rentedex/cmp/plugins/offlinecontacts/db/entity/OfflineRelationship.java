/*
 * Holds one relationship row that ties a member to a unit, a department, a post and a level, each
 * by id. One member can have several rows, and t separates the main post from other kinds. The
 * show_* and available_* fields are raw int flags copied from the downloaded json, and the class
 * stores them without checking them. Getters and setters keep the underscore field names, which is
 * why they read as getShow_tel and similar.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

/**
 * 人员与单位、部门、岗位、级别的关系（offrelationship 表的一行）。json 键：oId 关系ID, mId 人员,
 * aId 单位, dId 部门, pId 岗位, lId 级别, t 类型（1 主岗, 其他为兼职等）, show_tel / show_level
 * 是否显示电话 / 职务级别, available_* 在各应用中是否可用。
 */
public class OfflineRelationship {
    private String oId;
    /**
     * Matches the oId of a member row, so a member's posts are found by filtering on this field.
     */
    private String mId;
    private String aId;
    /**
     * Department id, matched against the oId of a unit row of the department type.
     */
    private String dId;
    private String pId;
    private String lId;
    /**
     * Stored as an int and compared by the caller; nothing here keeps it to 0 or 1.
     */
    private int show_tel;
    private int show_level;
    /**
     * The four available_* flags are independent, so a relationship can be usable in one
     * application and not in another.
     */
    private int available_flow;
    private int available_form;
    private int available_edoc;
    private int available_contacts;
    /**
     * Compared as an int by callers; a value of 1 marks the main post, and any other value is a
     * secondary kind.
     */
    private int t;

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getlId() {
        return lId;
    }

    public void setlId(String lId) {
        this.lId = lId;
    }

    public int getShow_tel() {
        return show_tel;
    }

    public void setShow_tel(int show_tel) {
        this.show_tel = show_tel;
    }

    public int getShow_level() {
        return show_level;
    }

    public void setShow_level(int show_level) {
        this.show_level = show_level;
    }

    public int getAvailable_flow() {
        return available_flow;
    }

    public void setAvailable_flow(int available_flow) {
        this.available_flow = available_flow;
    }

    public int getAvailable_form() {
        return available_form;
    }

    public void setAvailable_form(int available_form) {
        this.available_form = available_form;
    }

    public int getAvailable_edoc() {
        return available_edoc;
    }

    public void setAvailable_edoc(int available_edoc) {
        this.available_edoc = available_edoc;
    }

    public int getAvailable_contacts() {
        return available_contacts;
    }

    public void setAvailable_contacts(int available_contacts) {
        this.available_contacts = available_contacts;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }
}
