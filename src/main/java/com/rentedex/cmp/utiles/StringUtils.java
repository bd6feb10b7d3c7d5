/*
 * Generates random alphanumeric strings and parses JSON object text into a flat map of strings.
 */
package com.rentedex.cmp.utiles;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final String C_sRandomChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared SecureRandom supplies unpredictable indices for every call.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * 生成指定长度的随机字符串（字母和数字）
     */
    public static String RandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits. A length of 0
            // gives an empty string, while a negative length makes the StringBuilder constructor
            // throw.
            sb.append(C_sRandomChars.charAt(random.nextInt(C_sRandomChars.length())));
        }
        return sb.toString();
    }

    /**
     * 将 JSON 对象字符串转换为 Map，值都转为字符串；无法解析时返回空 Map
     */
    public static Map<String, String> convertStringToMap(String jsonString) {
        Map<String, String> map = new HashMap<>();
        // Null or blank input returns the empty map without logging.
        if (jsonString == null || jsonString.trim().length() == 0) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            // Malformed text, or a top level that is not an object, is logged and yields the empty
            // map.
            LogUtils.e("convertStringToMap: " + e.toString());
        }
        return map;
    }
}
