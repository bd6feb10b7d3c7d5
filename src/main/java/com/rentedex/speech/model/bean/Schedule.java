/*
 * Models one entry of today's arrangement and parses it from JSON. fill copies the fields, chooses
 * the detail URL by type and sets a fixed "more" URL. fillList parses an array and splits its
 * entries, using isColOrEdoc, into two lists supplied by the caller.
 */
package com.rentedex.speech.model.bean;

import android.util.Log;

import com.rentedex.speech.speechengine.utils.CommonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日安排中的一项（events/arrangetimes 返回的 datas 元素）。协同和公文是超期待办，其余（日程、会议、任务等）是今天的安排
 */
public class Schedule {
    private static String TAG = "Schedule";

    /**
     * Compared by exact, case-sensitive equality in isColOrEdoc and fill, so they must match the
     * response's type strings character for character.
     */
    public static final String TYPE_COLLABORATION = "collaboration";
    public static final String TYPE_EDOC = "edoc";

    private String id;
    private String title;
    private String type;
    private String typeName;
    private String beginDate;
    private String endDate;
    private String createUserName;
    private String url;
    private String moreUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    /**
     * A missing type reads as an empty string and counts as a plan, not an overdue item.
     */
    public boolean isColOrEdoc() {
        return TYPE_COLLABORATION.equals(type) || TYPE_EDOC.equals(type);
    }

    public static Schedule fill(JSONObject jo) throws JSONException {
        Schedule o = new Schedule();
        // Every field uses optString, so absent keys become empty strings instead of throwing.
        o.setId(jo.optString("id"));
        o.setTitle(CommonUtils.stringFromHtml(jo.optString("title")));
        o.setType(jo.optString("type"));
        o.setTypeName(jo.optString("typeName"));
        o.setBeginDate(jo.optString("beginDate"));
        o.setEndDate(jo.optString("endDate"));
        o.setCreateUserName(jo.optString("createUserName"));
        // Collaboration entries get a detail link built from the id as affairId. Every other type,
        // edoc included, uses the url from the response, which may be empty.
        if (TYPE_COLLABORATION.equals(o.getType())) {
            o.setUrl("http://collaboration.v5.cmp/v1.0.0/html/details/summary.html?affairId=" + o.getId());
        } else {
            o.setUrl(jo.optString("url"));
        }
        // The same link for every entry, whatever its type.
        o.setMoreUrl("http://calendar.v5.cmp/v1.0.0/html/todayArrange.html?from=robot");
        return o;
    }

    /**
     * 按类型分到 tasks（今天的安排）和 colAndEdocs（超期待办）；解析失败的项记日志后跳过
     */
    public static void fillList(JSONArray ja, List<Schedule> tasks, List<Schedule> colAndEdocs) {
        // A null array leaves both lists untouched.
        if (ja == null) {
            return;
        }
        for (int i = 0; i < ja.length(); i++) {
            try {
                // Results are appended, so a caller reparsing into the same lists has to clear
                // them first.
                Schedule s = fill(ja.getJSONObject(i));
                // Example: a collaboration item goes to colAndEdocs, while a meeting item goes to
                // tasks.
                if (s.isColOrEdoc()) {
                    colAndEdocs.add(s);
                } else {
                    tasks.add(s);
                }
            } catch (Exception e) {
                // A non-object element is logged and skipped, and parsing continues with the next
                // index.
                Log.e(TAG, "fillList: ", e);
            }
        }
    }
}
