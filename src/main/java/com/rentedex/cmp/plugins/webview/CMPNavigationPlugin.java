/*
 * Cordova plugin that drives the native title bar and page navigation of a webview activity.
 * initialize finds the bar views, and execute dispatches five actions. The three bar actions post
 * their view changes to the UI thread. pushPage stores the target page's parameter either in
 * CMPCacheManager's queue or as static data, where CMPNNavigationPlugin's getParams reads it, then
 * loads the URL here or in a new WebViewActivity. popPage pops queued pages to find its target. It
 * either reloads that target here or finishes the activity with a result code derived from how
 * many popped pages had opened their own webview.
 */
package com.rentedex.cmp.plugins.webview;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.manager.webview.cache.CMPCacheManager;
import com.rentedex.cmp.manager.webview.cache.PageEntity;
import com.rentedex.cmp.manager.webview.cache.PopPageEntity;
import com.rentedex.cmp.manager.webview.listener.CMPWebviewListenerManager;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.utiles.GsonUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设置状态栏 <br>
 */
public class CMPNavigationPlugin extends CordovaPlugin {
    
    private static final String ACTION_HIDEN = "setNavigationBarHiden";
    private static final String ACTION_SETTITLE = "setNavigationBarTitle";
    private static final String ACTION_SETBUTTON = "setNavigationBarRightButtons";
    private static final String ACTION_PUSHPAGE = "pushPage";
    private static final String ACTION_POPPAGE = "popPage";
    
    
    /**
     * Static, so all instances share it, and each initialize overwrites it with the latest
     * activity's root view.
     */
    private static ViewGroup viewGroup;
    private RelativeLayout topBar;
    private TextView tvTitle;
    /**
     * Buttons added by the last setNavigationBarRightButtons call; only read and changed on the UI
     * thread.
     */
    private final List<Button> rightButtons = new ArrayList<Button>();
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        
        
