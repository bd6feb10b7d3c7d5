/*
 * Merges HTML fragments from some app packages into pages of other packages. getMereInfo reads the
 * "automerge" array from each merge-enabled app's manifest and groups the entries by their src
 * URL. automereHtml takes that map, wipes earlier merge output and merge info, and copies each
 * target package into an "automerge" module directory named by app id. It then joins every listed
 * insert file, splices the result in front of the page's closing tags, writes the page into the
 * copy and saves the copy as the app's merge path. getAppBeanForUrl resolves a src URL to the
 * installed package it names.
 */
package com.rentedex.cmp.manager.updateapp;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.utils.CMPLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalnedex.engine.MAppManager;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomergeHtmlUtile {

    /**
     * 读取各应用包 manifest 中的 automerge 配置，按目标文件分组
     * @return
     */
    public static Map<String,List<AutomergeEntity>> getMereInfo(){
        List<AppBean> appList = MAppManager.getCurrentServierMergeAppInfo();
        Map<String,List<AutomergeEntity>> automergeEntityListMap = null;
        // With no apps this returns null rather than an empty map, and automereHtml then does
        // nothing.
        if (appList != null && appList.size()>=1){
            automergeEntityListMap = new HashMap<>();
            for (AppBean appItem : appList) {
                String appPath = appItem.getAppPath();
                appPath = appPath.substring("file://".length(),appPath.length());
                JSONObject manifestObj = null;
                try {
                    manifestObj = ManifestUtile.getManifest(appPath);
                } catch (Exception e) {
                    CMPLog.e("读取应用包配置信息出错" + e.toString());
                    e.printStackTrace();
                    // A manifest that cannot be read skips only that app; the other apps are still
                    // processed.
                    continue;
                }
                if (!manifestObj.has("automerge")){
                    continue;
                }
                try {
                    String manifestObjAutomerge = manifestObj.get("automerge").toString();
                    List<AutomergeEntity> automergeEntityList = GsonUtils.jsonStringToListPojo(manifestObjAutomerge
                            , new TypeToken<List<AutomergeEntity>>(){}.getType());
                    if (automergeEntityList != null){
                        for (AutomergeEntity automergeEntity : automergeEntityList) {
                            // Each entry is tagged with the app that declared it, so automereHtml
                            // can read its insert files from that app's package rather than from
                            // the target's.
                            automergeEntity.setAppID(appItem.getAppId());
                            // Entries from several apps that name the same src URL collect in one
                            // list, in the order the apps are listed.
                            String key = automergeEntity.getSrc();
                            if (automergeEntityListMap.containsKey(key)){
                                List<AutomergeEntity> automergeEntities = automergeEntityListMap.get(key);
                                if (automergeEntities == null){
                                    automergeEntities = new ArrayList<>();
                                }
                                automergeEntities.add(automergeEntity);
                                automergeEntityListMap.put(key, automergeEntities);
                            }else {
                                List<AutomergeEntity> automergeEntities = new ArrayList<>();
                                automergeEntities.add(automergeEntity);
                                automergeEntityListMap.put(key, automergeEntities);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return automergeEntityListMap;
    }


    public static void automereHtml(Map<String,List<AutomergeEntity>> automergeEntityList){
        if (automergeEntityList==null){
            return;
        }
        // Earlier merge info and the whole output directory are removed first, so every run
        // rebuilds the merged copies from scratch.
        MAppManager.cleanAllAppMergeInfo();
        File automergeGeneration = FilePathUtils.getMoudle(AppContext.getInstance(), "automerge");
        FileUtils.deleteFile(automergeGeneration.getPath());
        Set<String> keySet = automergeEntityList.keySet();
        for (String key : keySet) {
            AppBean appBean = getAppBeanForUrl(key);
            if (appBean == null){
                CMPLog.e("未找到目标文件对应的应用包:"+key);
                continue;
            }
            Uri fileUri = Uri.parse(key);
            String pathString = "";
            int count = 0;
            List<String> fileUriPathSegments = fileUri.getPathSegments();
            // 跳过第一段（版本号），其余拼成应用包内的相对路径
            for (String s : fileUriPathSegments) {
                if (count == 0){
                    count++;
                    continue;
                }
                pathString = pathString + "/" + s;
            }
            String appPath = appBean.getAppPath();
            appPath = appPath.substring("file://".length(),appPath.length());

            File appPathFile = new File(appPath);
            if (appPathFile==null || !appPathFile.exists()){
                CMPLog.e("目标文件夹不存在:"+key);
                continue;
            }

            File srcFile = new File(appPath, pathString);
            if (srcFile==null || !srcFile.exists()){
                CMPLog.e("目标文件不存在:"+key);
                continue;
            }
            // The package is copied once per app id in a run; a later src in the same app reuses
            // this copy, so pages merged into it earlier stay in place.
            File savePath = new File(automergeGeneration, appBean.getAppId());
            try {
                if (!savePath.exists()){
                    FilePathUtils.copyDirectory(appPathFile, savePath);
                    CMPLog.e("拷贝文件到合并目录");
                }
            } catch (IOException e) {
                CMPLog.e("拷贝文件到合并目录错误");
                e.printStackTrace();
                continue;
            }
            List<AutomergeEntity> list = automergeEntityList.get(key);
            if (list==null || list.size()<1){
                continue;
            }
            StringBuffer mergeFileStringBuff = new StringBuffer();
            for (AutomergeEntity automergeEntity : list) {
                List<String> insert = automergeEntity.getInsert();
                if (insert==null || insert.size()<1){
                    continue;
                }
                // Insert paths are relative to the declaring app's package, not to the target
                // package.
                AppBean insertAppBean = MAppManager.getAppInfo(automergeEntity.getAppID());
                for (String fileuristring : insert) {
                    String tempAppPath = insertAppBean.getAppPath();
                    tempAppPath = tempAppPath.substring("file://".length(),tempAppPath.length());
                    // Fragments are joined in list order and, within one entry, in insert order.
                    StringBuilder stringBuilder = FileUtils.readFile(tempAppPath + "/" + fileuristring, "UTF-8");
                    mergeFileStringBuff.append(stringBuilder);
                }
            }
            StringBuilder stringBuilder = FileUtils.readFile(srcFile.getAbsolutePath(), "UTF-8");

            LogUtils.e(stringBuilder.toString());
            // 定位文件末尾的 </body></html>（允许其后跟注释），在其前插入合并内容
            Pattern pattern = Pattern.compile("(</body>){0,1}\\s*</html>(\\w|\\s|[\\*\\-]|(!>)|(<!))*$");
            Matcher matcher = pattern.matcher(stringBuilder);
            // With no match the page is not written and no merge path is saved for this src.
            if (matcher.find()){
                int start = matcher.start();
                if (start >= 0){
                    stringBuilder = stringBuilder .insert(start, mergeFileStringBuff);
                    LogUtils.e(stringBuilder.toString());
                    // The merged page goes to the same relative path inside the copy, so the
                    // installed package itself is not changed.
                    FileUtils.writeFile(new File(savePath,pathString).getAbsolutePath(),stringBuilder.toString());
                    appBean.setMergePath("file:///" + savePath.getAbsolutePath());
                    MAppManager.saveAppInfo(appBean.getAppInfo());
                }
            }
        }
    }



    /**
     * 根据url获得应用信息
     * @param webUrl
     * @return
     */
    public static AppBean getAppBeanForUrl(String webUrl){
        AppBean appBean = null;
        if (webUrl == null || "".equals(webUrl)) {
            return null;
        }
        Uri uri = Uri.parse(webUrl);
        String authority = uri.getAuthority();
        String appId = "cmp";
        String appServer = "";
        // Authority "cmp" gives app id "cmp" with an empty server. An authority ending in ".cmp"
        // is split on dots, e.g. "abc.srv.cmp" gives app id "abc" and server "srv". Any other
        // authority returns null.
        if ("cmp".equals(authority)) {
            appId = authority;
        } else if (authority.endsWith(".cmp")) {
            appId = authority.split("\\.")[0];
            appServer = authority.split("\\.")[1];
        }else {
            return appBean;
        }

        List<String> paths = uri.getPathSegments();
        String version = "v";
        // With no path segments, version stays "v" and the latest version is used.
        if (paths != null && paths.size() >= 1) {
            version = paths.get(0);
        }

        // The leading character of the version segment is dropped, e.g. "v2.1" becomes "2.1"; a
        // bare "v" selects the latest version.
        if (!version.equals("v")) {
            version = version.substring(1, version.length());
        }
        if (version.equals("v")) {
            appBean = MAppManager.getLatestVersionBenn(appId, appServer);
        } else {
            appBean = MAppManager.getAppVersionBean(appId, appServer, version);
        }
        return appBean;
    }

}
