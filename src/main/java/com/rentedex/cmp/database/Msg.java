/*
 * Stores one received message as a Realm row keyed by messageId, holding sender, application,
 * status and display fields beside the title and content. Every field is a String, including
 * values that read like times, counts or flags, so any parsing or comparison is left to callers.
 * The class has no logic of its own beyond a plain getter and setter per field. The primary key
 * lets a save by key, such as copyToRealmOrUpdate, replace the stored row for a messageId instead
 * of adding a duplicate.
 */
package com.rentedex.cmp.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Msg extends RealmObject {
    /**
     * Realm allows only one row per messageId value and rejects changing the key on a managed
     * object, so a message with a new id is always a new row.
     */
    @PrimaryKey
    private String messageId;
    private String title;
    private String content;
    private String type;
    private String senderName;
    private String senderFaceUrl;
    private String fromId;
    private String subAppId;
    private String gotoParams;
    private String iconUrl;
    private String appName;
    /**
     * Held as text like the other fields; no arithmetic is done on it in this class.
     */
    private String increment;
    private String status;
    private String senderMark;
    private String grade;
    /**
     * Kept as text, so ordering by this field in a Realm query is lexical and matches time order
     * only if every value shares one fixed-width format.
     */
    private String createTime;
    private String thirdAppId;
    private String serverIdentifier;
    /**
     * The flag is a String, so callers must compare it against the text values rather than against
     * numbers.
     */
    private String readonly;           //取值规则 0 可以回复 /  1 不可回复
    private String appType;            //应用的所在分组 名称
    /**
     * Stored unparsed; nothing in this class checks that the text is valid JSON.
     */
    private String attachments;       //附件 json 格式

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getThirdAppId() {
        return thirdAppId;
    }

    public void setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGotoParams() {
        return gotoParams;
    }

    public void setGotoParams(String gotoParams) {
        this.gotoParams = gotoParams;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getServerIdentifier() {
        return serverIdentifier;
    }

    public void setServerIdentifier(String serverIdentifier) {
        this.serverIdentifier = serverIdentifier;
    }

    public String getSenderMark() {
        return senderMark;
    }

    public void setSenderMark(String senderMark) {
        this.senderMark = senderMark;
    }

    public String getSenderFaceUrl() {
        return senderFaceUrl;
    }

    public void setSenderFaceUrl(String senderFaceUrl) {
        this.senderFaceUrl = senderFaceUrl;
    }

    public String getReadonly() {
        return readonly;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
