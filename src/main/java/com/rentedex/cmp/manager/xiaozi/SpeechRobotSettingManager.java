/*
 * Caches the SpeechRobotSettingEntity from SpeechRobotSettingUtile in a static field. The getter
 * loads it on first use and returns the cached object after that; the reset method reloads it.
 */
package com.rentedex.cmp.manager.xiaozi;

import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.plugins.xunfei.utile.SpeechRobotSettingUtile;

public class SpeechRobotSettingManager {
    private static SpeechRobotSettingEntity speechRobotSetting;

    public static SpeechRobotSettingEntity getSpeechRobotSetting() {
        // If the loader returns null, nothing is cached and every call loads again.
        if (speechRobotSetting != null) {
            return speechRobotSetting;
        } else {
            speechRobotSetting = SpeechRobotSettingUtile.getSpeechRobotSetting();
            return speechRobotSetting;
        }
    }

    public static void resetSpeechRobotSetting() {
        // Replaces the cached entity unconditionally, so later gets see the freshly loaded value.
        speechRobotSetting = SpeechRobotSettingUtile.getSpeechRobotSetting();
    }
}
