/*
 * Static helpers that each post a JSON body to a fixed path on the server currently returned by
 * ServerInfoManager. Each one builds a parameter map, serializes it with GsonUtils and hands it to
 * OkHttpRequestUtil.postAsync, which delivers the outcome later through the caller's handler. When
 * no server or server URL is configured, the helper only logs an error and sends nothing.
 */
package com.rentedex.speech.controller;

import android.util.Log;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.speech.speechengine.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class ControllerUtils {

    private static String TAG = "ControllerUtils";

    /**
     * 获取待办已办列表
     */
    public static void getMyDoneCol(String keyWord, boolean isTodo,
                                    ICMPHttpResponseHandler iCMPHttpResponseHandler) {

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // Both checks are needed because a present ServerInfo can still hold a null URL, and
        // concatenating a null URL would produce the text "null" followed by the path.
        if (serverInfo != null && serverInfo.getServerurl() != null) {
            String URL = serverInfo.getServerurl() + "/rentedex/rest/coll/getCollListByRobot";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("startMemberName", keyWord);
            // Maps the flag to a state code. For example, isTodo true sends "3" and false sends
            // "4".
            map.put("state", isTodo ? "3" : "4");
            // Paging values are sent as JSON strings here, for example "4" and "1", while getMyDoc
            // sends them as numbers.
            map.put("pageSize", "4");
            map.put("pageNo", "1");
            map.put("from", "robot");
            String params = GsonUtils.mapPojoToJson(map);
            Log.i("dbg------", "getMyDoneCol: " + params);
            // Returns without waiting; the handler is invoked once the response or failure
            // arrives.
            OkHttpRequestUtil.postAsync(URL, params, iCMPHttpResponseHandler);
        } else {
            // No request is made in this branch, so the handler is never called and a caller
            // waiting on it receives nothing.
            Log.e(TAG, "getMyDoneCol: 服务器配置可为空");
        }
    }

    public static void getMyBul(String keyWord,
                                ICMPHttpResponseHandler iCMPHttpResponseHandler) {

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null && serverInfo.getServerurl() != null) {
            String URL = serverInfo.getServerurl() + "/rentedex/rest/cmpBulletins/searchByRobot";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("conditionValue", keyWord);
            map.put("pageSize", "5");
            map.put("pageNo", "1");
            map.put("from", "robot");
            String params = GsonUtils.mapPojoToJson(map);
            Log.i("dbg------", "getMyBul: " + params);
            OkHttpRequestUtil.postAsync(URL, params, iCMPHttpResponseHandler);
        } else {
            Log.e(TAG, "getMyBul: 服务器配置可为空");
        }
    }

    public static void getMyDoc(String keyWord,
                                ICMPHttpResponseHandler iCMPHttpResponseHandler) {

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null && serverInfo.getServerurl() != null) {
            String URL = serverInfo.getServerurl() + "/seeyon/rest/docs/archiveList4XZ";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("value", keyWord);
            // Integers here serialize as JSON numbers (1 and 5), unlike the quoted strings used by
            // the other helpers.
            map.put("pageNo", 1);
            map.put("pageSize", 5);
            map.put("from", "robot");
            String params = GsonUtils.mapPojoToJson(map);
            Log.i("dbg------", "getMyDoc: " + params);
            OkHttpRequestUtil.postAsync(URL, params, iCMPHttpResponseHandler);
        } else {
            Log.e(TAG, "getMyDoc: 服务器配置可为空");
        }
    }


    public static void getTodaySchedule(ICMPHttpResponseHandler iCMPHttpResponseHandler) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null && serverInfo.getServerurl() != null) {
            String URL = serverInfo.getServerurl() + "/rentedex/rest/events/arrangetimes";
            Map<String, Object> map = new HashMap<String, Object>();
            // The time bounds come from CommonUtils and are computed each time this method is
            // called.
            map.put("startTime", CommonUtils.getStartTime());
            map.put("endTime", CommonUtils.getEndTime());
            map.put("from", "robot");
            String params = GsonUtils.mapPojoToJson(map);
            Log.i("dbg------", "getTodaySchedule: " + params);
            OkHttpRequestUtil.postAsync(URL, params, iCMPHttpResponseHandler);
        } else {
            Log.e(TAG, "getTodaySchedule: 服务器配置可为空");
        }
    }
}
