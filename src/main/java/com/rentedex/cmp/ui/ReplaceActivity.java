/*
 * A test screen that replaces locally stored web resources with copies fetched from the network.
 * Three text fields hold a source URL, a resource URL, and a zip package URL; their values are
 * saved in shared preferences and restored when the screen opens. The first button downloads the
 * source URL and copies it over the local file that UrlInterceptParserUtil maps the resource URL
 * to. The third button unpacks a downloaded zip into a module directory and registers its manifest
 * through MAppManager; the second opens LoadActivity. The async callbacks report their results
 * through the handler's message codes or runOnUiThread, so toasts are shown on the main thread.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.plugins.apps.CMPAppManagerPlugin;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.apps.utiles.ManagerAppUtile;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.SharedPreferencesUtils;
import com.rentedex.cmp.utiles.StringUtils;
import com.rentedex.cmp.utiles.TimeUtil;
import com.rentedex.cmp.utiles.ZipUtils;
import com.rentedex.cmp.utiles.http.entity.CMPProgressResponseBody;
import com.rentedex.cmp.utiles.http.handler.CMPProgressResponseBodyHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

import org.jalnedex.engine.MAppManager;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceActivity extends Activity {
	
	/**
	 * et1 holds the source URL, et2 the resource URL to remap, and et3 the zip URL; each is saved
	 * under the preference key with its own name.
	 */
	private EditText et1;
	private EditText et2;
	private EditText et3;
	
	/**
	 * Turns the callback results into toasts: 1 means the download or file write failed, 2 means
	 * the existing target could not be deleted, 3 means the copy failed, and 4 means success. This
	 * Handler is created with the activity, so handleMessage runs on the thread that constructed
	 * it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// No toast is shown once the activity is finishing, because a download can
				// complete after the user has left the screen.
				if (ReplaceActivity.this != null && !ReplaceActivity.this.isFinishing()) {
					Toast.makeText(ReplaceActivity.this, "下载文件出错", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (ReplaceActivity.this != null && !ReplaceActivity.this.isFinishing()) {
					Toast.makeText(ReplaceActivity.this, "删除原文件失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if (ReplaceActivity.this != null && !ReplaceActivity.this.isFinishing()) {
					Toast.makeText(ReplaceActivity.this, "拷贝文件失败，功能使用会有问题", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				if (ReplaceActivity.this != null && !ReplaceActivity.this.isFinishing()) {
					Toast.makeText(ReplaceActivity.this, "替换成功", Toast.LENGTH_SHORT).show();
				}
				break;
				
			}
		};
	};

	private SharedPreferencesUtils sharedPreferencesUtils = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace);
        // The same reset is run again in downloadZip after a package is saved.
        MAppManager.resetStaticApps();
        et1 = (EditText)this.findViewById(R.id.et1);
        et2 = (EditText)this.findViewById(R.id.et2);
        et3 = (EditText)this.findViewById(R.id.et3);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
        // Each field is restored from the preference with the same key, and falls back to a
        // built-in sample value on first use.
        String sET1 = sharedPreferencesUtils.getStringValue("et1","http://www.qq.com");
        String sET2 = sharedPreferencesUtils.getStringValue("et2","http://message.m3.cmp/v1.0.0/layout/message.html");
        String sET3 = sharedPreferencesUtils.getStringValue("et3","http://10.5.2.80:8080/61/61.zip");
        et1.setText(sET1);
        et2.setText(sET2);
        et3.setText(sET3);
        Button btn1 = (Button)this.findViewById(R.id.bt1);
        btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String downloadUrl = et1.getText().toString();
				String replaceUrl = et2.getText().toString();
				String zipUrl = et3.getText().toString();
				// All three fields are saved before the request starts, so the values are kept
				// even if the download fails.
				sharedPreferencesUtils.putStringValue("et1",downloadUrl);
				sharedPreferencesUtils.putStringValue("et2",replaceUrl);
				sharedPreferencesUtils.putStringValue("et3",zipUrl);
				// Only the first two fields are used here; et3 is just saved.
				download(downloadUrl, replaceUrl);
			}
		});
        this.findViewById(R.id.bt2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReplaceActivity.this, LoadActivity.class);
				ReplaceActivity.this.startActivity(intent);
			}
		});
        this.findViewById(R.id.bt3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String downloadUrl = et3.getText().toString();
				sharedPreferencesUtils.putStringValue("et3",downloadUrl);
				// Only et3 is saved here; the other two fields keep their last saved values.
				downloadZip(downloadUrl);
			}
		});
    }
    
    /**
     * Maps path to a local target file through ReplaceLoadUrl, downloads url into a cache file of
     * the same name, and then replaces the target with that file. For example, if the mapping
     * gives a URI ending in /layout/message.html, the download goes to cache/message.html and is
     * then copied to that URI's path.
     */
    private void download(String url,String path){
    	String s = "";
		try {
			// A mapping failure shows the exception text and returns before any file is touched.
			s = UrlInterceptParserUtil.ReplaceLoadUrl(path);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ReplaceActivity.this, "按照规则替换文件路径出错"+e.toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		Uri mappedUri = Uri.parse(s);
		final File file = new File(mappedUri.getPath());
		// A target that resolves to a directory only gets a toast, and nothing is downloaded.
		if (file.isDirectory()) {
			Toast.makeText(ReplaceActivity.this, "解析出来的路径为一个文件夹", Toast.LENGTH_SHORT).show();
		}else{
			// Missing parent directories are created now, so the later copy has a place to write.
			if (!file.exists()) {
		        File fileParent = file.getParentFile();
		        if (!fileParent.exists()) {
					fileParent.mkdirs();
		        }
		    }
			
			File cache = FilePathUtils.getDataCache(this);
			// The body goes to a cache file first, so the target is deleted only after the whole
			// download has been written.
			final File tem = new File(cache,file.getName());
			OkHttpRequestUtil.getAsync(url , new CMPProgressResponseBodyHandler() {
				
				@Override
				public void update(long bytesRead, long contentLength, boolean done, Map<String, String>... parmas) {
					
				}
				@Override
				public void onSuccess(CMPProgressResponseBody result, Map<String, String>... map) {
					try {
						// Any exception while writing is reported with code 1, the same code used
						// for a network error.
						BufferedSink sink = Okio.buffer(Okio.sink(tem));
						sink.writeAll(result.source());
						sink.close();
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what=1;
						handler.sendMessage(msg);
						return;
					}
					
					// If the target exists but cannot be deleted, the copy is skipped and code 2
					// is sent. If there is no target, the code goes straight to the copy.
					if (file.exists() && !file.delete()) {
						Message msg = new Message();
						msg.what=2;
						handler.sendMessage(msg);
					}else{
						// The boolean result of copyFile selects code 4 or code 3.
						if (FileUtils.copyFile(tem.getAbsolutePath(),file.getAbsolutePath())) {
							Message msg = new Message();
							msg.what=4;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what=3;
							handler.sendMessage(msg);
						}
					}
					
				}

				@Override
				public void onError(JSONObject result, Map<String, String>... parmas) {
					// Every request failure is reported as a download error.
					Message msg = new Message();
					msg.what=1;
					handler.sendMessage(msg);
				}
			});
		}
    }
    
    
    
    /**
     * Accepts only non-empty http or https URLs; any other URL returns with no message. The zip is
     * saved under a random six-character name and unpacked into a cache folder with the same name.
     * It is then copied into a module directory derived from the manifest, and the result is saved
     * as an AppInfo.
     */
    public void downloadZip(String url){
    	Uri uri = Uri.parse(url);
		String schema = "";
		// A string with no scheme leaves schema empty, so the URL is rejected by the next check.
		if (uri!=null&&uri.getScheme()!=null) {
			schema = uri.getScheme();
		}
		if (url.equals("") || (!(schema.equals("http") || schema.equals("https")))) {
			return;
		}
		
		// The value from FreeMemory is divided by 1024 twice and must be above 200; otherwise
		// nothing is downloaded and no message is shown.
		int v = (int)(FileUtils.FreeMemory()/1024/1024);
		if(v>200){
			OkHttpRequestUtil.getAsync(url, 200*1000, null, new CMPProgressResponseBodyHandler() {

				@Override
				public void update(long bytesRead, long contentLength, boolean done, Map<String, String>... parmas) {
					
				}
				
				@Override
				public void onSuccess(CMPProgressResponseBody responseBody, Map<String, String>... map) {
					try{
						//下载文件
						String random = StringUtils.RandomString(6);
						String title = random + ".zip";
						if(title.equals("")){
							return;
						}
						File appsZip = FilePathUtils.getAppsZip(ReplaceActivity.this);
						File fileDownload = new File(appsZip,title);
						// A leftover file with the same name is removed before the sink writes the
						// new download.
						if(fileDownload.exists()){
							fileDownload.delete();
						}
						BufferedSink sink = Okio.buffer(Okio.sink(fileDownload));
						sink.writeAll(responseBody.source());
						sink.close();
						
						//解压文件
						File cache = FilePathUtils.getDataCache(ReplaceActivity.this);
						File tem = new File(cache,random);
						if (!tem.exists()) {
							tem.mkdir();
						}
						// An unzip failure returns with no message. The finally block runs even on
						// that return, so the downloaded zip is deleted either way.
						try {
							ZipUtils.unZipFiles(fileDownload, tem.getAbsolutePath(), null);
						} catch (IOException e) {
							return;
						}finally{
							//删除zip文件
							fileDownload.delete();
						}
						
						JSONObject manifestObj = null;
						try {
							// The manifest is read from the extracted folder; a JSON error ends
							// the run with no toast.
							manifestObj = ManifestUtile.getManifest(tem.getAbsolutePath());
						} catch (JSONException e) {
							return;
						}
						
						AppInfo appInfo = new AppInfo();
						LogUtils.init(CMPAppManagerPlugin.class.getSimpleName());
						appInfo.setDownloadTime(TimeUtil.getCurrentTimeStamp());
						// With a null manifest the app is not saved, but the code still goes on to
						// the reset and the success toast.
						if(manifestObj!=null){
							String domain = manifestObj.optString("team");
							String appName = manifestObj.optString("bundleName");
							LogUtils.i("DownloadApp, app 模块下载解压成功, 模块名称: " + appName); // 模块下载解压成功
							String version = manifestObj.optString("version");
							// The folder name is the MD5 helper's result for bundleName and team,
							// followed by "_team_bundleName". For team "t" and bundle "a", this
							// gives "<md5>_t_a".
							String moudleName = ManagerAppUtile.getAppFileNameMD5(appName,domain)+"_"+domain+"_"+appName;
							// A name that contains '/' or the platform separator throws
							// IOException. The outer catch shows it as a failure toast, so the
							// module directory stays one level under the module root.
							if (moudleName.indexOf('/') >= 0 || moudleName.indexOf(File.separatorChar) >= 0) {
								throw new IOException("模块名称无效: " + moudleName);
							}
							File moudle = FilePathUtils.getMoudle(ReplaceActivity.this, moudleName);
							String moudlePath = moudle.getPath();
							try {
								// A copy failure returns with no toast.
								FilePathUtils.copyDirectory(tem, moudle);
							} catch (IOException e) {
								return;
							}
							
							// The extraction folder is deleted once its contents are in the module
							// directory.
							FileUtils.deleteFile(tem.getAbsolutePath());
							
							String path = "file://"+moudlePath;
							
							String urlSchemes = manifestObj.optString("urlSchemes");
							String appId = manifestObj.optString("appId");
							appInfo.setName(manifestObj.optString("bundleName"));
							appInfo.setAppId(appId);
							appInfo.setDomain(manifestObj.optString("team"));
							appInfo.setUrlSchemes(urlSchemes);
							appInfo.setPath(path);
			                appInfo.setVersion(version);
							// If an app with the same appId is already registered, its zip MD5 is
							// carried over.
							AppBean tapp = MAppManager.getAppInfo(appId);
							if(tapp != null){
								appInfo.setAppZipMd5(tapp.getMd5());
							}
							appInfo.setPresetVersion(CMPCheckUpdateManager.C_sCmpVersion);
			                // The server ID is left unset when no server info is available.
			                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
			                if(serverInfo!=null){
			                	appInfo.setServerID(serverInfo.getServerID());
			                }
						
							MAppManager.saveAppInfo(appInfo);
						}
						MAppManager.resetStaticApps();
						// Toasts from this callback go through runOnUiThread so that they are
						// shown on the main thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ReplaceActivity.this, "替换成功", Toast.LENGTH_SHORT).show();
							}
						});
						
					}catch(Exception e){
						// Every exception caught here, including the invalid module-name
						// IOException, is shown as a failure with the exception text.
						final String ss = e.toString();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ReplaceActivity.this, "替换失败"+ss, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					JSONObject result = new JSONObject();
					try {
						result.put("pos", 1);
					} catch (JSONException e) {
					}
					
				}
				
				@Override
				public void onError(final JSONObject result, Map<String, String>... parmas) {
					// The error JSON's text is appended to the failure toast.
					final String ss = result.toString();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ReplaceActivity.this, "替换失败"+ss, Toast.LENGTH_SHORT).show();
						}

					});
				}
				
			});
		}
    }
}
