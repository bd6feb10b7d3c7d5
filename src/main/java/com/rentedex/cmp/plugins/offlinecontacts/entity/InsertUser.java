/*
 * Carries one user's data for insertion: mid, pid, name, position, first letter, epost and elevel,
 * all as text set and read through plain accessors.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

public class InsertUser {

    private String mid;
    private String pid;
    private String name;
    /**
     * position, ePost and eLevel start as empty strings, so their getters never return null until
     * a null is set; mid, pid, name and firstLetter start as null.
     */
    private String position = "";
    private String firstLetter;
    private String ePost = "";
    private String eLevel = "";

    /**
     * A null passed here replaces the empty default, so getePost can then return null.
     */
    public void setePost(String ePost) {
        this.ePost = ePost;
    }

    public void seteLevel(String eLevel) {
        this.eLevel = eLevel;
    }

    public String getePost() {

        return ePost;
    }

    public String geteLevel() {
        return eLevel;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getMid() {

        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPid() {

        return pid;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }
}
