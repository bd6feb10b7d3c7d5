/*
 * Converts between JSON strings and objects, lists and maps through one shared Gson instance.
 */
package com.rentedex.cmp.utiles;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Gson 转换工具：对象、列表、Map 与 JSON 字符串之间的转换。
 */
public class GsonUtils {

    /**
     * Gson is thread-safe, so this single instance with default settings serves every call.
     */
    private static final Gson gson = new Gson();

    public static String pojoToJson(Object pojo) {
        return gson.toJson(pojo);
    }

    public static <T> String listPojoToJson(List<T> list) {
        return gson.toJson(list);
    }

    public static String mapPojoToJson(Map<String, Object> map) {
        return gson.toJson(map);
    }

    public static <T> T jsonStringToPojo(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /** The type names the list's element type, e.g. new TypeToken<List<X>>(){}.getType(). */
    public static <T> List<T> jsonStringToListPojo(String json, Type type) {
        // Passing List.class instead of a TypeToken type gives a list of Gson's generic maps
        // rather than instances of the element class.
        return gson.fromJson(json, type);
    }
}
