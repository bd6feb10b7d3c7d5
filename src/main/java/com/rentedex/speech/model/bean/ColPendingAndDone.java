/*
 * Turns JSON records holding ids, a subject, state codes and permission flags into beans, and
 * attaches two link strings and a shared total to each. fillList walks a JSONArray and calls fill
 * once per element. fill reads each key, converts it to the field's type, then builds url from the
 * parsed affairId and moreUrl from the caller's search name and openFrom. Anything fill throws for
 * one element is logged by fillList and that element is dropped, so the list keeps the order of
 * the elements that succeeded. Instances are mutable and share no state.
 */
package com.rentedex.speech.model.bean;

import android.util.Log;

import com.rentedex.speech.speechengine.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Long id fields stay null when their JSON value is empty, while int and boolean fields keep 0 and
 * false, so callers must null-check the Long getters before unboxing them.
 */
public class ColPendingAndDone {
    /**
     * Log tag used by fillList when an element cannot be converted.
     */
    private static String TAG="ColPendingAndDone";

    /**
     * affairId : -3999531825435562000
     * summaryId : -3716218571180857350
     * startMemberId : -3999531825435562000
     * importantLevel : 0
     * subject : freemarker语法节点更新流程列表
     * startMemberName :
     * startDate : 10-12 16:33
     * hasAttsFlag : false
     * isCoverTime :
     * surplusTime :
     * nodeName : 发起
     * subStateName : 已被撤销
     * state : 4
     * affairState : 4
     * subState : 12
     * fromName :
     * fullfromName :
     * templateId : -2039474986072878186
     * disAgreeOpinionPolicy :
     * backFromName :
     * fullBFName :
     * commentReply :
     * workitemId : -1
     * processId : 680631c0-f5fb-4640-80fa-30878e8215b1
     * caseId : -2166570847642576303
     * activityId : 1
     * bodyType : Text
     * hasFavorite :
     * canForward : true
     * canDeleteORarchive :
     * affairSentCanForward : false
     */

    private Long affairId;
    private Long summaryId;
    private Long startMemberId;
    private int importantLevel;
    private String subject;
    private String startMemberName;
    private String startDate;
    private boolean hasAttsFlag;
    private boolean isCoverTime;
    private String surplusTime;
    private String nodeName;
    private String subStateName;
    private int state;
    private int affairState;
    private int subState;
    private String fromName;
    private String fullfromName;
    /**
     * Read with getString, so a numeric templateId in the JSON is kept as text rather than parsed
     * into a number.
     */
    private String templateId;
    private int disAgreeOpinionPolicy;
    private String backFromName;
    private String fullBFName;
    private String commentReply;
    private Long workitemId;
    private String processId;
    private Long caseId;
    private Long activityId;
    private String bodyType;
    private boolean hasFavorite;
    /**
     * Filled only when jo.opt finds the key, so this key may be absent from the JSON; the field
     * then stays null.
     */
    private String replyCounts;
    /**
     * Also optional in the JSON; it stays 0 when the key is absent or its value is an empty
     * string.
     */
    private int replyCountsNum;
    private boolean canForward;
    private boolean canDeleteORarchive;
    private boolean affairSentCanForward;
    /**
     * The same total string passed to fill is copied onto every bean built from one array; it is
     * not counted from the array.
     */
    private String total;
    /**
     * Detail link derived from affairId at the end of fill; see the worked example there.
     */
    private String url;
    /**
     * List link built from the caller's search name and openFrom, so it is identical for every
     * bean of one fillList call.
     */
    private String moreUrl;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getAffairId() {
        return affairId;
    }

