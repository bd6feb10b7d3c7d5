/*
 * Holds the push notification settings: user and server identifiers, whether content, sound and
 * vibration are used, platforms, a receive time window and blocked message types. They are
 * persisted as one Gson JSON string in the private SharedPreferences file named by
 * C_sPushConfig_ShareDBkey, under the entry named by saveKey. serializationToSharee writes the
 * whole object, and loadConfigToSharee reads it back into the same instance, so both must use the
 * same saveKey for a round trip to find its data. clear resets the settings in memory only, and
 * storage changes only after another serializationToSharee.
 */
package com.rentedex.cmp.plugins.push.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONException;

public class PushConfigParm {
    /**
     * Platform name constants that the receivers pass as the platform argument to
     * PushUtile.setPushToken; for example, the Huawei receiver passes "huawei".
     */
    public static final String C_spushPlatformType_Baidu = "baidu";
    public static final String C_spushPlatformType_Huawei = "huawei";
    public static final String C_spushPlatformType_Xiaomi = "xiaomi";

    /**
     * Name of the SharedPreferences file that both the save and load methods open; saveKey selects
     * the entry inside it, so several configurations can live in one file under different keys.
     */
    public static final String C_sPushConfig_ShareDBkey = "pushConfig";

    /**
     * 本地保存配置所用的键
     */
    private String saveKey = "deg";

    /**
     * 用户唯一标识
     */
    private String userId = "default";
    /**
     * 本地服务器唯一标识
     */
    private String serverIdentifier = "default";

    /**
     * 推送显示内容
     * true:推送显示推送内容
     * false:推送内容不显示消息内容
     */
    private boolean showContent = true;

    /**
     * 推送响铃
     * true:推送时响铃
     * false:推送时不响铃
     */
    private boolean soundRemind = true;

    /**
     * 推送震动
     * true:推送时震动
     * false:推送时不震动
     */
    private boolean vibrationRemind = true;

    /**
     * 推送平台
     */
    private String[] platforms;

    /**
     * 开启/关闭指定时间通知
     */
    private boolean useReceive = true;

    /**
     * 指定接收开始时间
     */
    private String startReceiveTime;

    /**
     * 指定接收结束时间
     */
    private String endReceiveTime;
    /**
     * 指定不接收的消息类型
     */
    private String[] notAllowReceiveType;

    public String getSaveKey() {
        return saveKey;
    }

    public void setSaveKey(String saveKey) {
        this.saveKey = saveKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerIdentifier() {
        return serverIdentifier;
    }

    public void setServerIdentifier(String serverIdentifier) {
        this.serverIdentifier = serverIdentifier;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    public boolean isSoundRemind() {
        return soundRemind;
    }

    public void setSoundRemind(boolean soundRemind) {
        this.soundRemind = soundRemind;
    }

    public boolean isVibrationRemind() {
        return vibrationRemind;
    }

    public void setVibrationRemind(boolean vibrationRemind) {
        this.vibrationRemind = vibrationRemind;
    }

    public String[] getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String[] platforms) {
        this.platforms = platforms;
    }

    public boolean isUseReceive() {
        return useReceive;
    }

    public void setUseReceive(boolean useReceive) {
        this.useReceive = useReceive;
    }

    public String getStartReceiveTime() {
        return startReceiveTime;
    }

    public void setStartReceiveTime(String startReceiveTime) {
        this.startReceiveTime = startReceiveTime;
    }

    public String getEndReceiveTime() {
        return endReceiveTime;
    }

    public void setEndReceiveTime(String endReceiveTime) {
        this.endReceiveTime = endReceiveTime;
    }

    public String[] getNotAllowReceiveType() {
        return notAllowReceiveType;
    }

    public void setNotAllowReceiveType(String[] notAllowReceiveType) {
        this.notAllowReceiveType = notAllowReceiveType;
    }

    /**
     * Serializes every non-transient field to JSON, saveKey included, and overwrites the entry
     * stored under saveKey.
     */
    public void serializationToSharee(Context context) throws JSONException {
        Gson jsonObjectt = new Gson();
        String sJson = jsonObjectt.toJson(this);
        SharedPreferences sharedPreferences = context.getSharedPreferences(C_sPushConfig_ShareDBkey, Context.MODE_PRIVATE);
        // commit() writes synchronously before returning, unlike apply(), so the data is on disk
        // when this method ends.
        sharedPreferences.edit().putString(saveKey, sJson).commit();
    }

    /**
     * Reads the entry under saveKey and copies the stored settings field by field onto this
     * instance; saveKey itself is not copied, so the key used for the lookup stays in place.
     */
    public void loadConfigToSharee(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(C_sPushConfig_ShareDBkey, Context.MODE_PRIVATE);
        String sConfig = sharedPreferences.getString(saveKey, null);
        // A missing entry (null) or one made only of whitespace leaves every field unchanged, so
        // defaults or earlier values survive.
        if (sConfig != null && !"".equals(sConfig.trim())) {
            Gson g = new Gson();
            // Gson builds a separate instance here; malformed stored text makes fromJson throw an
            // unchecked JsonSyntaxException out of this method, since nothing catches it.
            PushConfigParm tp = g.fromJson(sConfig, PushConfigParm.class);
            // Arrays are assigned by reference from the parsed copy, which is then discarded, so
            // this instance ends up holding them.
            this.setEndReceiveTime(tp.getEndReceiveTime());
            this.setNotAllowReceiveType(tp.getNotAllowReceiveType());
            this.setPlatforms(tp.getPlatforms());
            this.setServerIdentifier(tp.getServerIdentifier());
            this.setShowContent(tp.isShowContent());
            this.setSoundRemind(tp.isSoundRemind());
            this.setStartReceiveTime(tp.getStartReceiveTime());
            this.setUseReceive(tp.isUseReceive());
            this.setUserId(tp.getUserId());
            this.setVibrationRemind(tp.isVibrationRemind());
        }
    }

    /**
     * 恢复默认配置（保存键不变）
     */
    public void clear(){
        /**
         * 用户唯一标识
         */
        userId = "default";
        /**
         * 本地服务器唯一标识
         */
        serverIdentifier = "default";

        /**
         * 推送显示内容
         * true:推送显示推送内容
         * false:推送内容不显示消息内容
         */
        showContent = true;

        /**
         * 推送响铃
         * true:推送时响铃
         * false:推送时不响铃
         */
        soundRemind = true;

        /**
         * 推送震动
         * true:推送时震动
         * false:推送时不震动
         */
        vibrationRemind = true;

        /**
         * 推送平台
         */
        platforms = null;

        /**
         * 开启/关闭指定时间通知
         */
        useReceive = true;

        /**
         * 指定接收开始时间
         */
        startReceiveTime = null;

        /**
         * 指定接收结束时间
         */
        endReceiveTime = null;
        /**
         * 指定不接收的消息类型
         */
        notAllowReceiveType = null;
    }
}
