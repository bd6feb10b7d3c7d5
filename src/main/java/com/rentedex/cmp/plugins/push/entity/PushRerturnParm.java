/*
 * Carries the values reported back for push registration: the client type, which defaults to
 * "android", a map of tokens and the platform list; getJSONObject turns them into an org.json
 * object by way of a Gson string.
 */
package com.rentedex.cmp.plugins.push.entity;

import com.google.gson.Gson;
import com.rentedex.cmp.utiles.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRerturnParm {
    public static final String C_sPushMoblieType_Android = "android";

    private String clientProtocolType = C_sPushMoblieType_Android;
    private Map<String,String> tokens;
    private String[] platforms;

    public String getClientProtocolType() {
        return clientProtocolType;
    }

    public void setClientProtocolType(String mobileType) {
        this.clientProtocolType = mobileType;
    }

    public Map<String,String> getTokens() {
        return tokens;
    }

    public void setTokens(Map<String,String> tokens) {
        this.tokens = tokens;
    }


    public String[] getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String[] platforms) {
        this.platforms = platforms;
    }

    /**
     * Gson leaves out null fields by default, so unset tokens or platforms are absent from the
     * result; if org.json rejects the string, the error is logged and null is returned.
     */
    public JSONObject getJSONObject(){
        Gson gson = new Gson();
        String sgson = gson.toJson(this);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(sgson );
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return jsonObject;
    }
}
