/*
 * Builds the header map sent with each HTTP request. It holds fixed JSON content headers, the
 * device language, and a Cookie header made from the current session id plus any cached
 * Content-Ticket or Content-Extension values. The cache is a static map that setCacheMapHander
 * fills from a response's headers and that getHander(Map) reads on every call, so stored values go
 * out with all later requests until they are replaced.
 */
package com.rentedex.cmp.utiles.http.utile;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.plugins.cookie.CookieManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 头部信息封装公共方法
 */

public class HeaderUtile {
    //缓存的版本信息及JSONID
    private static final String C_sCacheKey_Content_Ticket = "Content-Ticket";
    private static final String C_sCacheKey_Content_Extension = "Content-Extension";
    //通过获取用户版本信息及JSONID
    private static Map<String, List<String>> cacheMapHeader;


    /**
     * Fills and returns the caller's own map, or a fresh default map when null is passed, so a
     * non-null map gets no Content-Type, Accept or Accept-Language added. Example: session id s1
     * and a cached Content-Ticket of [a] give the header Content-Ticket: a and Cookie:
     * JSESSIONID=s1;Content-Ticket=a.
     */
    public static Map<String, String> getHander(Map<String, String> fHander) {
        if (fHander == null) {
            fHander = getHander();
        }
        String cookies = "JSESSIONID=" + getSession();
        if (cacheMapHeader != null) {
            for (String itemKey : cacheMapHeader.keySet()) {
                List<String> itemValues = cacheMapHeader.get(itemKey);
                if (itemValues != null) {
                    for (String itemValue : itemValues) {
                        // With several values under one key, put keeps only the last one as the
                        // header, while the cookie string gains one pair per value.
                        fHander.put(itemKey, itemValue);
                        cookies += ";" + itemKey + "=" + itemValue;
                    }
                }
            }
        }
        fHander.put("Cookie", cookies);
        return fHander;
    }

    /**
     * 获取公共的请求头
     */
    public static Map<String, String> getHander() {
        Map<String, String> headerMap = new HashMap<String, String>();
        //为了防止 http 请求中的数据全部都不编码  导致到服务器之后 都是null
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        headerMap.put("Accept", "application/json; charset=utf-8");
        //当前本地化语言
        Locale locale = SpeechApp.getInstance().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        headerMap.put("Accept-Language", language);
        return headerMap;
    }

    /**
     * 设置缓存Map数据
     */
    public static void setCacheMapHander(Map<String, List<String>> fCacheMap) {
        if (null == cacheMapHeader) {
            cacheMapHeader = new HashMap<>();
        }
        if (fCacheMap != null) {
            // Only these two keys are taken. Other response headers are ignored, and a key absent
            // from fCacheMap keeps its earlier cached value.
            if (fCacheMap.containsKey(C_sCacheKey_Content_Ticket)) {
                cacheMapHeader.put(C_sCacheKey_Content_Ticket, fCacheMap.get(C_sCacheKey_Content_Ticket));
            }
            if (fCacheMap.containsKey(C_sCacheKey_Content_Extension)) {
                cacheMapHeader.put(C_sCacheKey_Content_Extension, fCacheMap.get(C_sCacheKey_Content_Extension));
            }
        }
    }

    /**
     * 获取缓存Map数据
     */
    public static Map<String, List<String>> getCacheMapHander() {
        return cacheMapHeader;
    }

    /**
     * 通过SessionInfo 获取JSESSIONID
     *
     * @return JSESSIONID
     */
    private static String getSession() {
        SessionInfo sessionInfo = CookieManager.getSession();
        if (sessionInfo == null) {
            return "";
        } else {
            return sessionInfo.getJsessionId();
        }
    }
}
