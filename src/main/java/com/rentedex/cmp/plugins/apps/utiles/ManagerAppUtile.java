/*
 * Prepares the preset cmp, commons and login bundles shipped as app assets, and derives names for
 * them from MD5 digests. loginAppInit runs on a background task. It returns the login entry URL
 * straight away when the preset checks pass and the stored login manifest has an entry. Otherwise
 * it extracts each bundle through unZip, reads its manifest and saves an AppInfo record for it.
 * unZip caches the asset as a file, extracts it into a temporary cache folder and copies that
 * folder into the module folder. Results reach the caller only through a CMPTaskListener.
 */
package com.rentedex.cmp.plugins.apps.utiles;

import android.content.Context;
import android.net.Uri;

import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.task.CMPAsyncTask;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.StringUtils;
import com.rentedex.cmp.utiles.TimeUtil;
import com.rentedex.cmp.utiles.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jalnedex.engine.MAppManager;
import org.json.JSONObject;

public class ManagerAppUtile {
	
	
	/**
	 * 应用文件名MD5值
	 * @param bundleName	bundlename(如cmp)
	 * @param domain 
	 * @return
	 * @throws NoSuchAlgorithmException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String getAppFileNameMD5(String bundleName, String domain) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		
		// Without current server info the fixed id "def" is used, the same id loginAppInit passes
		// for preset bundles.
		ServerInfo info = ServerInfoManager.getServerInfo();
		String serverId = "def";
		if (info != null) {
			serverId = info.getServerID();
		}
		
		// The 16-byte digest is read as a signed two's-complement number, made non-negative with
		// abs and written in base 36. The name therefore has no minus sign, for example when the
		// first digest byte is 0xFF, and its length varies because leading zeros are not written.
		String fileName = new BigInteger(getMD5((bundleName + domain + serverId).getBytes("utf-8"))).abs().toString(36);
		return fileName;
	}
	
	/**
	 * Same naming as above, except that the server id is supplied by the caller instead of looked
	 * up; loginAppInit calls it with "def".
	 */
	public static String getAppFileNameMD5(String bundleName, String domain,String serverId) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String fileName = new BigInteger(getMD5((bundleName + domain + serverId).getBytes("utf-8"))).abs().toString(36);
		return fileName;
	}
	
	
	/**
	 * 生成MD5串
	 * @param str
	 * @return
	 * @throws NoSuchAlgorithmException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String generateMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Uses the same signed, abs, base-36 encoding, so generateMD5(bundleName + domain +
		// serverId) returns the same string as getAppFileNameMD5 for those values.
		return new BigInteger(ManagerAppUtile.getMD5(str.getBytes("utf-8"))).abs().toString(36);
	}
	
	/**
	 * 计算MD5摘要
	 * @param source
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] getMD5(byte[] source) throws NoSuchAlgorithmException {
		
		// A new MessageDigest is created per call, so no digest state carries over between calls.
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(source);
		
		byte[] bytes = messageDigest.digest();
		return bytes;
	}
	/**  
	 * 返回文件的MD5值  
	 * @param inputStream 文件流 
	 * @return  
	 */   
	public static String getFileMD5(InputStream inputStream) {   
		// Returns null when the stream is null or any read fails; errors are logged, not thrown.
		String value = null;   
		if (inputStream != null) {   
			byte[] buffer = new byte[1024];   
			int len;   
			MessageDigest digest = null;   
			try {   
				digest = MessageDigest.getInstance("MD5");   
				// Reads in 1024-byte chunks and hashes only the len bytes actually read, so a
				// short final chunk is hashed correctly.
				while ((len = inputStream.read(buffer, 0, 1024)) != -1) {   
					digest.update(buffer, 0, len);   
				}   
				// After a full read the method closes the stream itself.
				inputStream.close();   
			} catch (Exception e) {   
				LogUtils.e("获取文件md5值错误：" + e.toString());
				return value; 
			}   
			// Unlike generateMD5, the digest is read as an unsigned magnitude and written in hex.
			// Leading zero digits are dropped, so a digest beginning with byte 0x0A yields 31
			// characters instead of 32.
			BigInteger bigInt = new BigInteger(1, digest.digest());   
			value = bigInt.toString(16);   
		}   
		return value; 
	}   
	
	
	/**
	 * 初始化cmp, commons, login压缩包
	 * @param context
	 * @param listener
	 */
	public static void loginAppInit(final Context context, final CMPTaskListener<String> listener) {
		// The background step returns either a login URL string or an Exception, and onPostExecute
		// turns that into one listener call when the task completes.
		CMPAsyncTask<Object, Integer, Object> task = new CMPAsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				
				// Starts as an empty string; the loop replaces it with the login URL or with the
				// first error.
				Object resultObj = "";
				
				// 检测init里的预制包
				boolean isCmpInit = MAppManager.checkIsUpdateInitZip("cmp.zip", context);
				boolean isCommonInit = MAppManager.checkIsUpdateInitZip("commons.zip", context);
				boolean isLoginInit = MAppManager.checkIsUpdateInitZip("login.zip", context);
				// When all three preset checks return true and the login manifest has an entry,
				// the URL is returned without extracting anything, and onStart is never called.
				if (isCmpInit && isCommonInit && isLoginInit) {
					AppBean loginBean = MAppManager.getLoginAppInfo();
					if (loginBean != null) {
						JSONObject jsonObject = null;
						String loginUrl = "";
						try {
							jsonObject = ManifestUtile.getManifest(Uri.parse(loginBean.getAppPath()).getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						JSONObject entry = jsonObject == null ? null : jsonObject.optJSONObject("entry");
						// A manifest without "entry" is taken as a missing one.
						if (entry != null) {
							String phone = entry.optString("phone");

							loginUrl = loginBean.getAppPath() + "/"
									+ phone;
							
							return loginUrl;
						}
						
					}
				}

				// Reached whenever the shortcut above does not return, including when only some of
				// the three checks pass; all three bundles are then extracted again.
				if (listener != null) {
					listener.onStart("aa");
				}
				
				// 解压预制包
				String[] initZips = {"cmp.zip", "commons.zip", "login.zip"};

				// Forwards each extraction step to the task listener as one progress string: the
				// progress text, two spaces, then the file name.
				ZipUtils.UnzipListener unzipListener = new ZipUtils.UnzipListener() {
					
					@Override
					public void onUnzipPogress(String filename, String prograss) {
						if (listener != null) {
							listener.onProgrss(prograss + "  " +filename);
						}
					}
				};
				// Order matters: login.zip is last, so when every bundle succeeds the result is
				// its login URL. The first failure breaks the loop, and bundles already saved stay
				// in the database.
				for (String fileName : initZips) {
					File moudleFile; 
					String moudlePath;
					String appName;
					String loginName;
					
					try {
						// Example: "cmp.zip" gives team "cmp" and app "cmp"; "commons.zip" gives
						// team "m3", app "commons" and a folder named hash + "_m3_commons", where
						// the hash uses server id "def".
						String team = "m3";
						if ("cmp.zip".equals(fileName)) {
							team = "cmp";
						} 
						appName = fileName.substring(0, fileName.indexOf(".zip"));
						String appFileName = getAppFileNameMD5(appName, team, "def");
						String name = appFileName + "_" + team + "_" + appName;
						moudleFile = FilePathUtils.getMoudle(context, name);
						ManagerAppUtile.unZip(context, fileName, moudleFile, unzipListener);
						
						moudlePath = moudleFile.getPath();
					} catch (Exception e) {
						// The exception itself becomes the result, so onPostExecute reports it
						// through onError.
						resultObj = e;
						LogUtils.init(ManagerAppUtile.class.getSimpleName());
						LogUtils.e("解压压缩包出错, 包名: " + fileName);
						break;
					}
					
					JSONObject jsonObject = null;
					try {
						jsonObject = ManifestUtile.getManifest(moudlePath);
					} catch (Exception e) {
						resultObj = e;
						e.printStackTrace();
						break;
					}
					
					if (jsonObject != null) {
						String team = jsonObject.optString("team");
						String version = jsonObject.optString("version");
						String appId = jsonObject.optString("appId");
						String bundleName = jsonObject.optString("bundleName");
						
						AppInfo appInfo = new AppInfo();
						appInfo.setVersion(version);
						appInfo.setDomain(team);
						appInfo.setName(bundleName);
						appInfo.setAppId(appId);
						appInfo.setDownloadTime(TimeUtil.getCurrentTimeStamp());
						appInfo.setPath("file://" + moudlePath);
						appInfo.setPresetVersion(CMPCheckUpdateManager.C_sCmpVersion);
						appInfo.setServerID("def");
						
						// 插入数据库
						MAppManager.saveAppInfo(appInfo);
						
						// Only the login bundle sets the success result; its URL joins the module
						// folder with the manifest's entry.phone value.
						if (appName.equals("login")) {
							JSONObject entry = jsonObject.optJSONObject("entry");
							String phone = entry.optString("phone");
							loginName = "file://" + moudlePath + "/" + phone;
							resultObj = loginName;
						}
					}else {
						// A null manifest becomes an error result and ends the loop, just as a
						// thrown exception does.
						resultObj = new Exception("读取预制包中的manifest文件出错");
						break;
					}
				}
				
				return resultObj;
			}
			
			@Override
			protected void onPostExecute(Object object) {

				if (listener != null) {
					if (object instanceof Exception) {
						// Exceptions and any other non-string result are reported through onError.
						listener.onError(object.toString());
					} else if (object instanceof String) {
						listener.onSucess((String) object);
					} else {
						listener.onError("未知错误");
					}
				}
			};
		};
		// Starts the task; results reach the caller only through the listener.
		task.execute();
	}

	/**
	 * Precondition: assetName names a file in the app's assets. The asset is copied into the
	 * init-zip folder only when no file of that name exists there, so later calls reuse the cached
	 * copy even if the asset has changed.
	 */
	public static void unZip(Context context, String assetName, File destinationDir, ZipUtils.UnzipListener unzipListener) throws Exception {
		File appsZip = FilePathUtils.getInitZip(context);
		if (!appsZip.exists()) {
			appsZip.mkdirs();
		}
		File sourceZip = new File(appsZip, assetName);

		if (!sourceZip.exists()) {
			try {
				// Read the asset into a local byte buffer.
				if (unzipListener != null) {
					unzipListener.onUnzipPogress("拷贝预制包" + assetName, "");
				}
				InputStream asset = context.getAssets().open(assetName);
				// The whole asset is buffered in memory, in a buffer sized by available(), before
				// it is written out.
				int size = asset.available();
				byte[] buffer = new byte[size];
				asset.read(buffer);
				asset.close();

				// Write the bytes into the init zip directory.
				FileOutputStream fos = new FileOutputStream(sourceZip);
				fos.write(buffer);
				fos.close();
			} catch (Exception e) {
				// Copy failures surface unchecked, so loginAppInit's catch still records them as
				// the result.
				throw new RuntimeException(e);
			}
		}

		// A random six-character folder under the data cache keeps this extraction apart from
		// others; its files are then copied into destinationDir.
		String random = StringUtils.RandomString(6);
		File cache = FilePathUtils.getDataCache(context);
		File tem = new File(cache, random);
		if (!tem.exists()) {
			tem.mkdir();
		}
		ZipUtils.unZipFiles(sourceZip, tem.getAbsolutePath(), unzipListener);// 解压压缩包.
		FilePathUtils.copyDirectory(tem, destinationDir);
		tem.delete();
	}
	
}
