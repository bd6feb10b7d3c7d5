/*
 * Starts and stops OnlineTimerService, keeping the URL and interval in shared preferences so that
 * a plain start can reuse what a plugin start stored. A plugin start writes its values first, any
 * other start reads them back, and stop clears them. After a stop, a plain start therefore finds
 * no URL and does nothing.
 */
package com.rentedex.cmp.ui.service.utiles;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.ui.service.OnlineTimerService;
import com.rentedex.cmp.utiles.SharedPreferencesUtils;

public class OnlineTimerUtile {

    /**
     * 开启在线时长服务，url和时间间隔是从文件中读取的，这里只是一个便捷入口
     */
    public static void startOnLineTimerService(Activity ctx) {
        startOnLineTimerService(ctx, null, 0, false);
    }

    public static void startOnLineTimerService(Activity ctx, String url, long spaceTime, boolean fromPlugin) {
        SharedPreferencesUtils spUtils = new SharedPreferencesUtils(ctx);
        // Only plugin starts persist their arguments; other starts discard the passed url and
        // spaceTime and use the stored pair instead.
        if (fromPlugin) {
            spUtils.putStringValue(OnlineTimerService.URL_KEY, url);
            spUtils.putLongValue(OnlineTimerService.TIMEOUT_KEY, spaceTime);
        } else {
            url = spUtils.getStringValue(OnlineTimerService.URL_KEY, null);
            spaceTime = spUtils.getLongValue(OnlineTimerService.TIMEOUT_KEY, 0);
        }
        if (url == null || "".equals(url)) return;
        // Intervals under 10,000 ms are refused, which also covers the 0 written by stop.
        if (spaceTime < 10 * 1000) return;
        Intent it = new Intent(ctx, OnlineTimerService.class);
        it.putExtra(OnlineTimerService.URL_KEY, url);
        it.putExtra(OnlineTimerService.TIMEOUT_KEY, Long.valueOf(spaceTime));
        //标记该启动Service是否来自插件
        it.putExtra(OnlineTimerService.FROMPLUGIN_KEY, fromPlugin);
        ctx.startService(it);
    }

    public static void stopOnLineTimerService(Activity ctx) {
        SharedPreferencesUtils spUtils = new SharedPreferencesUtils(ctx);
        spUtils.putStringValue(OnlineTimerService.URL_KEY, null);
        spUtils.putLongValue(OnlineTimerService.TIMEOUT_KEY, 0);
        Intent it = new Intent(ctx, OnlineTimerService.class);
        ctx.stopService(it);
    }
}
