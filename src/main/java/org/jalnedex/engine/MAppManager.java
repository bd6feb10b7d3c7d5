/*
 * Reads and writes the locally stored app module records (AppInfo in the default Realm) and
 * answers lookups by name, domain, version, app id and server ID. Each record carries a serverID
 * that is either the literal "def" or the ID of the server returned by ServerInfoManager. Most
 * queries use the current server's ID and fall back to "def" when there is no server info.
 * Version-based lookups read a static AppBean list that is filled lazily from the database, so
 * after saveAppInfo, deleteAppInfo or cleanAllAppMergeInfo that list keeps its old contents until
 * resetStaticApps runs. Methods that open a Realm close it on their normal paths, except
 * getAppsList, getAppInfo(name, version, domain) and getAppPath(appId, version), which return live
 * results or objects from an instance they leave open.
 */
package org.jalnedex.engine;

import android.content.Context;

import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.uc.utils.CMPLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * deleteAppInfo 删除
 * saveAppInfo 保存app下载信息
 * <p>
 * getAppInfo 获取应用信息
 * getAppPath 获取路径信息
 */
public class MAppManager {
    /**
     * Cache shared by getAppVersionPath, getLatestVersion, getLatestVersionBenn and
     * getAppVersionBean; it holds the "def" records plus those of the server that was current when
     * it was loaded.
     */
    private static List<AppBean> apps = new ArrayList<AppBean>();

    /**
     * Loads the cache only when it is empty. An empty database therefore makes every call query
     * again, while a non-empty cache is returned as is, even after the current server changes.
     */
    public static List<AppBean> getStaticApps() {
        if (apps.size() < 1) {
            apps = getCurrentServierAllAppInfoBean();
        }
        return apps;
    }

    /**
     * Rebuilds the cache from the database; call it after records change so the version lookups
     * see the new state.
     */
    public static void resetStaticApps() {
        apps.clear();
        apps = getCurrentServierAllAppInfoBean();
    }

    /**
     * Logs every stored module whatever its server ID, numbering entries from 1, and returns the
     * same text that was logged.
     */
    public static StringBuffer printAllApp() {
        List<AppInfo> listAPPINfo = getAppsList();
        StringBuffer sb = new StringBuffer("所有应用模块: \n");
        int index = 1;
        for (AppInfo appInfo : listAPPINfo) {
            String tName = appInfo.getName();
            String domain = appInfo.getDomain();
            String tPath = appInfo.getPath();
            String tVersion = appInfo.getVersion();
            String tServerID = appInfo.getServerID();
            sb.append("\n序列:" + index + "\n服务器标示:" + tServerID + "\n团队："
                    + domain + "\n名称：" + tName + "\n版本：" + tVersion + "\n路径: " + tPath + "\n=================================");
            index++;
        }
        LogUtils.i(sb.toString());
        return sb;
    }

