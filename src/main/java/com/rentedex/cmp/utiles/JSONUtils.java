/*
 * Flattens the top level of a JSONObject into a map of strings.
 */
package com.rentedex.cmp.utiles;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 工具
 */
public class JSONUtils {

    /**
     * JSON 对象的第一层转为 Map，值都转为字符串
     */
    public static Map<String, String> toMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns nested objects and arrays into their JSON text instead of dropping
            // them.
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
