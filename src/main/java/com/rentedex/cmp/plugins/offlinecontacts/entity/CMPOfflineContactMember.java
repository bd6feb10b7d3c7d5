/*
 * Holds one member as handed to the page and the voice assistant, built by copying values out of
 * the member and relationship rows. All fields are strings except the two show flags. mark,
 * showTel and showLevel have setters only, so they leave this object only through code that reads
 * fields directly, such as a json serializer.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

/**
 * 离线通讯录人员，交给页面（json）和语音助手使用。
 * showTel 为 1 时才带手机号；firstLetter 为分组首字母（非字母为 "ZZ"）。
 */
public class CMPOfflineContactMember {
    private String orgID;
    /**
     * A string here, while the stored member sort number is a long, so whoever fills it does the
     * conversion.
     */
    private String sort;
    private String name;
    /**
     * Compared against ChineseToPinyinHelper output, so it must use the same lowercase, toneless,
     * joined form for matches to work.
     */
    private String nameSpell;
    private String mobilePhone;
    private String tel;
    private String mail;
    private String mark;
    private String postName;
    private String firstLetter;
    private String deptName;
    /**
     * Raw flag from the relationship's show_tel; whoever fills mobilePhone has to respect it,
     * because this class does not clear the number when the flag is 0.
     */
    private int showTel;
    /**
     * Raw flag from show_level, stored without any check.
     */
    private int showLevel;

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setShowTel(int showTel) {
        this.showTel = showTel;
    }

    public void setShowLevel(int showLevel) {
        this.showLevel = showLevel;
    }
}
