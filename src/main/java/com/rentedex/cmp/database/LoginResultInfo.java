/*
 * Persists one set of login fields as a Realm row and converts them to and from the UserInfo
 * entity. getUserInfo builds a fresh UserInfo from this row, and setRealmForBean copies a
 * UserInfo's values into this row, so the two classes stay aligned field for field across nine
 * string fields. No field is a primary key, so Realm cannot match an existing row by key, and each
 * saved instance is a separate row.
 */
package com.rentedex.cmp.database;

import com.rentedex.cmp.entity.UserInfo;

import io.realm.RealmObject;

public class LoginResultInfo extends RealmObject {

    private String userName;
    private String userID;
    private String loginName;
    private String jessionId;
    private String loginUrl;
    private String accountID;
    private String departmentID;
    private String levelID;
    private String postID;

    public String getUserID()
    {
        return this.userID;
    }
    public void setUserID(String userid){
        this.userID=userid;
    }
    public String getUserName()
    {
        return this.userName;
    }
    public void setUserName(String str)
    {
        this.userName=str;
    }
    public String getLoginName(){
        return this.loginName;
    }
    public void setLoginName(String str){
        this.loginName=str;
    }
    public String getJessionId()
    {
        return this.jessionId;
    }
    public void setJessionId(String strJsession)
    {
        this.jessionId=strJsession;
    }
    public String getLoginUrl()
    {
        return loginUrl;
    }
    public void setLoginUrl(String str)
    {
        this.loginUrl=str;
    }
    public String getAccountID()
    {
        return this.accountID;
    }
    public void setAccountID(String str){
        this.accountID=str;
    }
    public String getDepartmentID()
    {
        return departmentID;
    }
    public void setDepartmentID(String str){
        this.departmentID=str;
    }
    public String getLevelID()
    {
        return levelID;
    }
    public void setLevelID(String level){
        this.levelID=level;
    }
    public String getPostID()
    {
        return postID;
    }
    public void setPostID(String pID)
    {
        this.postID=pID;
    }
    /**
     * Reads every value through the getters rather than the fields, because on a Realm-managed
     * instance the generated proxy serves values through its getters. A field added to both
     * classes must also be copied here and in setRealmForBean, or it is lost on the round trip.
     */
    public UserInfo getUserInfo(){
        UserInfo fUserInfo = new UserInfo();
        fUserInfo.setUserID(this.getUserID());
        fUserInfo.setUserName(this.getUserName());
        fUserInfo.setLoginName(this.getLoginName());
        fUserInfo.setJessionId(this.getJessionId());
        fUserInfo.setLoginUrl(this.getLoginUrl());
        fUserInfo.setAccountID(this.getAccountID());
        fUserInfo.setDepartmentID(this.getDepartmentID());
        fUserInfo.setLevelID(this.getLevelID());
        fUserInfo.setPostID(this.getPostID());
        return fUserInfo;
    }
    /**
     * Overwrites all nine fields, writing null wherever the UserInfo value is null; a null
     * argument throws NullPointerException. On a managed instance this must run inside a Realm
     * write transaction.
     */
    public void setRealmForBean(UserInfo fUserInfo){
        this.setUserID(fUserInfo.getUserID());
        this.setUserName(fUserInfo.getUserName());
        this.setLoginName(fUserInfo.getLoginName());
        this.setJessionId(fUserInfo.getJessionId());
        this.setLoginUrl(fUserInfo.getLoginUrl());
        this.setAccountID(fUserInfo.getAccountID());
        this.setDepartmentID(fUserInfo.getDepartmentID());
        this.setLevelID(fUserInfo.getLevelID());
        this.setPostID(fUserInfo.getPostID());
    }
}
