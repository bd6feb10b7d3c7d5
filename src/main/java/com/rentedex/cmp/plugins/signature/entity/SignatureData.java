/*
 * Holds a type code and picture data, with the two constants as the type codes, and serialises
 * itself to an org.json object through Gson.
 */
package com.rentedex.cmp.plugins.signature.entity;

import com.google.gson.Gson;
import com.rentedex.cmp.utiles.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureData {
    public static final int C_isigntruePicpath = 1;
    public static final int C_isigntrueenCodingValue = 2;

    private int type;

    private String picData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicData() {
        return picData;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    /**
     * 将签章实体类转为json串.
     */
    public JSONObject toJsonObject() {
        Gson gson = new Gson();
        String tStr = gson.toJson(this);

        JSONObject jsonObject = null;
        // On a parse failure the error is logged and null is returned, so callers must check the
        // result.
        try {
            jsonObject = new JSONObject(tStr);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("签章字段解析为JsonObject出错." + e.toString());
        }

        return jsonObject;
    }

}
