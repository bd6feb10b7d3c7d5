/*
 * Backs a key-value storage API that returns its results as strings rather than through callbacks.
 * execute dispatches six actions, each needing a JSON object argument. Each helper picks one of
 * two stores from the optional boolean "scope". When scope is true it uses the static in-memory
 * map, with keys prefixed by getIdentifier so that entries of different server and user pairs stay
 * apart. When scope is false or absent it uses LocalDataUtile with the "Local_" prefix. Results
 * are "true", the stored value, a count, JSON array text, or an error JSON string with code 11.
 */
package com.rentedex.cmp.plugins.localdata;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.engine.CMPPlugin;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.localdata.realm.LocalStorageDataObj;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;

import java.util.List;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 本地存储插件(添加Local_前缀)
 */
public class CMPStoragePlugin implements CMPPlugin {

    /**
     * The session-scope store; it is static and in memory, so all instances share it and it is
     * lost when the process ends.
     */
    private static Map<String,String> mapLocal = new HashMap<>(0);
    /**
     * Generated once when the class loads; getIdentifier falls back to it, so entries saved
     * without readable server or user info share this one random prefix.
     */
    private static String sessionID = UUID.randomUUID().toString();
    private static final String C_sSave_Key_Local = "Local_";//本地存储标识符(defaultSave)
    private static final String C_sSave_Key_Session = "Session_";//会话存储标识符(userSave)

    private static final String C_sMethod_SetItem = "setItem";
    private static final String C_sMethod_GetItem = "getItem";
    private static final String C_sMethod_RemoveItem = "removeItem";
    private static final String C_sMethod_Clear = "clear";
    private static final String C_sMethod_Size = "size";
    private static final String C_sMethod_GetAll = "getAll";

    @Override
    public String execute(String action, JSONArray args) {
        // Stays null for an unrecognised action.
        String result = null;
        // Each branch rejects an empty args array with the same code 11 error before it reads the
        // first argument.
        if(C_sMethod_SetItem.equals(action)) {
            //设置存储键值
            if(args.length() < 1) {
                result = CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空").toString();
            }else {
                // optJSONObject returns null for an argument that is not an object; the helper's
                // catch then turns the resulting NullPointerException into a parameter error
                // string.
                JSONObject jsonObject = args.optJSONObject(0);
                result = setItem(jsonObject);
            }
        }else if(C_sMethod_GetItem.equals(action)) {
            //获取存储键值
            if(args.length() < 1) {
                result = CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空").toString();
            }else {
                JSONObject jsonObject = args.optJSONObject(0);
                result = getItem(jsonObject);
            }
        }else if(C_sMethod_RemoveItem.equals(action)) {
            //移除存储键值
            if(args.length() < 1) {
                result = CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空").toString();
            }else {
                JSONObject jsonObject = args.optJSONObject(0);
                result = removeItem(jsonObject);
            }
        }else if(C_sMethod_Clear.equals(action)) {
            //清空存储
            if(args.length() < 1) {
                result = CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空").toString();
            }else {
                JSONObject jsonObject = args.optJSONObject(0);
                result = clear(jsonObject);
            }
        }else if(C_sMethod_Size.equals(action)) {
            //获取存储数量
            if(args.length() < 1) {
                result = CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空").toString();
            }else {
                JSONObject jsonObject = args.optJSONObject(0);
                result = size(jsonObject);
            }
        }else if(C_sMethod_GetAll.equals(action)) {
            //获取全部数据
            if(args.length() < 1) {
                result = CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空").toString();
            }else {
                JSONObject jsonObject = args.optJSONObject(0);
                result = getAll(jsonObject);
            }
        }
        return result;
    }

    private String setItem(JSONObject jsonObject) {
        String result;
        try {
            String sIdentifier = jsonObject.getString("key");
            String sData = jsonObject.getString("data");
            //scope为true则为userSave--session
            boolean isSession = false;
            // org.json getBoolean accepts true or false, or the strings "true" and "false"; any
            // other value throws and yields a parameter error.
            if(jsonObject.has("scope")) {
                isSession = jsonObject.getBoolean("scope");
            }
            if(isSession) {
                String identifier = getIdentifier();
                // Example: server "s1", user "u1" and key "a" are stored in the map under
                // "s1_u1_a".
                sIdentifier = identifier + "_" +sIdentifier;
                mapLocal.put(sIdentifier,sData);
            }else {
                // Local entries get the "Local_" prefix, so the key "theme" is saved as
                // "Local_theme".
                LocalDataUtile.setItem(C_sSave_Key_Local+sIdentifier,sData);
            }
            result = "true";
        } catch (Exception e) {
            result = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",e.toString().toString()).toString();
        }
        return result;
    }

    private String getItem(JSONObject jsonObject) {
        String result;
        try {
            String sIdentifier = jsonObject.getString("key");
            //scope为true则为userSave--session
            boolean isSession = false;
            if(jsonObject.has("scope")) {
                isSession = jsonObject.getBoolean("scope");
            }
            if(isSession) {
                String identifier = getIdentifier();
                sIdentifier = identifier + "_" +sIdentifier;
                if(mapLocal.containsKey(sIdentifier)) {
                    result = mapLocal.get(sIdentifier);
                }else {
                    // A missing session key returns null, the same result as an unknown action.
                    result = null;
                }
            }else {
                result = LocalDataUtile.getItem(C_sSave_Key_Local+sIdentifier);
            }
        } catch (Exception e) {
            result = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",e.toString()).toString();
        }
        return result;
    }

