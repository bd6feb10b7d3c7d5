/*
 * Hosts a Cordova web view and picks, in onCreate, what to load from the launching intent: a
 * shortcut app's manifest entry page, a push-handling app's notification page, an H5 URL, or a
 * plain URL with an optional native title bar. Local app pages are found by asking MAppManager for
 * the app's path and reading its manifest through ManifestUtile. onActivityResult passes results
 * from child screens back up, reloads or fires listener events, or calls a named JavaScript
 * function. When a page finishes loading, its title is copied into the toolbar.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.database.DesktopAppInfo;
import com.rentedex.cmp.database.PushMsgAppInfo;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.webview.listener.CMPWebviewListenerManager;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.ui.service.CMPBaseActivity2;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.speech.view.MoveImageView;
import com.rentedex.uc.utils.CMPLog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.jalnedex.engine.MAppManager;
import org.jalnedex.engine.MyWebviewCordovaResourceClient;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.jalnedex.engine.XWalkCordovaView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载自定义的WebView
 */
public class WebViewActivity extends CMPBaseActivity2 {

    /**
     * Request code that onActivityResult checks before treating a RESULT_OK reply as a JavaScript
     * call.
     */
    private static final int REQUSTCODE_WEBVIEW = 9876;
    private static int i=0;
    //跳转目标界面的方法名和方法参数的key
    private static final String FUNCTION_KEY = "jsFunctionName";
    /**
     * Intent extra keys read in onActivityResult: the function to call and its data, which is a
     * JSON array string or plain text.
     */
    private static final String PARMA_KEY = "jsFunctionData";

