/*
 * Contract for plugins whose execute result string is returned straight to the page.
 */
package com.rentedex.cmp.engine;

import org.json.JSONArray;

/**
 * 通过 CMPExposedJsApi 同步调用的插件：执行后直接把结果字符串返回给页面
 */
public interface CMPPlugin {
    String execute(String action, JSONArray args);
}