    /**
     * Returns all AppInfo records; the Realm instance opened here is not closed, so the results
     * stay readable by the caller.
     */
    public static List<AppInfo> getAppsList() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AppInfo> result = realm.where(AppInfo.class).findAll();
        return result;
    }

    /**
     * Collects beans only for the current server's ID, so "def" records are left out unless that
     * ID is itself "def". With no server info the list is empty and nothing is logged.
     */
    public static List<AppBean> getCurrentServierAllAppInfoBeanExDef() {
        List<AppBean> appList = new ArrayList<AppBean>();
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null) {
            String serverID = serverInfo.getServerID();

            Realm realm = Realm.getDefaultInstance();
            RealmResults<AppInfo> appInfos = realm.where(AppInfo.class).equalTo("serverID", serverID).findAll();

            StringBuffer sb = new StringBuffer("成功加载的模块: \n");
            int index = 1;
            if (appInfos != null) {
                for (AppInfo appInfo : appInfos) {
                    String tName = appInfo.getName();
                    String tAppId = appInfo.getAppId();
                    String domain = appInfo.getDomain();
                    String tPath = appInfo.getPath();
                    String tVersion = appInfo.getVersion();
                    String tServerID = appInfo.getServerID();
                    String tAppZipMd5 = appInfo.getAppZipMd5();

                    AppBean appBean = appInfo.getAppBean();
                    appList.add(appBean);
                    sb.append("\n序列:" + index + "\n服务器标示:" + tServerID + "\n团队："
                            + domain + "\n名称：" + tName + "\n版本：" + tVersion + "\n路径: " + tPath + "\n=================================");
                    index++;
                }
            }
            // Closed only after the loop has read every record and taken its bean.
            realm.close();

            LogUtils.i(sb.toString());
        }
        return appList;
    }

    /**
     * Fills the cache: returns the "def" records together with the current server's records, or
     * only the "def" records when there is no server info.
     */
    public static List<AppBean> getCurrentServierAllAppInfoBean() {
        List<AppBean> appList = new ArrayList<AppBean>();
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String[] serverIDs = null;
        if (serverInfo != null) {
            String serverID = serverInfo.getServerID();
            // Both IDs go into one in() query, so a module stored under both yields two beans, one
            // per serverID.
            serverIDs = new String[]{"def", serverID};
        } else {
            serverIDs = new String[]{"def"};
        }

        Realm realm = Realm.getDefaultInstance();
        RealmResults<AppInfo> appInfos = realm.where(AppInfo.class).in("serverID", serverIDs).findAll();
        StringBuffer sb = new StringBuffer("成功加载的模块: \n");
        int index = 1;
        if (appInfos != null) {
            for (AppInfo appInfo : appInfos) {
                String tName = appInfo.getName();
                String tAppId = appInfo.getAppId();
                String domain = appInfo.getDomain();
                String tPath = appInfo.getPath();
                String tVersion = appInfo.getVersion();
                String tServerID = appInfo.getServerID();
                String tAppZipMd5 = appInfo.getAppZipMd5();

                AppBean appBean = appInfo.getAppBean();
                appList.add(appBean);
                sb.append("\n序列:" + index + "\n服务器标示:" + tServerID + "\n团队："
                        + domain + "\n名称：" + tName + "\n版本：" + tVersion + "\n路径: " + tPath + "\n=================================");
                index++;
            }
        }

        realm.close();
        // Logs the loaded modules in the same numbered format as printAllApp.
        LogUtils.i(sb.toString());
        return appList;
    }

    /**
     * 获取需要merge的app
     */
    public static List<AppBean> getCurrentServierMergeAppInfo() {
        // Selects records of the current server whose extend1 field holds the string "true";
        // returns an empty list when there is no server info.
        List<AppBean> appList = new ArrayList<>();
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null) {
            String serverID = serverInfo.getServerID();

            Realm realm = Realm.getDefaultInstance();
            RealmResults<AppInfo> appInfos = realm.where(AppInfo.class)
                    .equalTo("serverID", serverID)
                    .equalTo("extend1", "true")
                    .findAll();

            StringBuffer sb = new StringBuffer("需要合并的模块: \n");
            int index = 1;
            if (appInfos != null) {
                for (AppInfo appInfo : appInfos) {
                    String tName = appInfo.getName();
                    String tAppId = appInfo.getAppId();
                    String domain = appInfo.getDomain();
                    String tPath = appInfo.getPath();
                    String tVersion = appInfo.getVersion();
                    String tServerID = appInfo.getServerID();
                    String tAppZipMd5 = appInfo.getAppZipMd5();

                    AppBean appBean = appInfo.getAppBean();
                    appList.add(appBean);
                    sb.append("\n序列:" + index + "\n服务器标示:" + tServerID + "\n团队："
                            + domain + "\n名称：" + tName + "\n版本：" + tVersion + "\n路径: " + tPath + "\n=================================");
                    index++;
                }
            }
            realm.close();

            LogUtils.i(sb.toString());
        }
        return appList;
    }

    /**
     * Exact match on name, version and domain within the current server ID, or within "def" when
     * there is no server info. The Realm opened here stays open, so the returned results are live.
     */
    public static RealmResults<AppInfo> getAppInfo(String name, String version, String domain) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String serverID = "def";
        if (serverInfo != null) {
            serverID = serverInfo.getServerID();
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AppInfo> result = realm.where(AppInfo.class)
                .equalTo("name", name)
                .equalTo("version", version)
                .equalTo("domain", domain)
                .equalTo("serverID", serverID).findAll();
        return result;
    }

    /**
     * Finds the "login" module of domain "m3", preferring a record for the current server over the
     * preset "def" one; returns null when neither exists.
     */
    public static AppBean getLoginAppInfo() {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String[] serverIDs = null;
        if (serverInfo != null) {
            String serverID = serverInfo.getServerID();
            serverIDs = new String[]{"def", serverID};
        } else {
            serverIDs = new String[]{"def"};
        }

        Realm realm = Realm.getDefaultInstance();
        RealmResults<AppInfo> result = realm.where(AppInfo.class)
                .equalTo("name", "login")
                .equalTo("domain", "m3")
                .in("serverID", serverIDs)
                .findAll();

        AppBean appBean = null;
        if (result != null && result.size() > 0) {
            AppInfo defazipAppInfo = null;
            AppInfo serverAppInfo = null;
            // If several non-"def" records match, the last one iterated wins, and the same holds
            // among "def" records.
            for (AppInfo appzipAppInfo : result) {
                if ("def".equals(appzipAppInfo.getServerID())) {
                    defazipAppInfo = appzipAppInfo;
                } else {
                    serverAppInfo = appzipAppInfo;
                }
            }
            AppInfo appInfo = null;
            if (serverAppInfo != null) {
                appInfo = serverAppInfo;
            } else if (defazipAppInfo != null) {
                appInfo = defazipAppInfo;
            } else {
                realm.close();
                return null;
            }
            String tName = appInfo.getName();
            String domain = appInfo.getDomain();
            String tPath = appInfo.getPath();
            String tVersion = appInfo.getVersion();
            String tServerID = appInfo.getServerID();
            // A new AppBean is filled from these five fields only; its merge path and any other
            // fields are left unset.
            appBean = new AppBean();
            appBean.setAppDomain(domain);
            appBean.setAppName(tName);
            appBean.setAppPath(tPath);
            appBean.setVersion(tVersion);
            appBean.setServerID(tServerID);
        }
        realm.close();

        return appBean;
    }

    /**
     * 检查是否为预制的
     */
    public static boolean checkIsUpdateInitZip(String zipName, Context context) {
        // Returns true only when context is non-null, the zip name is one of the three preset
        // packages, the matching "def" record exists and its presetVersion equals
        // CMPCheckUpdateManager.C_sCmpVersion.
        boolean isInit = false;
        if (context != null) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<AppInfo> result = null;
            // Each preset zip maps to a fixed name and domain: cmp.zip to cmp/cmp, commons.zip to
            // commons/m3 and login.zip to login/m3.
            if ("cmp.zip".equals(zipName)) {
                result = realm.where(AppInfo.class)
                        .equalTo("name", "cmp")
                        .equalTo("domain", "cmp")
                        .equalTo("serverID", "def")
                        .findAll();
            } else if ("commons.zip".equals(zipName)) {
                result = realm.where(AppInfo.class)
                        .equalTo("name", "commons")
                        .equalTo("domain", "m3")
                        .equalTo("serverID", "def")
                        .findAll();
            } else if ("login.zip".equals(zipName)) {
                result = realm.where(AppInfo.class)
                        .equalTo("name", "login")
                        .equalTo("domain", "m3")
                        .equalTo("serverID", "def")
                        .findAll();
            } else {
                // Any other zip name returns false without querying.
                realm.close();
                return isInit;
            }
            if (result != null && result.size() != 0) {
                // Only the first matching record's presetVersion is compared.
                AppInfo initAppInfo = result.get(0);
                String tpresetVersion = initAppInfo.getPresetVersion();
                if (tpresetVersion != null && CMPCheckUpdateManager.C_sCmpVersion.equals(tpresetVersion)) {
                    isInit = true;
                }
            }
            realm.close();
        }
        return isInit;
    }

    /**
     * Looks for an exact appId and version within the current server ID, or "def" without server
     * info. Failing that, it returns the first record with that appId whatever its version or
     * server, or null when none exists.
     */
    public static AppInfo getAppPath(String appId, String version) {
        Realm realm = Realm.getDefaultInstance();
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String serverID = "def";
        if (serverInfo != null) {
            serverID = serverInfo.getServerID();
        }
        AppInfo appInfo = realm.where(AppInfo.class)
                .equalTo("appId", appId)
                .equalTo("version", version)
                .equalTo("serverID", serverID)
                .findFirst();
        if (appInfo == null) {
            appInfo = realm.where(AppInfo.class)
                    .equalTo("appId", appId)
                    .findFirst();
        }
        return appInfo;
    }

    /**
     * Resolves a module's folder path for an exact name, domain, version and server ID, taking the
     * last matching record.
     */
    public static String getAppPath(String name, String domain, String version) {
        Realm realm = Realm.getDefaultInstance();
        String pathStr = null;
        try {

            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverID = "def";
            if (serverInfo != null) {
                serverID = serverInfo.getServerID();
            }
            // last() throws IndexOutOfBoundsException on an empty result; the catch below turns
            // that into a null return.
            AppInfo findFirst = realm.where(AppInfo.class)
                    .equalTo("name", name)
                    .equalTo("domain", domain)
                    .equalTo("version", version)
                    .equalTo("serverID", serverID)
                    .findAll()
                    .last();

            // extend2 is preferred when it holds non-blank text; it is the field
            // cleanAllAppMergeInfo sets to empty, after which the plain path is returned.
            pathStr = findFirst.getExtend2();
            if (pathStr == null || "".equals(pathStr.trim())) {
                pathStr = findFirst.getPath();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        realm.close();
        return pathStr;
    }

    /**
     * Returns the bean of the first record with this appId in the current server ID, or in "def"
     * without server info; returns null when nothing matches.
     */
    public static AppBean getAppInfo(String appId) {
        AppBean appBean = null;
        Realm realm = Realm.getDefaultInstance();
        try {

            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverID = "def";
            if (serverInfo != null) {
                serverID = serverInfo.getServerID();
            }
            // first() throws IndexOutOfBoundsException on an empty result, which is caught below,
            // so the method returns null.
            AppInfo find = realm.where(AppInfo.class)
                    .equalTo("appId", appId)
                    .equalTo("serverID", serverID)
                    .findAll()
                    .first();

            if (find == null) {
                CMPLog.e("未查找对应的模块：" + appId);
                return appBean;
            }
            return find.getAppBean();
        } catch (IndexOutOfBoundsException e) {
            CMPLog.e("查找对应应用信息出错");
            e.printStackTrace();
        } finally {
            if (realm != null && !(realm.isClosed())) {
                realm.close();
            }
        }
        return appBean;
    }

    /**
     * Builds a launch URL from the module's folder and the "phone" page named in its manifest's
     * entry object. Returns null if the app, its path or its manifest is missing.
     */
    public static String getAppUrl(String appId) {
        String url = null;
        AppBean appInfo = getAppInfo(appId);
        if (appInfo != null) {
            String appPath = appInfo.getAppPath();
            String mergePath = appInfo.getMergePath();
            // A non-blank merge path replaces the app path, both for reading the manifest and for
            // the URL.
            if (mergePath != null && !"".equals(mergePath.trim())) {
                appPath = mergePath;
            }
            if (appPath != null) {
                String filePath = appPath.substring(7, appPath.length());
                JSONObject manifest = null;
                try {
                    // Any exception while reading the manifest is printed and leaves manifest
                    // null, so the method returns null.
                    manifest = ManifestUtile.getManifest(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (manifest != null) {
                    JSONObject entry = manifest.optJSONObject("entry");
                    // A manifest with no "entry" object gives no url, like a missing manifest; a
                    // missing "phone" key yields an empty string, so the URL ends with "/".
                    if (entry == null) return url;
                    String pageUrl = entry.optString("phone");
                    // For example, appPath "/m/app" with phone "index.html" gives
                    // "/m/app/index.html".
                    url = appPath + "/" + pageUrl;
                }
            }
        }
        return url;
    }

    /**
     * Upserts by name, version, domain and serverID: any matching records are deleted and the
     * given record is copied in, all within one transaction.
     */
    public static void saveAppInfo(AppInfo appInfo) {
        // A null or empty serverID is set to "def" on the passed object itself before the lookup,
        // so the caller sees the change.
        if (appInfo.getServerID() == null || "".equals(appInfo.getServerID())) {
            appInfo.setServerID("def");
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<AppInfo> appInfos = realm.where(AppInfo.class)
                    .equalTo("name", appInfo.getName())
                    .equalTo("version", appInfo.getVersion())
                    .equalTo("domain", appInfo.getDomain())
                    .equalTo("serverID", appInfo.getServerID())
                    .findAll();

            realm.beginTransaction();
            // Both branches copy the record; the delete runs only when a match exists.
            if (appInfos.size() != 0) {
                appInfos.deleteAllFromRealm();
                realm.copyToRealm(appInfo);
            } else {
                realm.copyToRealm(appInfo);
            }
            realm.commitTransaction();
        } finally {
            // If anything throws before the commit, the open transaction is cancelled so no
            // partial delete remains.
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }

    }

    /**
     * Returns the merge path, or the app path when the merge path is blank, of the first cached
     * bean that matches name, domain and version ignoring case. Its serverID must equal the
     * current server ID, or "def" without server info. Returns null when no bean matches.
     */
    public static String getAppVersionPath(String appName, String appDomain, String appVersion) {
        //注意cmp的domain;
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        String path = null;
        List<AppBean> allApps = getStaticApps();
        for (AppBean appBean : allApps) {
            String tAppName = appBean.getAppName();
            String tAppDomain = appBean.getAppDomain();
            String tVersion = appBean.getVersion();
            // Recomputed for each bean although it does not change within the loop; while a server
            // is present, "def" beans never match here.
            String tServerID = "def";
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null) {
                tServerID = serverInfo.getServerID();
            }

            if (tAppName.equalsIgnoreCase(appName)
                    && tAppDomain.equalsIgnoreCase(appDomain)
                    && tVersion.equalsIgnoreCase(appVersion)
                    && tServerID.equalsIgnoreCase(appBean.getServerID())) {
                path = appBean.getMergePath();
                if (path == null || "".equals(path.trim())) {
                    path = appBean.getAppPath();
                }
                // Stops at the first match in cache order.
                break;
            }
        }
        return path;
    }

    /**
     * Compares dot-separated versions segment by segment as numbers, padding the shorter one with
     * "0", so "1.10" sorts after "1.9" and "1.0" equals "1". A segment that is not a valid long,
     * such as "2a", an empty segment or one too large, falls back to string comparison of the two
     * segments. So "1.2a" sorts after "1.2", because "2a" compares greater than "2".
     */
    private static final Comparator<String> VERSION_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                String sa = i < pa.length ? pa[i] : "0";
                String sb = i < pb.length ? pb[i] : "0";
                int c;
                try {
                    c = Long.valueOf(sa.trim()).compareTo(Long.valueOf(sb.trim()));
                } catch (NumberFormatException e) {
                    c = sa.compareTo(sb);
                }
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        }
    };

    /**
     * Returns the path of the highest cached version of a module, preferring a non-"def" bean over
     * a "def" one. A non-"def" bean gives its merge path when non-blank, otherwise its app path,
     * while a "def" bean gives only its app path. Returns null when no bean matches the name and
     * domain.
     */
    public static String getLatestVersion(String appName, String appDomain) {
        //注意cmp的domain;
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<String> versions = new ArrayList<String>();
        List<AppBean> listAppBean = new ArrayList<AppBean>();
        List<AppBean> allApps = getStaticApps();
        for (AppBean appBean : allApps) {
            String tAppName = appBean.getAppName();
            String tAppDomain = appBean.getAppDomain();
            if (tAppName.equalsIgnoreCase(appName)
                    && tAppDomain.equalsIgnoreCase(appDomain)) {
                versions.add(appBean.getVersion());
                listAppBean.add(appBean);
            }
        }
        // The sort is ascending, so the last element is the highest version. When versions compare
        // equal, such as "1.0" and "1", the stable sort keeps cache order and the later one is
        // picked. Only beans whose version equals it ignoring case are considered below.
        Collections.sort(versions, VERSION_COMPARATOR);
        if (versions.size() != 0) {
            String version = versions.get(versions.size() - 1);

            AppBean defazipAppInfo = null;
            AppBean serverAppInfo = null;
            for (AppBean appInfo : listAppBean) {
                if (version.equalsIgnoreCase(appInfo.getVersion())) {
                    if ("def".equals(appInfo.getServerID())) {
                        defazipAppInfo = appInfo;
                    } else {
                        serverAppInfo = appInfo;
                    }
                }
            }
            if (serverAppInfo != null) {
                String path = serverAppInfo.getMergePath();
                if (path == null || "".equals(path.trim())) {
                    path = serverAppInfo.getAppPath();
                }
                return path;
            } else if (defazipAppInfo != null) {
                return defazipAppInfo.getAppPath();
            }
        }
        return null;
    }

    /**
     * Makes the same selection as getLatestVersion but returns the chosen bean instead of a path.
     */
    public static AppBean getLatestVersionBenn(String appName, String appDomain) {
        //注意cmp的domain;
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<String> versions = new ArrayList<String>();
        List<AppBean> listAppBean = new ArrayList<AppBean>();
        List<AppBean> allApps = getStaticApps();
        for (AppBean appBean : allApps) {
            String tAppName = appBean.getAppName();
            String tAppDomain = appBean.getAppDomain();
            if (tAppName.equalsIgnoreCase(appName)
                    && tAppDomain.equalsIgnoreCase(appDomain)) {
                versions.add(appBean.getVersion());
                listAppBean.add(appBean);
            }
        }
        Collections.sort(versions, VERSION_COMPARATOR);
        if (versions.size() != 0) {
            String version = versions.get(versions.size() - 1);

            AppBean defazipAppInfo = null;
            AppBean serverAppInfo = null;
            for (AppBean appInfo : listAppBean) {
                if (version.equalsIgnoreCase(appInfo.getVersion())) {
                    if ("def".equals(appInfo.getServerID())) {
                        defazipAppInfo = appInfo;
                    } else {
                        serverAppInfo = appInfo;
                    }
                }
            }
            if (serverAppInfo != null) {
                return serverAppInfo;
            } else if (defazipAppInfo != null) {
                return defazipAppInfo;
            }
        }
        return null;
    }

    /**
     * Uses the same matching as getAppVersionPath but returns the bean itself; returns null when
     * no cached bean matches.
     */
    public static AppBean getAppVersionBean(String appName, String appDomain, String appVersion) {
        //注意cmp的domain;
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<AppBean> allApps = getStaticApps();
        for (AppBean appBean : allApps) {
            String tAppName = appBean.getAppName();
            String tAppDomain = appBean.getAppDomain();
            String tVersion = appBean.getVersion();
            String tServerID = "def";
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null) {
                tServerID = serverInfo.getServerID();
            }

            if (tAppName.equalsIgnoreCase(appName)
                    && tAppDomain.equalsIgnoreCase(appDomain)
                    && tVersion.equalsIgnoreCase(appVersion)
                    && tServerID.equalsIgnoreCase(appBean.getServerID())) {
                return appBean;
            }
        }
        return null;
    }

    /**
     * Deletes records matching name, version and domain in the current server ID. Without server
     * info it does nothing and returns false. Otherwise it returns deleteAllFromRealm's result,
     * which is false when nothing matched. The cached list is not updated.
     */
    public static boolean deleteAppInfo(String appname, String version, String domain) {
        boolean result = false;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null) {
            String serverID = serverInfo.getServerID();
            Realm realm = Realm.getDefaultInstance();
            RealmResults<AppInfo> appInfos = realm.where(AppInfo.class)
                    .equalTo("name", appname)
                    .equalTo("version", version)
                    .equalTo("domain", domain)
                    .equalTo("serverID", serverID)
                    .findAll();
            // If anything throws before the commit, the transaction is cancelled in the finally
            // block, and the Realm is closed either way.
            try {
                realm.beginTransaction();
                result = appInfos.deleteAllFromRealm();
                realm.commitTransaction();
            } finally {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }

        return result;
    }

    /**
     * Sets extend2 to an empty string on every record of the current server, so getAppPath(name,
     * domain, version) falls back to the plain paths. Returns true once done, or false without
     * server info.
     */
    public static boolean cleanAllAppMergeInfo() {
        List<AppInfo> apps = new ArrayList<>();
        boolean result = false;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null) {
            String serverID = serverInfo.getServerID();

            Realm realm = Realm.getDefaultInstance();
            try {
                RealmResults<AppInfo> appInfos = realm.where(AppInfo.class).equalTo("serverID", serverID).findAll();
                if (appInfos != null) {
                    realm.beginTransaction();
                    for (AppInfo appInfo : appInfos) {
                        appInfo.setExtend2("");
                    }
                    realm.commitTransaction();
                }
                result = true;
            } finally {
                if (realm != null) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
            }
        }
        return result;
    }


}
