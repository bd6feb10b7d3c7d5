/*
 * Turns JSON records describing documents or folders into beans, each with a detail link built
 * from four of its own fields and a list link built from the search key. fillList calls fill for
 * each array element, logs and drops any element that fails, and copies the same total onto every
 * result. Every field is held as text, so nothing is parsed or range-checked.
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

public class DocResource {
    private static String TAG="DocResource";
    /**
     * fr_size :
     * source_id : 4209339507639358143
     * hasAtt : 0
     * fr_mine_type :
     * fr_create_time :
     * is_folder : true
     * fr_type : folder
     * fr_create_username :
     * fr_id : 4209339507639358143
     * fr_name : health
     */

    private String fr_size;
    private String source_id;
    private String hasAtt;
    private String fr_mine_type;
    private String fr_create_time;
    private String is_folder;
    private String fr_type;
    private String fr_create_username;
    private String fr_id;
    private String fr_name;
    private String total;
    private String url;
    private String moreUrl;

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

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

    public String getFr_size() {
        return fr_size;
    }

    public void setFr_size(String fr_size) {
        this.fr_size = fr_size;
    }



    public String getHasAtt() {
        return hasAtt;
    }

    public void setHasAtt(String hasAtt) {
        this.hasAtt = hasAtt;
    }


    public String getFr_mine_type() {
        return fr_mine_type;
    }

    public void setFr_mine_type(String fr_mine_type) {
        this.fr_mine_type = fr_mine_type;
    }

    public String getFr_create_time() {
        return fr_create_time;
    }

    public void setFr_create_time(String fr_create_time) {
        this.fr_create_time = fr_create_time;
    }

    public String getIs_folder() {
        return is_folder;
    }

    public void setIs_folder(String is_folder) {
        this.is_folder = is_folder;
    }

    public String getFr_type() {
        return fr_type;
    }

    public void setFr_type(String fr_type) {
        this.fr_type = fr_type;
    }


    public String getFr_create_username() {
        return fr_create_username;
    }

    public void setFr_create_username(String fr_create_username) {
        this.fr_create_username = fr_create_username;
    }

    public String getFr_id() {
        return fr_id;
    }

    public void setFr_id(String fr_id) {
        this.fr_id = fr_id;
    }

    public String getFr_name() {
        return fr_name;
    }

    public void setFr_name(String fr_name) {
        this.fr_name = fr_name;
    }

    /**
     * Each of the ten keys must exist, because jo.get throws JSONException on a missing key; an
     * empty value is stored as an empty string. Only fr_name passes through
     * CommonUtils.stringFromHtml, while url below uses the raw fields read here.
     */
    public static DocResource fill(String searchKey, JSONObject jo,String total) throws JSONException {
        DocResource o = new DocResource();
        if(jo.get("fr_size")!=null){
            o.setFr_size(jo.getString("fr_size"));
        }
        if(jo.get("source_id")!=null){
            o.setSource_id(jo.getString("source_id"));
        }
        if(jo.get("hasAtt")!=null){
            o.setHasAtt(jo.getString("hasAtt"));
        }
        if(jo.get("fr_mine_type")!=null){
            o.setFr_mine_type(jo.getString("fr_mine_type"));
        }
        if(jo.get("fr_create_time")!=null){
            o.setFr_create_time(jo.getString("fr_create_time"));
        }
        if(jo.get("is_folder")!=null){
            o.setIs_folder(jo.getString("is_folder"));
        }
        if(jo.get("fr_type")!=null){
            o.setFr_type(jo.getString("fr_type"));
        }
        if(jo.get("fr_create_username")!=null){
            o.setFr_create_username(jo.getString("fr_create_username"));
        }
        if(jo.get("fr_id")!=null){
            o.setFr_id(jo.getString("fr_id"));
        }
        if(jo.get("fr_name")!=null){
            o.setFr_name(CommonUtils.stringFromHtml(jo.getString("fr_name")));
        }
        // Built after the field reads so it sees their values, which are inserted without
        // encoding. For example, fr_id 7, fr_type folder, source_id 7 and an empty fr_mine_type
        // give
        // doc4xz.html?fr_id=7&entranceType=5&isShareAndBorrowRoot=false&fr_type=folder&source_id=7&fr_mine_type=
        // with nothing after the last equals sign.
        o.setUrl("http://doc.v5.cmp/v1.0.0/html/doc4xz.html?fr_id="+o.getFr_id()+"&entranceType=5&isShareAndBorrowRoot=false&fr_type="+o.getFr_type()+"&source_id="+o.getSource_id()+"&fr_mine_type="+o.getFr_mine_type());
        try {
            // Encodes the key for the query string, turning a space into a plus sign, so a b
            // becomes a+b. UTF-8 is a charset every Java platform supports, so the catch is not
            // expected to run. A null searchKey makes encode throw NullPointerException, which
            // this catch does not handle. Reassigning the parameter changes only this call's copy,
            // so each element gets the key encoded exactly once.
            searchKey=URLEncoder.encode(searchKey,"utf-8");
        } catch (UnsupportedEncodingException e) {
            // keep the unencoded key
        }
        o.setMoreUrl("http://doc.v5.cmp/v1.0.0/html/docList4xz.html?value="+searchKey);
        o.setTotal(total);
        return o;
    }


    /**
     * Returns a new empty list for a null or empty array, never null. Elements that fail in fill
     * are logged and skipped; this includes every element when searchKey is null.
     */
    public static List<DocResource> fillList(String searchKey, JSONArray ja,String total) {
        //初始化列表
        List<DocResource> sqs = null;
        if (ja == null || ja.length() == 0) {
            sqs = new ArrayList<DocResource>();
            return sqs;
        }
        sqs = new ArrayList<DocResource>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject j=ja.getJSONObject(i);
                DocResource c = fill(searchKey,j,total);
                sqs.add(c);
            } catch (Exception e) {
                Log.e(TAG, "fillList: ",e);
            }
        }
        return sqs;
    }

    /**
     * Omits source_id, total, url and moreUrl.
     */
    @Override
    public String toString() {
        return "DocResource{" +
                "fr_size='" + fr_size + '\'' +
                ", hasAtt='" + hasAtt + '\'' +
                ", fr_mine_type='" + fr_mine_type + '\'' +
                ", fr_create_time='" + fr_create_time + '\'' +
                ", is_folder='" + is_folder + '\'' +
                ", fr_type='" + fr_type + '\'' +
                ", fr_create_username='" + fr_create_username + '\'' +
                ", fr_id='" + fr_id + '\'' +
                ", fr_name='" + fr_name + '\'' +
                '}';
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
