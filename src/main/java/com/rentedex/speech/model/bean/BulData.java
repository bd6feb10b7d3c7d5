/*
 * Holds one bulletin search hit and builds it from JSON. fill copies the id, title, department and
 * date, derives a detail URL from the id, and builds a "more" URL from the URL-encoded search key.
 * fillList maps a JSON array to a list of these, and every item from one array gets the same count
 * value.
 */
package com.rentedex.speech.model.bean;

import android.util.Log;

import com.rentedex.speech.speechengine.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告搜索结果中的一条（cmpBulletins/searchByRobot 返回的 list 元素）
 */
public class BulData {
    /**
     * Tag for the log messages written by fillList.
     */
    private static String TAG = "BulData";

    private String id;
    private String title;
    private String publishDeptName;
    private String publishDate;
    private String count;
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

    public String getPublishDeptName() {
        return publishDeptName;
    }

    public void setPublishDeptName(String publishDeptName) {
        this.publishDeptName = publishDeptName;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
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
     * id is required, and a missing one throws JSONException; every other field falls back to an
     * empty string through optString.
     */
    public static BulData fill(String searchKey, JSONObject jo, String count) throws JSONException {
        BulData o = new BulData();
        o.setId(jo.getString("id"));
        // Titles can carry HTML markup, so they pass through stringFromHtml before display.
        o.setTitle(CommonUtils.stringFromHtml(jo.optString("title")));
        o.setPublishDeptName(jo.optString("publishDeptName"));
        o.setPublishDate(jo.optString("publishDate"));
        // The detail link is built from the id rather than read from the response.
        o.setUrl("http://bulletin.v5.cmp/v1.0.0/html/bulView.html?bulId=" + o.getId());
        try {
            // Only the local copy is encoded, so each call encodes the caller's original key
            // exactly once. A space becomes "+" and Chinese characters become %-escaped UTF-8
            // bytes.
            searchKey = URLEncoder.encode(searchKey, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // keep the unencoded key
        }
        // The "more" link searches bulletins by title using the same key.
        o.setMoreUrl("http://bulletin.v5.cmp/v1.0.0/html/bulIndex.html?condition=title&conditionValue=" + searchKey);
        o.setCount(count);
        return o;
    }

    /**
     * 不返回 null；解析失败的项记日志后跳过
     */
    public static List<BulData> fillList(String searchKey, JSONArray ja, String count) {
        List<BulData> list = new ArrayList<BulData>();
        if (ja == null) {
            return list;
        }
        // The catch covers both a non-object element and a missing id. The result can therefore be
        // shorter than the array, and one bad item never stops the rest.
        for (int i = 0; i < ja.length(); i++) {
            try {
                list.add(fill(searchKey, ja.getJSONObject(i), count));
            } catch (Exception e) {
                Log.e(TAG, "fillList: ", e);
            }
        }
        return list;
    }
}