    /**
     * Container that createViews fills with the Cordova view, stretched to match its parent.
     */
    private LinearLayout linearLayout; //用来保存CordovaWebView的视图
    /**
     * Floating button that showRobortButton and hideRobortButton show and hide.
     */
    MoveImageView robort;
    private Toolbar toolbar;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_webview);
        robort=(MoveImageView) findViewById(R.id.img_Robort);
        toolbar = (Toolbar)findViewById(R.id.wb_base_toolbar);
        linearLayout = (LinearLayout) this.findViewById(R.id.webview);
        textView = (TextView)findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.selectfile_banner_return_def);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes the screen the same way the hardware back key
                // does.
                handerBackKey();
            }
        });
        init();
        Intent intent = getIntent();
        if(intent !=null){
            if(intent.hasExtra("isShortcut") && intent.getBooleanExtra("isShortcut", false)){  // 通过快捷方式进入的应用
                DesktopAppInfo desktopAppInfo = getDesktopAppInfo();
                if(desktopAppInfo !=null){
                    String appId = desktopAppInfo.getAppId();
                    String version = desktopAppInfo.getVersion();
                    // The app id and version stored for the shortcut select the local app folder.
                    String path = MAppManager.getAppPath(appId,version).getPath();
                    if(path !=null) {
                        // Drops a seven-character prefix from the path before ManifestUtile reads
                        // the manifest, while the full path is still used to build the page URL
                        // below.
                        String manifestUrl = path.substring(7, path.length());
                        JSONObject object = null;
                        try {
                            object = ManifestUtile.getManifest(manifestUrl);
                            // A missing manifest ends setup without a toast, unlike a read error.
                            if(object==null)return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "未加载到对应模块",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject entry = object.optJSONObject("entry");
                        // A manifest with no "entry" object ends setup silently, like a missing
                        // manifest.
                        if(entry==null)return;
                        // optString returns "" when "phone" is absent, so the URL would then end
                        // in "/".
                        String phone = entry.optString("phone");
                        String url = path+"/"+phone;
                        loadUrl(url);
                    }else{
                        // LogUtils is given the tag before logging.
                        LogUtils.init(WebViewActivity.class.getSimpleName());
                        LogUtils.i("open app shotcut fail");
                        Toast.makeText(this,"对应模块路径为空",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(this, "未加载到对应模块",Toast.LENGTH_SHORT).show();
                }
            }
            else if(intent.hasExtra("isPush") && intent.getBooleanExtra("isPush", false)){
                PushMsgAppInfo pushMsgAppInfo = getPushMsgAppInfo();
                if(pushMsgAppInfo !=null) {
                    String appId = pushMsgAppInfo.getAppId();
                    String version = pushMsgAppInfo.getVersion();
                    // The same lookup as the shortcut branch, but for the app registered to handle
                    // push messages.
                    String path = MAppManager.getAppPath(
                            appId,
                            version).getPath();
                    if(path !=null){
                        String manifestPath = path.substring(7, path.length());
                        JSONObject jsonObject =null;
                        try {
                            jsonObject = ManifestUtile.getManifest(manifestPath);
                            if(jsonObject==null)return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this,"加载manife文件出错",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //进入应用界面
                        JSONObject entry = jsonObject.optJSONObject("entry");
                        if(entry==null)return;
                        // The page named under "handleRemoteNotifi" in the manifest entry is the
                        // one that handles the notification.
                        String msgUrl = entry.optString("handleRemoteNotifi");
                        String url =  path + "/" + msgUrl;
                        loadUrl(url);
                    }
                    else{
                        LogUtils.init(WebViewActivity.class.getSimpleName());
                        Toast.makeText(this,"未加载到对应的应用" + appId + " " + version,Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(this,"未读取到处理消息的应用",Toast.LENGTH_SHORT).show();
                }
            }
            else if(intent.hasExtra("isH5")){
                String url = intent.getStringExtra("url");
                // If the rewrite throws, the toast shows the error and the unchanged URL is still
                // loaded when it is non-empty.
                if(UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
                    try {
                        url = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                    } catch (Exception e) {
                        Toast.makeText(this, "错误:" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                if (url != null && !url.equals("")) {
                    loadUrl(url);
                } else {
                    Toast.makeText(this, "url 为空！", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                String url = intent.getStringExtra("url");
                String header = intent.getStringExtra("header");
                boolean useNativebanner = intent.getBooleanExtra("useNativebanner", false);
                // The toolbar is only ever made visible here; with no "useNativebanner" extra it
                // keeps its layout visibility.
                if(useNativebanner){
                    toolbar.setVisibility(View.VISIBLE);
                }
                // An empty header, or the literal text "header", keeps the existing title.
                if(header!=null && !header.equals("") && !header.equals("header")){
                    textView.setText(header);
                }
                // A null or empty URL loads nothing and shows no message.
                if(url!=null && !url.equals("")){
                    if(UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
                        try {
                            url = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    loadUrl(url);
                }

            }
        }
    }

    @Override
    protected void init() {
        super.init();
        android.view.View webviewt = this.appView.getView();
        if (webviewt instanceof SystemWebView) {
            (((SystemWebView) webviewt)).setWebViewClient(new MyWebviewCordovaResourceClient((SystemWebViewEngine) appView.getEngine()));

        }

    }

    /**
     * 获取通过快捷方式打开的应用
     */
    private static DesktopAppInfo getDesktopAppInfo(){
        // Returns null when there is no server info or when the lookup throws
        // IndexOutOfBoundsException, and onCreate then shows a toast.
        DesktopAppInfo desktopAppInfo = null;
        try{
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            desktopAppInfo = serverInfo == null ? null : serverInfo.getHandleDesktopAppInfo();
        }
        catch(IndexOutOfBoundsException e){
            CMPLog.e("未找到快捷方式的应用模块");
            e.printStackTrace();
        }
        return desktopAppInfo;
    }

    /**
     * 获取消息处理的应用模块
     */
    private static PushMsgAppInfo getPushMsgAppInfo(){
        // Same null rules as getDesktopAppInfo, but for the push-message handler app.
        PushMsgAppInfo msgAppInfo = null;
        try{
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            msgAppInfo = serverInfo == null ? null : serverInfo.getHandlePushMsgAppInfo();
        }
        catch(IndexOutOfBoundsException e){
            CMPLog.e("未找到处理消息的应用模块");
            e.printStackTrace();
        }
        return msgAppInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result above 20000 is passed to the previous screen one lower and this screen closes;
        // for example, 20002 returns 20001. If each screen in the chain is a WebViewActivity, the
        // code drops by one at each step until a screen receives exactly 20000.
        if(resultCode>20000){
            setResult(resultCode-1,intent);//透传给上一个界面
            finish();
            return;
        }else if(resultCode == 20000){
            if (intent != null) {
                // On 20000 the page can reload a new URL and also notify listeners; both steps can
                // happen for one result.
                boolean isReloadUrl = intent.getBooleanExtra("isReloadUrl",false);
                if(isReloadUrl){
                    String url = intent.getStringExtra("url");
                    loadUrl(url);
                }

                String fireType = intent.getStringExtra("fireType");
                String fireData = intent.getStringExtra("fireData");
                // Listeners run only when "fireData" is present; fireType may still be null.
                if(fireData!=null ) {
                    CMPWebviewListenerManager.run(fireType,fireData);
                }
            }
        }
        else{
            if(requestCode == REQUSTCODE_WEBVIEW && resultCode == Activity.RESULT_OK) {
                /*
                 *解析消息，获得数据
                 **/
                String jsFunction = intent.getStringExtra(FUNCTION_KEY);
                String jsParam = intent.getStringExtra(PARMA_KEY);
                JSONArray arrays = null;
                try {
                    if (jsParam != null) {
                        // Data that is not valid JSON leaves arrays null, and the raw text is then
                        // passed as is.
                        arrays = new JSONArray(jsParam);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                /*
                 * 拼接字符串，调用Js方法
                 **/

                if(jsFunction!=null && isFunctionName(jsFunction)){
                    if(jsParam != null) {
                        String url = "";
                        if(arrays!=null) {
                            // Array items are joined with commas into one string argument; for
                            // example, ["a","b"] becomes the single JavaScript string "a,b".
                            for (int i = 0; i < arrays.length(); i++) {
                                url += arrays.optString(i);
                                if (i != arrays.length() - 1) {
                                    url += ",";
                                }
                            }
                        }else{
                            url = jsParam;
                        }
                        appView.loadUrl("javascript:+" + jsFunction + "(" + jsStringLiteral(url) + ")");
                    }else
                    {
                        appView.loadUrl("javascript:+" + jsFunction + "()");
                    }
                }
            }
        }
    }

    @Override
    protected void createViews() {
        // The web view fills its parent in both directions and takes touch focus.
        this.appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(this.appView.getView());
        this.appView.getView().requestFocusFromTouch();
    }


    @Override
    public Object onMessage(String id, Object data) {
        super.onMessage(id, data);
        // The check is "onPageFinished".endsWith(id), so it matches when id is "onPageFinished" or
        // a trailing part of it.
        if ("onPageFinished".endsWith(id)) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // TimerTask runs on the timer's own thread, so the title is set on the UI
                    // thread; the 100 ms delay gives the view time to report the new page's title.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String title = "";
                            View webView = appView.getView();
                            if (webView instanceof SystemWebView) {
                                title = ((SystemWebView) webView).getTitle();
                            } else if(webView instanceof XWalkCordovaView){
                                title = ((XWalkCordovaView) webView).getTitle();
                            }
                            textView.setText(title);
                        }
                    });
                }
            };
            timer.schedule(task,100);
            // True marks the message as handled here; other ids return null after the base class
            // has seen them.
            return true;
        }
        return null;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the activity at once instead of going back in the web history, and
                // returning true stops the default handling.
                handerBackKey();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void showRobortButton() {
        super.showRobortButton();
        robort.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRobortButton() {
        super.hideRobortButton();
        robort.setVisibility(View.GONE);
    }

    private void handerBackKey() {
        finish();
    }

    private static boolean isFunctionName(String name) {
        // An empty name fails; splitting with limit -1 keeps empty pieces, so "a..b" or "a." also
        // fail.
        if (name.isEmpty()) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            // Each piece must start with a Java identifier start character and continue with
            // identifier part characters; for example, "1a" fails but "_a1" passes.
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int k = 1; k < part.length(); k++) {
                if (!Character.isJavaIdentifierPart(part.charAt(k))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }


}