        // The first child of the content frame is the activity layout's root. If that layout lacks
        // rl_title or tvTitle, findViewById returns null for that field.
        viewGroup = (ViewGroup)((ViewGroup) cordova.getActivity().findViewById(android.R.id.content)).getChildAt(0);
        topBar = (RelativeLayout) viewGroup.findViewById(R.id.rl_title);
        tvTitle =  (TextView) viewGroup.findViewById(R.id.tvTitle);
        
    }
    
    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        if (ACTION_HIDEN.equals(action)) {
            this.setNavigationBarHiden(args.optJSONObject(0));
        }
        else if(ACTION_SETTITLE.equals(action)){
            this.setNavigationBarTitle(args.optJSONObject(0));
        }
        else if(ACTION_SETBUTTON.equals(action)){
            this.setNavigationBarRightButtons(args.optJSONObject(0));
        }
        else if(ACTION_PUSHPAGE.equals(action)){
            this.pushPage(args.optJSONObject(0),callbackContext);
        }
        else if(ACTION_POPPAGE.equals(action)){
            this.popPage(args.optJSONObject(0),callbackContext);
        }
        // Returns true for every action, including unrecognised ones. Only pushPage and popPage
        // settle the callback.
        return true;    
    }
    
    
    /**
     * 打开页面
     * @param params
     */
    private void pushPage(JSONObject params,CallbackContext callbackContext) {
        
        try{
            // 解析数据
            PageEntity pageEntity = GsonUtils.jsonStringToPojo(params.toString(), PageEntity.class);
            
            // GsonUtils yields null for input it cannot map, which is reported as 2002.
            if(pageEntity==null){
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(2002,"解析参数错误","解析参数错误"));
            } 
            else {
                // A missing or empty url is reported as 2003 before any queue or static data is
                // changed.
                if(pageEntity.getUrl()==null || "".equals(pageEntity.getUrl()) ){
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(2003,"未传递跳转URL","未传递跳转URL"));
                }
                else{
                    
                    // Clearing first means a stack push leaves no stale static parameter for
                    // getParams. For a non-stack push the static data is then replaced with this
                    // page's param.
                    CMPCacheManager.setStaticData(null);
                    
                    // 添加到队列中
                    if(pageEntity.getOptions().isInStack()){
                        // 给当前页面设置ID
                        pageEntity.setWebviewId(this.webView.getView().getTag()!=null?this.webView.getView().getTag().toString():"");
                        // 加入到队列
                        CMPCacheManager.addToQueue(pageEntity);
                    }
                    else{
                        // 设置推送值 
                        CMPCacheManager.setStaticData(pageEntity.getParam());
                    }
                    
                    // Both helpers settle the callback themselves. The new-window path starts
                    // WebViewActivity, while the other path navigates the current webview.
                    if(pageEntity.getOptions().isOpenWebview()){
                        // 新开打开webview窗口
                        this.openWebviewActivity(pageEntity.getUrl(),callbackContext);
                        
                    }else{
                        // 当前webview窗口跳转
                        this.loadIntoWebview(pageEntity.getUrl(),callbackContext);
                    }
                }
            }
        }
        catch(Exception e){
            // Any exception thrown while parsing or routing, not only a parse failure, is reported
            // as 2002 with the exception text.
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(2002,"解析参数错误",e.toString()));
            e.printStackTrace();
        }
        
    }
    
    /**
     * 关闭页面
     * @param params
     */
    private void popPage(JSONObject params,CallbackContext callbackContext) {
        
        // 解析数据
        PopPageEntity popEntity = null;
        
        try {
            // A parse exception and a null result are both reported as 2002, and neither touches
            // the queue or static data.
            popEntity = GsonUtils.jsonStringToPojo(params.toString(),PopPageEntity.class);
        } catch (Exception e) {
            
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(2002,"解析参数错误",e.toString()));
            
            e.printStackTrace();
            return;
        }
        
        if(popEntity==null){
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(2002,"解析参数错误","解析参数错误"));
            return;
        }
        
        
        // The static data ends up holding the pop request's param, which the target page can read
        // through getParams without fromStack.
        CMPCacheManager.setStaticData(null);
        CMPCacheManager.setStaticData(popEntity.getParam());
        
        /*
         * 判断是否是当前窗口关闭
         */
        if(popEntity.getOptions().isClosePage() && CMPCacheManager.getQueueSize()==0){
            
            // Closing with nothing queued simply finishes this activity, and the callback is never
            // settled.
            this.cordova.getActivity().finish();
            
        }else{
            int backIndex = popEntity.getBackIndex();
            
            // Zero or negative counts are rejected. For example, a backIndex of 0 gives the error
            // "backIndex 为0".
            if(backIndex < 1){
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(2003,"backIndex 为"+backIndex,"backIndex 为"+backIndex));
                return;
            }
            else if(backIndex > CMPCacheManager.getQueueSize() && backIndex > 1){
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(2003,"超出了堆栈的最大大小"+CMPCacheManager.getQueueSize()+" backIndex 为"+backIndex,"backIndex 为"+backIndex));
                return;
            }
            else{
                
                // The queue-size check above ran before this override. With closePage and 3 queued
                // pages, backIndex becomes 3 and every queued page is popped.
                if(popEntity.getOptions().isClosePage()){
                    backIndex = CMPCacheManager.getQueueSize();
                }
                
                if(CMPCacheManager.getQueueSize() == 0){
                    this.cordova.getActivity().finish();
                    return;
                }
                
                // 循环多少次，获取到index的值
                PageEntity pageEntity = null;
                
                int count = 0;
                boolean isReloadUrl = false;
                // After the loop, pageEntity is the last popped entry, and it becomes the
                // navigation target. count is the number of popped entries that had opened their
                // own webview.
                for(int i=0;i<backIndex;i++){
                    // 获取到index，目标页面
                    pageEntity = CMPCacheManager.popToQueue();
                    
                    
                    if(pageEntity != null){
                        
                        // isOpenWebview : true，说明是要打开一个新webview，否则，跳转当前界面的地址
                        boolean isOpenWebview = pageEntity.getOptions().isOpenWebview();
                       
                        // isReloadUrl ends up describing the last non-null popped entry: false if
                        // it opened its own webview, true if it loaded into an existing one.
                        if(isOpenWebview){
                            // 记录导航次数
                            ++count;
                            isReloadUrl = false;
                        }else{
                            // 重新加载URL
                            isReloadUrl = true;
                        }
                    }                        
                }
                
                // Also reached when the final pop returns null, even if earlier pops returned
                // entries.
                if(pageEntity == null){
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(2003,"索引到的历史记录为空 "+backIndex,"索引到的历史记录为空 "+backIndex));
                    return;
                }
                
                // Extra URL parameters are appended with "&" when a query already exists. For
                // example, "a.html?x=1" plus "y=2" becomes "a.html?x=1&y=2", while "a.html"
                // becomes "a.html?y=2".
                String orgUrl = pageEntity.getOriginUrl();
                // 重定向URL
                if(popEntity.getOptions().getUrlParams()!=null && !"".equals(popEntity.getOptions().getUrlParams().trim())){
                    if(orgUrl.contains("?")){
                        orgUrl = orgUrl+"&"+popEntity.getOptions().getUrlParams();
                    }
                    else{
                        orgUrl = orgUrl+"?"+popEntity.getOptions().getUrlParams();
                    }
                }
                
                // 执行跳转新的webview
                if(count == 0){
                    
                    // 刷新当前webview
                    this.loadIntoWebview(orgUrl,callbackContext);
                    
                    // With no new windows to unwind, the target is loaded into this webview and
                    // the listener is fired here. Without a fireType, no listener runs.
                    if(popEntity.getOptions().getFireType()!=null){
                        CMPWebviewListenerManager.run(popEntity.getOptions().getFireType(), popEntity.getOptions().getFireData());
                    }
                }else{
                    // The result code encodes count: one popped window gives 20000 and three give
                    // 20002. The fire details, the reload flag and the target URL travel as extras
                    // to the activity that started this one.
                    Intent intent = new Intent();
                    intent.putExtra("fireType", popEntity.getOptions().getFireType());
                    intent.putExtra("fireData", popEntity.getOptions().getFireData());
                    intent.putExtra("isReloadUrl",isReloadUrl);
                    intent.putExtra("url", orgUrl);
                    
                    // 关闭窗口
                    this.cordova.getActivity().setResult(20000+count-1, intent);
                    this.cordova.getActivity().finish();
                }
            }
        }
    }

    /**
     * 隐藏/显示状态栏
     * @param params
     */
    private void setNavigationBarHiden(JSONObject params) {
        
        // A missing "hiden" reads as false, which shows the bar.
        final boolean isHiden = params.optBoolean("hiden");
        
        // 回到主线程中
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(!isHiden){
                    topBar.setVisibility(View.VISIBLE);
                }
                else{
                    topBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置标题
     * @param params
     */
    private void setNavigationBarTitle(JSONObject params) {
        // A missing title reads as an empty string, which clears the displayed text.
        final String title = params.optString("title");
        
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                tvTitle.setText(title);
            }
        }); 
    }

  
    /**
     * 设置右侧按钮
     * @param params
     */
    private void setNavigationBarRightButtons(JSONObject params) {
        
        // 获取参数
        JSONArray buttons = params.optJSONArray("buttons");
        
        // The previous button of this call, used to chain each new button to the left of the one
        // before it.
        Button lastOne = null;
        
        // When called off the UI thread, this removal task is queued ahead of the add tasks below.
        // On the UI thread it runs at once. Either way, old buttons are removed before new ones
        // appear.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                for(Button old : rightButtons){
                    topBar.removeView(old);
                }
                rightButtons.clear();
            }
        });
        
        for(int i=0;i<buttons.length();i++){
            
            JSONObject json = buttons.optJSONObject(i);
            
            final String title = json.optString("title");
            final String type = json.optString("type");
            json.optString("tag");
            final String callbackstr = json.optString("callbackstr");
            
            // 按钮
            final Button button = new Button(cordova.getActivity());
            button.setId(ViewCompat.generateViewId());
            // 标题
            button.setText(title);
            
            // 设置背景色
            switch (type) {
            // Type "1" or "2" picks a colour resource, while "0" or any other value keeps the
            // default button background.
            case "1":
                button.setBackgroundColor(cordova.getActivity().getResources().getColor(R.color.button_style_1));
                break;
            case "2":
                button.setBackgroundColor(cordova.getActivity().getResources().getColor(R.color.button_style_2));
                break;
            case "0":
            default:
                break;
            }
            
            // Each button wraps its text horizontally and fills the bar's height.
            final RelativeLayout.LayoutParams relativeParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            
            // Only the first button is pinned to the right edge, so the row grows leftwards. For
            // buttons A, B and C, the bar shows C, B and A from left to right.
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // setMargins takes pixels: 10 left, 15 top, 20 right, 15 bottom.
            relativeParams.setMargins(10, 15, 20, 15);
            
            if(lastOne!=null){
                // Each button gets a generated id, so this rule points at the previous button.
                // The rules are fixed when the params object is built, not when the view
                // is added.
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                relativeParams.addRule(RelativeLayout.LEFT_OF, lastOne.getId());
            }
            
            // 回到主线程中
            cordova.getActivity().runOnUiThread(new Runnable() {
                // The click handler runs callbackstr as JavaScript in this plugin's webview.
                public void run() {
                    topBar.addView(button,relativeParams);
                    rightButtons.add(button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 触发方法
                            webView.loadUrl("javascript: "+callbackstr);
                        }
                    });
                }
            }); 
            
            // Updated right away on the calling thread, so the next button refers to this id even
            // before this button is attached.
            lastOne = button;
        }
    }
    
    /**
     * 加载到现有当前的webview中
     * @param url
     */
    private void loadIntoWebview(final String url,final CallbackContext callbackContext){
        
        // 回到主线程中
        cordova.getActivity().runOnUiThread(new Runnable() {
            // The URL must contain ".html" and must not start with "#". For example,
            // "index.html#a" passes, while "#/home" or "page.jsp" is rejected with 2002 and
            // nothing loads.
            public void run() {
                // 判断当前链接是否是html
                if(url.startsWith("#") || !url.contains(".html")){
                    // 请求H5的错误编码
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(2002,"url 非法！!","url 非法！!"));
                }
                else{
                    
                    // 判断是否需要重新组装URL
                    String loadUrl = url;
                    // If the replacement throws, 2003 is reported and the webview keeps its
                    // current page.
                    if(UrlInterceptParserUtil.shouldRepalceLoadUrl(url)){
                        try {
                            loadUrl = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(2003,"替换url错误",e.toString()));
                            return;
                        }
                    }
                    
                    // Success is reported once loading has been started, not when the page
                    // finishes loading.
                    webView.loadUrlIntoView(loadUrl, false);
                    callbackContext.success();
                }
            }
        }); 
    }
    
    
    /**
     * 打开新的webview
     * @param url
     */
    private void openWebviewActivity(String url,CallbackContext callbackContext){
        // The new window is told not to use its native banner.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("useNativebanner", false);
        
        intent.setClass(cordova.getActivity(), WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Started for a result with request code 2222, and success is reported right after the
        // launch.
        this.cordova.getActivity().startActivityForResult(intent, 2222);
        
        callbackContext.success();
    }
}