    private String removeItem(JSONObject jsonObject) {
        String result;
        try {
            String sIdentifier = jsonObject.getString("key");
            //scope为true则为userSave--session
            boolean isSession = false;
            if(jsonObject.has("scope")) {
                isSession = jsonObject.getBoolean("scope");
            }
            if(isSession) {
                String identifier = getIdentifier();
                sIdentifier = identifier + "_" +sIdentifier;
                mapLocal.remove(sIdentifier);
            }else {
                LocalDataUtile.removeItem(C_sSave_Key_Local+sIdentifier);
            }
            result = "true";
        } catch (Exception e) {
            result = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",e.toString()).toString();
        }
        return result;
    }

    private String clear(JSONObject jsonObject) {
        String result;
        try {
            //scope为true则为userSave--session
            boolean isSession = false;
            if(jsonObject.has("scope")) {
                isSession = jsonObject.getBoolean("scope");
            }
            if(isSession) {
                // Clears the whole map, including entries saved under other identifiers, not only
                // the current user's.
                mapLocal.clear();
            }else {
                LocalDataUtile.clear();
            }
            result = "true";
        } catch (Exception e) {
            result = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",e.toString()).toString();
        }
        return result;
    }

    private String size(JSONObject jsonObject) {
        String result;
        boolean isSession = false;
        try {
            if(jsonObject.has("scope")) {
                isSession = jsonObject.getBoolean("scope");
            }
            if(isSession) {
                // Counts every map entry regardless of identifier, so the count can differ from
                // the number of entries getAll returns for the current user.
                int size = mapLocal.size();
                result = size + "";
            }else {
                result = LocalDataUtile.getSize() + "";
            }
        } catch (Exception e) {
            result = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",e.toString()).toString();
        }
        return result;
    }

    private String getAll(JSONObject jsonObject) {
        String result;
        // Both branches build a JSON array of one-key objects, each {key:value}, closed by a fixed
        // {"end":"end"} element so that the trailing comma is always followed by an element.
        StringBuilder temp = new StringBuilder();
        try {
            boolean isSession = false;
            if(jsonObject.has("scope")) {
                isSession = jsonObject.getBoolean("scope");
            }
            if(isSession) {
                if(!mapLocal.isEmpty()) {
                    // Returns only the current user's entries, with the prefix stripped from keys.
                    String identifier = getIdentifier() + "_";
                    temp.append("[");
                    for (Map.Entry entry : mapLocal.entrySet()) {
                        String key = entry.getKey().toString();
                        if(!key.startsWith(identifier)) {
                            continue;
                        }
                        String val = entry.getValue().toString();
                        // Example: with identifier "s1_u1_", a map holding {"s1_u1_a":"x"} gives
                        // [{"a":"x"},{"end":"end"}].
                        key = key.substring(identifier.length());
                        // Values that are not valid JSON objects or arrays are quoted as JSON strings.
                        // An empty value becomes {}. Other values are inserted as raw JSON.
                        if(val == null || "".equals(val)){
                            val = "{}";
                        }else {
                            val = toJsonValue(val);
                        }
                        temp.append("{").append(JSONObject.quote(key)).append(":").append(val).append("},");
                    }
                    temp.append("{\"end\":\"end\"}]");
                    result = temp.toString();
                }else {
                    // An empty map gives [] with no end marker, while a map holding only other
                    // users' entries gives [{"end":"end"}].
                    result = "[]";
                }
            }else {
                List<LocalStorageDataObj> allResult = LocalDataUtile.getAll();
                if(allResult == null) {
                    result = "[]";
                }else {
                    temp.append("[");
                    for (LocalStorageDataObj item : allResult) {
                        String key = item.getKey();
                        String value = item.getValue();
                        // replace removes every occurrence of "Local_", not just the leading one,
                        // so "Local_a_Local_b" becomes "a_b".
                        key = key.replace(C_sSave_Key_Local,"");
                        if(value == null || "".equals(value)){
                            value = "{}";
                        }else {
                            value = toJsonValue(value);
                        }
                        temp.append("{").append(JSONObject.quote(key)).append(":").append(value).append("},");
                    }
                    temp.append("{\"end\":\"end\"}]");
                    result = temp.toString();
                }
            }
        } catch (Exception e) {
            result = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",e.toString()).toString();
        }
        return result;
    }

    /**
     * Lets getAll embed stored JSON as structure. A value is parsed only if it contains [ or {,
     * and it is kept as JSON only if the whole text is one object or array, which nextClean()
     * returning 0 at the end of input confirms. Examples: "[1,2]" stays [1,2], while "{\"a\":1} x"
     * and "plain" come back as quoted JSON strings.
     */
    private static String toJsonValue(String val) {
        if(val.indexOf("[") != -1 || val.indexOf("{") != -1) {
            try {
                JSONTokener t = new JSONTokener(val);
                Object json = t.nextValue();
                if((json instanceof JSONObject || json instanceof JSONArray) && t.nextClean() == 0) {
                    return json.toString();
                }
            } catch (Exception e) {
                // not JSON, quote below
            }
        }
        return JSONObject.quote(val);
    }

    /**
     * 创建标识符
     */
    private String getIdentifier() {
        // This default is used when the lookup below throws, for example when user info is null.
        String identifier = sessionID;
        try {
            String serverID = ServerInfoManager.getServerInfo().getServerID();
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            String userID = userInfo.getUserID();
            // Example: server ID "s1" and user ID "u1" give "s1_u1".
            identifier = serverID + "_" + userID;
        }catch (Exception e) {
            //获取失败时使用会话ID
        }
        return identifier;
    }
}