    public void setAffairId(Long affairId) {
        this.affairId = affairId;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public Long getStartMemberId() {
        return startMemberId;
    }

    public void setStartMemberId(Long startMemberId) {
        this.startMemberId = startMemberId;
    }

    public int getImportantLevel() {
        return importantLevel;
    }

    public void setImportantLevel(int importantLevel) {
        this.importantLevel = importantLevel;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStartMemberName() {
        return startMemberName;
    }

    public void setStartMemberName(String startMemberName) {
        this.startMemberName = startMemberName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public boolean isHasAttsFlag() {
        return hasAttsFlag;
    }

    public void setHasAttsFlag(boolean hasAttsFlag) {
        this.hasAttsFlag = hasAttsFlag;
    }

    public boolean isCoverTime() {
        return isCoverTime;
    }

    public void setCoverTime(boolean coverTime) {
        isCoverTime = coverTime;
    }

    public String getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(String surplusTime) {
        this.surplusTime = surplusTime;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getSubStateName() {
        return subStateName;
    }

    public void setSubStateName(String subStateName) {
        this.subStateName = subStateName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAffairState() {
        return affairState;
    }

    public void setAffairState(int affairState) {
        this.affairState = affairState;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFullfromName() {
        return fullfromName;
    }

    public void setFullfromName(String fullfromName) {
        this.fullfromName = fullfromName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getDisAgreeOpinionPolicy() {
        return disAgreeOpinionPolicy;
    }

    public void setDisAgreeOpinionPolicy(int disAgreeOpinionPolicy) {
        this.disAgreeOpinionPolicy = disAgreeOpinionPolicy;
    }

    public String getBackFromName() {
        return backFromName;
    }

    public void setBackFromName(String backFromName) {
        this.backFromName = backFromName;
    }

    public String getFullBFName() {
        return fullBFName;
    }

    public void setFullBFName(String fullBFName) {
        this.fullBFName = fullBFName;
    }

    public String getCommentReply() {
        return commentReply;
    }

    public void setCommentReply(String commentReply) {
        this.commentReply = commentReply;
    }

    public Long getWorkitemId() {
        return workitemId;
    }

    public void setWorkitemId(Long workitemId) {
        this.workitemId = workitemId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    public String getReplyCounts() {
        return replyCounts;
    }

    public void setReplyCounts(String replyCounts) {
        this.replyCounts = replyCounts;
    }

    public int getReplyCountsNum() {
        return replyCountsNum;
    }

    public void setReplyCountsNum(int replyCountsNum) {
        this.replyCountsNum = replyCountsNum;
    }

    public boolean isCanForward() {
        return canForward;
    }

    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }

    public boolean isCanDeleteORarchive() {
        return canDeleteORarchive;
    }

    public void setCanDeleteORarchive(boolean canDeleteORarchive) {
        this.canDeleteORarchive = canDeleteORarchive;
    }

    public boolean isAffairSentCanForward() {
        return affairSentCanForward;
    }

    public void setAffairSentCanForward(boolean affairSentCanForward) {
        this.affairSentCanForward = affairSentCanForward;
    }



    /**
     * Builds one bean from jo. jo.get throws JSONException when a key is missing, so every key
     * except replyCounts and replyCountsNum must be present or the whole call fails. Numeric and
     * boolean keys whose text is empty are skipped and keep their defaults. String keys are stored
     * as given, even when empty.
     */
    public static ColPendingAndDone fill(String searchName,String openFrom, JSONObject jo,String total) throws JSONException {
        ColPendingAndDone o = new ColPendingAndDone();
        // getString renders the value as text first so an empty string can be told apart from a
        // real value; only non-empty values reach getLong.
        if(jo.get("affairId")!=null&&(!"".equals(jo.getString("affairId")))){
            o.setAffairId(jo.getLong("affairId"));
        }
        if(jo.get("summaryId")!=null&&(!"".equals(jo.getString("summaryId")))){
            o.setSummaryId(jo.getLong("summaryId"));
        }
        if(jo.get("startMemberId")!=null&&(!"".equals(jo.getString("startMemberId")))){
            o.setStartMemberId(jo.getLong("startMemberId"));
        }
        if(jo.get("importantLevel")!=null&&(!"".equals(jo.getString("importantLevel")))){
            o.setImportantLevel(jo.getInt("importantLevel"));
        }
        // The subject text goes through CommonUtils.stringFromHtml before it is stored; no other
        // field in this class is passed through that helper.
        if(jo.get("subject")!=null){
            o.setSubject(CommonUtils.stringFromHtml(jo.getString("subject")));
        }
        if(jo.get("startMemberName")!=null){
            o.setStartMemberName(jo.getString("startMemberName"));
        }
        // Kept as the server's text, such as 10-12 16:33 in the sample above, and never parsed as
        // a date.
        if(jo.get("startDate")!=null){
            o.setStartDate(jo.getString("startDate"));
        }
        // Booleans follow the same rule as numbers: an empty value leaves false, otherwise
        // getBoolean needs a JSON boolean or the text true or false.
        if(jo.get("hasAttsFlag")!=null&&(!"".equals(jo.getString("hasAttsFlag")))){
            o.setHasAttsFlag(jo.getBoolean("hasAttsFlag"));
        }
        if(jo.get("isCoverTime")!=null&&(!"".equals(jo.getString("isCoverTime")))){
            o.setCoverTime(jo.getBoolean("isCoverTime"));
        }
        if(jo.get("surplusTime")!=null){
            o.setSurplusTime(jo.getString("surplusTime"));
        }
        if(jo.get("nodeName")!=null){
            o.setNodeName(jo.getString("nodeName"));
        }
        if(jo.get("subStateName")!=null){
            o.setSubStateName(jo.getString("subStateName"));
        }
        if(jo.get("state")!=null&&(!"".equals(jo.getString("state")))){
            o.setState(jo.getInt("state"));
        }
        if(jo.get("affairState")!=null&&(!"".equals(jo.getString("affairState")))){
            o.setAffairState(jo.getInt("affairState"));
        }
        if(jo.get("subState")!=null&&(!"".equals(jo.getString("subState")))){
            o.setSubState(jo.getInt("subState"));
        }
        if(jo.get("fromName")!=null){
            o.setFromName(jo.getString("fromName"));
        }
        if(jo.get("fullfromName")!=null){
            o.setFullfromName(jo.getString("fullfromName"));
        }
        if(jo.get("templateId")!=null){
            o.setTemplateId(jo.getString("templateId"));
        }
        // An empty value here, as in the sample record, leaves the policy at 0.
        if(jo.get("disAgreeOpinionPolicy")!=null&&(!"".equals(jo.getString("disAgreeOpinionPolicy")))){
            o.setDisAgreeOpinionPolicy(jo.getInt("disAgreeOpinionPolicy"));
        }
        if(jo.get("backFromName")!=null){
            o.setBackFromName(jo.getString("backFromName"));
        }
        if(jo.get("fullBFName")!=null){
            o.setFullBFName(jo.getString("fullBFName"));
        }
        if(jo.get("commentReply")!=null){
            o.setCommentReply(jo.getString("commentReply"));
        }
        // A negative id such as -1 passes the empty check and is stored as -1L; only empty text
        // leaves the field null.
        if(jo.get("workitemId")!=null&&(!"".equals(jo.getString("workitemId")))){
            o.setWorkitemId(jo.getLong("workitemId"));
        }
        if(jo.get("processId")!=null){
            o.setProcessId(jo.getString("processId"));
        }
        if(jo.get("caseId")!=null&&(!"".equals(jo.getString("caseId")))){
            o.setCaseId(jo.getLong("caseId"));
        }
        if(jo.get("activityId")!=null&&(!"".equals(jo.getString("activityId")))){
            o.setActivityId(jo.getLong("activityId"));
        }
        if(jo.get("bodyType")!=null){
            o.setBodyType(jo.getString("bodyType"));
        }
        if(jo.get("hasFavorite")!=null&&(!"".equals(jo.getString("hasFavorite")))){
            o.setHasFavorite(jo.getBoolean("hasFavorite"));
        }
        // opt returns null instead of throwing when the key is missing, which makes replyCounts
        // optional; once opt has found the key, getString cannot fail for lack of it.
        if(jo.opt("replyCounts")!=null){
            o.setReplyCounts(jo.getString("replyCounts"));
        }
        // The opt null check short-circuits the &&, so getString runs only when the key exists; an
        // absent or empty value leaves replyCountsNum at 0.
        if(jo.opt("replyCountsNum")!=null&&(!"".equals(jo.getString("replyCountsNum")))){
            o.setReplyCountsNum(jo.getInt("replyCountsNum"));
        }
        if(jo.get("canForward")!=null&&(!"".equals(jo.getString("canForward")))){
            o.setCanForward(jo.getBoolean("canForward"));
        }
        // canDeleteORarchive keeps its default false when the JSON value is empty.
        if(jo.get("canDeleteORarchive")!=null&&(!"".equals(jo.getString("canDeleteORarchive")))){
            o.setCanDeleteORarchive(jo.getBoolean("canDeleteORarchive"));
        }
        if(jo.get("affairSentCanForward")!=null&&(!"".equals(jo.getString("affairSentCanForward")))){
            o.setAffairSentCanForward(jo.getBoolean("affairSentCanForward"));
        }
        // String concatenation writes a null affairId as the text null. For example, affairId 42
        // gives summary.html?affairId=42, while an empty affairId gives
        // summary.html?affairId=null.
        o.setUrl("http://collaboration.v5.cmp/v1.0.0/html/details/summary.html?affairId="+o.getAffairId());
        // openFrom and searchName are appended as given, without URL encoding. For example,
        // openFrom x and searchName abc give
        // colAffairs.html?openFrom=x&condition=startMemberName&conditionValue=abc.
        o.setMoreUrl("http://collaboration.v5.cmp/v1.0.0/html/colAffairs.html?openFrom="+openFrom+"&condition=startMemberName&conditionValue="+searchName);
        // Set after every key has been read without error, so any bean that reaches the caller
        // carries the batch total.
        o.setTotal(total);
        return o;
    }

    /**
     * Never returns null: a null or empty array gives a new empty list. Each element is converted
     * by fill with the same searchName, openFrom and total. An element that is not a JSONObject or
     * lacks a required key is logged and left out, so the result may be shorter than ja while the
     * remaining items keep their order.
     */
    public static List<ColPendingAndDone> fillList(String searchName,String openFrom, JSONArray ja,String total) {
        //初始化列表
        List<ColPendingAndDone> sqs = null;
        if (ja == null || ja.length() == 0) {
            sqs = new ArrayList<ColPendingAndDone>();
            return sqs;
        }
        sqs = new ArrayList<ColPendingAndDone>();
        for (int i = 0; i < ja.length(); i++) {
            // The try sits inside the loop so that one bad element does not stop the remaining
            // elements from being read.
            try {
                ColPendingAndDone c = fill(searchName, openFrom, ja.getJSONObject(i),total);
                sqs.add(c);
            } catch (Exception e) {
                Log.e(TAG, "fillList: ",e);
            }
        }
        return sqs;
    }


    /**
     * Lists only the fields read from JSON; total, url and moreUrl are not included.
     */
    @Override
    public String toString() {
        return "ColPendingAndDone{" +
                "affairId=" + affairId +
                ", summaryId=" + summaryId +
                ", startMemberId=" + startMemberId +
                ", importantLevel=" + importantLevel +
                ", subject='" + subject + '\'' +
                ", startMemberName='" + startMemberName + '\'' +
                ", startDate='" + startDate + '\'' +
                ", hasAttsFlag=" + hasAttsFlag +
                ", isCoverTime=" + isCoverTime +
                ", surplusTime='" + surplusTime + '\'' +
                ", nodeName='" + nodeName + '\'' +
                ", subStateName='" + subStateName + '\'' +
                ", state=" + state +
                ", affairState=" + affairState +
                ", subState=" + subState +
                ", fromName='" + fromName + '\'' +
                ", fullfromName='" + fullfromName + '\'' +
                ", templateId='" + templateId + '\'' +
                ", disAgreeOpinionPolicy=" + disAgreeOpinionPolicy +
                ", backFromName='" + backFromName + '\'' +
                ", fullBFName='" + fullBFName + '\'' +
                ", commentReply='" + commentReply + '\'' +
                ", workitemId=" + workitemId +
                ", processId='" + processId + '\'' +
                ", caseId=" + caseId +
                ", activityId=" + activityId +
                ", bodyType='" + bodyType + '\'' +
                ", hasFavorite=" + hasFavorite +
                ", replyCounts='" + replyCounts + '\'' +
                ", replyCountsNum=" + replyCountsNum +
                ", canForward=" + canForward +
                ", canDeleteORarchive=" + canDeleteORarchive +
                ", affairSentCanForward=" + affairSentCanForward +
                '}';
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
