/*
 * Holds one user's IDs, names, session ID, login URL, password and two password-status flags, with
 * accessors that do no validation. ucLogin in CMPBackgroundRequestsManager reads the user ID from
 * here when it fills the UC login info.
 */
package com.rentedex.cmp.entity;

public class UserInfo {


    /**
     * ucLogin copies this value into the UC login info after parsing the server reply, replacing
     * any userid the reply carried.
     */
    private String userID;
    private String userName;
    private String loginName;
    private String jessionId;
    private String loginUrl;
    private String accountID;
    private String departmentID;
    private String levelID;
    private String postID;
    /**
     * Starts true, and passwordOvertime starts false. An instance whose flags were never set
     * therefore reports a strong password that has not expired.
     */
    private boolean passwordStrong=true;
    private boolean passwordOvertime=false;
    /**
     * Kept exactly as passed in; nothing here encodes, hides or clears it, and the getter returns
     * the same string.
     */
    private String userPassword;

    public boolean isPasswordStrong() {
        return passwordStrong;
    }

    public boolean isPasswordOvertime() {
        return passwordOvertime;
    }

    public void setPasswordOvertime(boolean passwordOvertime) {
        this.passwordOvertime = passwordOvertime;
    }

    public void setPasswordStrong(boolean passwordStrong) {
        this.passwordStrong = passwordStrong;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getJessionId() {
        return jessionId;
    }

    public void setJessionId(String jessionId) {
        this.jessionId = jessionId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getLevelID() {
        return levelID;
    }

    public void setLevelID(String levelID) {
        this.levelID = levelID;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }
}
