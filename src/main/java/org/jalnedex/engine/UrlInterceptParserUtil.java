/*
 * Decides which WebView URLs name a local app and rewrites them to a file path.
 * shouldRepalceLoadUrl runs the same four tests in the same order as ReplaceLoadUrl, so an
 * accepted URL never reaches the rewrite's final else. ReplaceLoadUrl resolves the app path
 * through MAppManager and replaces scheme, host and version segment with it.
 */
package org.jalnedex.engine;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;

public class UrlInterceptParserUtil {
	public static String ReplaceLoadUrl(String oldUrl) throws Exception {
		String version  = getVersion(oldUrl);
		String[] urls = oldUrl.split("\\/");
		String server = urls[2];
		String appName = "";
		String serviceName = "";
		if(oldUrl.contains("http://cmp") || oldUrl.contains("https://cmp")) {
			appName = server;
		}else if(oldUrl.contains("seeyonbase.v5.cmp")) {
			String baseUrl = getBaseUrl();
			if(baseUrl == null || "".equals(baseUrl)) {
				throw new Exception("获取baseUrl为空");
			}
			oldUrl = oldUrl.replace("http://seeyonbase.v5.cmp",baseUrl);
			return oldUrl;
		} else if(oldUrl.startsWith("http://") && server.endsWith(".cmp")) {
			// A host such as "shop.order.x.cmp" gives app "shop" and service "order". A host with
			// fewer than three dot-separated labels makes the index throw.
			appName = server.split("\\.")[0];
			serviceName = server.split("\\.")[1];
			String projectName = server.split("\\.")[2];
		} else if(oldUrl.startsWith("https://") && server.endsWith(".cmp")) {
			appName = server.split("\\.")[0];
			serviceName = server.split("\\.")[1];
			String projectName = server.split("\\.")[2];
		}else {
			return oldUrl;
		}

		String appPath = null;
		// A version of "v" asks for the latest; an unknown version also falls back to the latest
		// before the method throws.
		if(version.equals("v")) {
			appPath = MAppManager.getLatestVersion(appName, serviceName);
		}else {
			appPath = MAppManager.getAppVersionPath(appName, serviceName, version);
		}
		if(appPath == null) {
			appPath = MAppManager.getLatestVersion(appName, serviceName);
		}
		if(appPath == null) {
			throw new Exception("未正确加载资源文件"+serviceName+"_"+appName);
		}
		String newUrl = null;
		if(urls.length > 4) {
			int serverIndex = urls[0].length() + urls[1].length() + urls[2].length() + urls[3].length() + 4;
			String host = oldUrl.substring(0, serverIndex-1);
			newUrl = appPath + oldUrl.substring(host.length());
		}else {
			// With nothing after the version segment, the whole URL becomes appPath.
			newUrl = oldUrl.replace(oldUrl, appPath);
		}
		if(newUrl.contains("__CMPSHELL_PLATFORM__")){
			newUrl = newUrl.replace("__CMPSHELL_PLATFORM__","android");
		}
		return newUrl;
	}

	private static String getBaseUrl() {
		ServerInfo serverInfo = ServerInfoManager.getServerInfo();
		if(serverInfo == null) {
			// An empty string here is treated like null by ReplaceLoadUrl, which then throws.
			return "";
		}
		return serverInfo.getServerurlForRentedex();
	}

	public static String getVersion(String url) {
		String serviceUrl = "v";
		String version = "v";
		String[] urls = url.split("\\/");
		if(urls.length >= 4){
			serviceUrl = urls[3];
		}
		if(!serviceUrl.equals("v")) {
			// The first character of the fourth segment is dropped whatever it is, so "v1.0"
			// yields "1.0". With fewer than four segments the result stays "v".
			version = serviceUrl.substring(1, serviceUrl.length());
		}
		return version;
	}

	public static boolean shouldRepalceLoadUrl(String url) {
		boolean isNeedRepalce = false;
		if(url == null) {
			return false;
		}
		// The host, as ReplaceLoadUrl takes it: only a host ending in .cmp names an app.
		String[] urls = url.split("\\/");
		String server = urls.length > 2 ? urls[2] : "";
		if(url.contains("http://cmp") || url.contains("https://cmp")) {
			isNeedRepalce = true;
		}else if (url.contains("seeyonbase.v5.cmp")) {
			isNeedRepalce = true;
		}else if(url.startsWith("http://") && server.endsWith(".cmp")) {
			isNeedRepalce = true;
		}else if(url.startsWith("https://") && server.endsWith(".cmp")) {
			isNeedRepalce = true;
		}else {
			isNeedRepalce = false;
		}
		return isNeedRepalce;
	}
}
