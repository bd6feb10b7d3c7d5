/*
 * Builds a TabSetting for a tab bar from a JSON config stored under the install path of the app
 * registered with id "52". Items whose appID appears in the pipe-separated part string are left
 * out. Colors and font settings come from the tabBarAttribute object. Each remaining entry of
 * itemAttributes becomes a BarInfo whose icon fields hold characters decoded from hex code points
 * and whose URL is looked up in MAppManager by its appID. Null is returned when that app is not
 * registered or a JSONException is raised.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.plugins.apps.entity.BarInfo;
import com.rentedex.cmp.plugins.apps.entity.TabSetting;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.List;

import org.jalnedex.engine.MAppManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NavBarUtile {

    public static TabSetting getTabBarSetting(String part){
        String  tffPath, m3TabConfigPath;
        JSONTokener jsonParser;
        JSONObject mTabBarConfig, tabBarAttribute;
        JSONArray itemAttributes;
        StringBuilder sTabBarConfig;
        try {
            TabSetting mTSetting = new TabSetting();
            List idList = new ArrayList();
            if (part != null && !part.equals("")) {
                // The pipe is escaped because split takes a regex, so "a|b" gives ["a","b"]. A
                // null or empty part leaves the exclusion list empty.
                String[] exceptIDs = part.split("\\|");
                for (int i = 0; i < exceptIDs.length; i++) {
                    idList.add(exceptIDs[i]);
                }
            }
            AppBean appInfo = MAppManager.getAppInfo("52");
            if (appInfo != null) {
                String configDirectory = appInfo.getAppPath();
                // Drops the first seven characters of the app path before the tabConfig file names
                // are appended.
                configDirectory = configDirectory.substring(7, configDirectory.length());
                tffPath = configDirectory + "/tabConfig/m3TabFont.ttf";
                m3TabConfigPath = configDirectory + "/tabConfig/m3TabConfig.json";
                sTabBarConfig = FileUtils.readFile(m3TabConfigPath, "utf-8");
                jsonParser = new JSONTokener(sTabBarConfig.toString());
                mTabBarConfig = (JSONObject) jsonParser.nextValue();
                tabBarAttribute = mTabBarConfig.getJSONObject("tabBarAttribute");
                // optString yields "" for a missing key, so a missing color becomes just "#".
                mTSetting.setIconNormalColor("#" + tabBarAttribute.optString("iconNormalColor"));
                mTSetting.setIconSelectedColor("#" + tabBarAttribute.optString("iconSelectedColor"));
                mTSetting.setTitleColor("#" + tabBarAttribute.optString("titleColor"));
                mTSetting.setTitleSelectedColor("#" + tabBarAttribute.optString("titleSelectedColor"));
                mTSetting.setTitleFontName(tabBarAttribute.optString("titleFontName"));
                mTSetting.setTitleFontSize(tabBarAttribute.optString("titleFontSize"));
                mTSetting.setClassType(tabBarAttribute.optString("classType"));
                mTSetting.setTtfPath(tffPath);
                itemAttributes = mTabBarConfig.getJSONArray("itemAttributes");

                for (int i = 0; i < itemAttributes.length(); i++) {
                    // Entries listed in part are skipped entirely; the rest keep their order from
                    // the file.
                    if (idList.contains(itemAttributes.getJSONObject(i).optString("appID"))) continue;
                    BarInfo bi = new BarInfo();
                    bi.setAppId(itemAttributes.getJSONObject(i).optString("appID"));
                    bi.setChHansTitle(itemAttributes.getJSONObject(i).optString("chHansTitle"));
                    bi.setChTitle(itemAttributes.getJSONObject(i).optString("chTitle"));
                    bi.setEnTitle(itemAttributes.getJSONObject(i).optString("enTitle"));
                    bi.setVersion(itemAttributes.getJSONObject(i).optString("version"));
                    bi.setClassType(itemAttributes.getJSONObject(i).optString("classType"));
                    String normalImage = itemAttributes.getJSONObject(i).optString("normalImage");
                    // Reads the hex text as a code point and builds its string. For example,
                    // "4e00" gives code point 19968 and a one-char string, while code points above
                    // 0xFFFF become a two-char surrogate pair.
                    String normalImage1 = new String(Character.toChars(Integer.parseInt(normalImage, 16)));
                    bi.setNormalImage(normalImage1);
                    String selectedImage = itemAttributes.getJSONObject(i).optString("selectedImage");
                    String selectedImage1 = new String(Character.toChars(Integer.parseInt(selectedImage, 16)));
                    bi.setSelectedImage(selectedImage1);
                    bi.setUrl(MAppManager.getAppUrl(bi.getAppId()));
                    mTSetting.getBarButtons().add(bi);
                }
                return mTSetting;
            }
        } catch (JSONException e) {
            CMPLog.e("加载本地导航条配置文件出错!");
            e.printStackTrace();
        }
        // Reached when the app is not registered or a JSONException was caught.
        return null;
    }
}
