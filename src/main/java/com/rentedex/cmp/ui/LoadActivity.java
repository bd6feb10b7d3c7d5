/*
 * A launch screen that checks the app signature, decides whether this launch should go ahead, and
 * shows a start image. It then unpacks the initial app bundle and loads either the login page or
 * an app entry URL in the Cordova web view. Progress from ManagerAppUtile.loginAppInit and its
 * dialog is routed through the hander Handler by message code. operLogin chooses the page from the
 * showLogin extra, the push state found by isFromPush, and the outcome of an asynchronous update
 * check. When the page asks for the navigation bar through the ShowNavBroadReciever broadcast, the
 * activity starts MainActivity with the push and read-only values and finishes.
 */
package com.rentedex.cmp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.bg.BGEntity;
import com.rentedex.cmp.manager.bg.BackgroundImageEntity;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.plugins.apps.utiles.CMPTaskListener;
import com.rentedex.cmp.plugins.apps.utiles.ManagerAppUtile;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.plugins.push.utiles.NotifierIntentUtils;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.ui.service.CMPBaseActivity2;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.SignCheckUtile;

import java.util.Map;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.jalnedex.engine.MAppManager;
import org.jalnedex.engine.MyWebviewCordovaResourceClient;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.json.JSONObject;

public class LoadActivity extends CMPBaseActivity2 implements ShowNavBroadReciever.NavBarLinserer {
    private ShowNavBroadReciever showNavBroadReciever = null;
    private IntentFilter intentFilter;
    private static LinearLayout llMainWebview;
    /**
     * The progress dialog is created by message 4. Until it exists and is showing, messages 1 and
     * 2 change nothing on screen.
     */
    private AlertDialog dialog = null;
    /**
     * Time of the last unpacking-progress refresh, used to throttle message 1.
     */
    long time = 0;
    /**
     * Text shown in the progress dialog. Status lines are appended to it, and error lines are
     * inserted at the front.
     */
    StringBuffer sb = new StringBuffer();

    private boolean showLogin = false;
    private boolean isPush = false;
    /**
     * The read-only flag taken from push options and forwarded to MainActivity. It stays null when
     * there is none.
     */
    private String readOnly = null;

    /**
     * Set true on resume and false just before handing off to MainActivity.
     */
    private boolean isFront = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which is why this comes ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        CMPLog.i("loadActivity onCreate~~~~~~~~");
        // If the signature check fails, a toast is shown and the activity finishes without
        // building any UI.
        boolean isSign = SignCheckUtile.check(this);
        if(!isSign) {
            Toast.makeText(this,"签名校验失败",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            showLogin = getIntent().getBooleanExtra("showLogin",false);
            isPush = isFromPush();

            // If the activity is not the root of its task, it quits unless it was opened to show
            // login or from a push.
            if (!this.isTaskRoot() && !showLogin && !isPush) {
                finish();
            } else {

                setContentView(R.layout.activity_login_webview);

                // The receiver is registered only in this branch, which is why onDestroy checks it
                // for null before unregistering.
                intentFilter = new IntentFilter("CMP.ShowNavBroadReciever");
                showNavBroadReciever = new ShowNavBroadReciever();
                showNavBroadReciever.setNavBarLinserer(this);
                registerReceiver(showNavBroadReciever,intentFilter);

                // createViews adds the web view to this container, so it is looked up before init.
                llMainWebview = (LinearLayout) findViewById(R.id.ll_login_webview);


                this.init();

                // The start image stays over the web view while the bundle unpacks. hideNote or
                // closeStart removes it.
                loadNote(true);

                // Unpacking runs with a listener, and its result comes back to the UI as handler
                // messages 3 or 2.
                this.intiZip();
            }
        }
    }

    @Override
    protected void init(){
        super.init();

        // After the base setup, a SystemWebView gets MyWebviewCordovaResourceClient as its client.
        // Other view types keep the client they already have.
        View webviewt = appView.getView();
        if (webviewt instanceof SystemWebView) {
            // 放入类型判断
            ((SystemWebView) webviewt)
                    .setWebViewClient(new MyWebviewCordovaResourceClient ((SystemWebViewEngine)appView.getEngine()));
        }

    }

    @Override
    protected void createViews() {
        // The web view fills its container and shows the load_bg drawable until the page paints.
        // Requesting focus lets it take touch and key input at once.
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llMainWebview.addView(appView.getView());
        appView.getView().setBackgroundResource(R.drawable.load_bg);
        appView.getView().requestFocusFromTouch();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFront){
        }
    }

    private void toMainActivity(String hideIds){
        // Cookies are copied from appView and show_rp is stored as false before MainActivity
        // starts.
        CookieManager.sysCookie(appView);
        LocalDataUtile.saveDataForKey("show_rp","false",true,false);

        isFront = false;
        Intent intent = new Intent();
        intent.setClass(LoadActivity.this,MainActivity.class);
        intent.putExtra("isPush",isPush);
        intent.putExtra("readOnly",readOnly);
        intent.putExtra("hideIds",hideIds);
        startActivity(intent);
        // overridePendingTransition(0, 0) turns off the switch animation, so the hand-off to
        // MainActivity is not visible.
        this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 加载初始化内容
     */
    private void intiZip(){

        // On success, the index URL goes to the handler as the obj of message 3. On error, a toast
        // is shown, the error is put at the front of sb, and message 2 is sent.
        ManagerAppUtile.loginAppInit(this, new CMPTaskListener<String>() {
            @Override
            public void onStart(String s) {
            }
            @Override
            public void onProgrss(String s) {
            }
            @Override
            public void onSucess(String s) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = s;
                hander.sendMessage(message);
            }
            @Override
            public void onError(String s) {
                Toast.makeText(LoadActivity.this,""+s,Toast.LENGTH_SHORT).show();
                sb = sb.insert(0,"加载初始化模块错误："+s+"\n");
                Message message = Message.obtain();
                message.what = 2;
                hander.sendMessage(message);
            }
        });

    }

    /**
     * Message codes: 1 is a throttled unpacking progress update, 2 shows the error text with an OK
     * button, 3 is a successful init carrying the index URL, and 4 opens the progress dialog. The
     * handler runs on the looper of the thread that created the activity.
     */
    private Handler hander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    long t = System.currentTimeMillis();
                    // Refreshes happen at most once every 100 ms. For example, after a refresh at
                    // t=1000, a message at 1050 is skipped and one at 1101 is shown.
                    if ((t -time)>100) {
                        updataMessage("正在解压:"+ sbitem);
                        time = t;
                    }
                    break;
                case 2:
                    if(dialog != null && dialog.isShowing()){
                        updataMessage(sb.toString());
                        // The OK button only dismisses the dialog, and the activity remains on the
                        // load screen.
                        dialog.setButton(1, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                case 3:
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // The static app data in MAppManager is reset before the new index URL is
                    // used.
                    MAppManager.resetStaticApps();
                    String indexUrl = msg.obj.toString();
                    operLogin(indexUrl);
                break;
                case 4:
                    sb.append("解压应用包\n");
                    creatDilog(sb.toString());
                    break;
            }
        }
    };

    String sbitem = new String();

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (showNavBroadReciever != null){
            unregisterReceiver(showNavBroadReciever);
        }
    }
    /**
     * Creates and shows a titled dialog that a touch outside cannot close. It replaces the dialog
     * field that messages 1, 2 and 3 use.
     */
    private void creatDilog(String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadActivity.this);
        builder.setTitle("提示");
        builder.setMessage(content);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing when there is no dialog or it is not showing.
     */
    private void updataMessage(String content){
        if (dialog != null && dialog.isShowing()){
            dialog.setMessage(content);
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    private void operLogin(String loadUrl){

        // When login is requested, the start image is hidden and the login page is loaded. If
        // loading that page throws, a toast is shown and the activity finishes.
        if (showLogin){

            hideNote();
            String loginHtml = "http://login.m3.cmp/v1.0.0/layout/login.html";
            try {
                // The login address is replaced with the one from UrlInterceptParserUtil whenever
                // shouldRepalceLoadUrl reports a replacement.
                if(UrlInterceptParserUtil.shouldRepalceLoadUrl(loginHtml)){
                    loginHtml = UrlInterceptParserUtil.ReplaceLoadUrl(loginHtml);
                }
                loadUrl(loginHtml);
            } catch (Exception e) {
                Toast.makeText(this,"加载不到对应的模块",Toast.LENGTH_SHORT).show();
                finish();
            }
            return;
        }

        if (isPush){
            // For a push launch, if MainActivity.hasMain is set the activity goes straight to
            // MainActivity with no hidden ids. Otherwise the index URL is loaded here.
            if (MainActivity.hasMain){
                toMainActivity("");
            } else {
                loadUrl(loadUrl);
            }
        } else {
            // Normal launches wait for the asynchronous update check. The index URL is loaded only
            // after the download finishes or the check fails.
            CMPCheckUpdateManager.DownloadListener downloadListener = new CMPCheckUpdateManager.DownloadListener() {
                @Override
                public void isDownloadFinish(boolean isDownloaded) {
                    loadUrl(loadUrl);
                }

                @Override
                public void isDownloadStart() {
                }
                /**
                 * 检查更新失败，则开始加载当前此时应用，没有就加载login页面
                 */
                @Override
                public void isDownloadError(int code) {
                    // Error code 1 still loads the index URL. Any other code falls back to the
                    // login page, handled the same way as the showLogin path.
                    if (code == 1) {
                        loadUrl(loadUrl);
                    } else {
                        String loginHtml = "http://login.m3.cmp/v1.0.0/layout/login.html";
                        try {
                            if (UrlInterceptParserUtil.shouldRepalceLoadUrl(loginHtml)) {
                                loginHtml = UrlInterceptParserUtil.ReplaceLoadUrl(loginHtml);
                            }
                            loadUrl(loginHtml);
                        } catch (Exception e1) {
                            Toast.makeText(LoadActivity.this, "加载不到对应的模块", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            };

            CMPCheckUpdateManager cmpCheckUpdateManager = new CMPCheckUpdateManager(this, downloadListener);
            cmpCheckUpdateManager.checkUpdateForAsy();
        }
    }

    /**
     * Parses the JSON in the options extra into the static NotifierIntentUtils.mapOptions. It
     * returns true only when parsing succeeds and any serverId matches the current server. For
     * example, {"serverId":"A","readOnly":"1"} with server ID A stores readOnly "1" and returns
     * true. With server ID B it returns false, but the map stays set.
     */
    private boolean isFromPush() {
        String options = this.getIntent().getStringExtra("options");
        // Blank or missing options clear the shared map, so push data from an earlier launch
        // cannot be reused.
        if (options == null || "".equals(options.trim())) {
            NotifierIntentUtils.mapOptions = null;
            return false;
        }

        try {
            Gson g = new Gson();
            NotifierIntentUtils.mapOptions = g.fromJson(options,Map.class);
        }
        catch (Exception ex) {
            // Malformed JSON shows the raw options in a toast, clears the map, and treats the
            // launch as a normal one.
            Toast.makeText(this,"参数格式错误"+ options,Toast.LENGTH_SHORT).show();
            NotifierIntentUtils.mapOptions = null;
            return false;
        }

        final Map<String, Object> mapOptions = NotifierIntentUtils.mapOptions;
        if (mapOptions == null) {
            return false;
        }
        if (mapOptions.containsKey("serverId")) {
            String serverId = mapOptions.get("serverId").toString();
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo == null)
                return false;
            if (!serverId.equals(serverInfo.getServerID()))
                return false;
        }
        if (mapOptions.containsKey("readOnly")) {
            String tReadOnly = mapOptions.get("readOnly").toString();
            this.readOnly = tReadOnly;
        }
        return true;
    }

    /**
     * show=true makes the start overlay visible, while show=false only refreshes its image. The
     * image comes from the JSON stored under bg_key. A missing or unreadable "default" key leaves
     * isDef true, which selects the built-in start page.
     */
    private void loadNote(boolean show){
        RelativeLayout rlNoteBG = (RelativeLayout) findViewById(R.id.rl_main_bg);
        if (show){
            rlNoteBG.setVisibility(View.VISIBLE);
        }

        ImageView imgBG = (ImageView) findViewById(R.id.img_main_bg);
        String sBGEntity = LocalDataUtile.getDataForKey("bg_key",false);

        boolean isDef = true;
        BGEntity bgEntity = null;
        if (sBGEntity != null || !"".equals(sBGEntity)) {
            try {
                JSONObject jsonObject = new JSONObject(sBGEntity);
                isDef = jsonObject.getBoolean("default");
            } catch (Exception e) {}
            bgEntity = GsonUtils.jsonStringToPojo(sBGEntity,BGEntity.class);
            // A "default" of false read from the raw JSON overrides the parsed entity, so the
            // custom image path is chosen.
            if (!isDef){
                bgEntity.setDeft(isDef);
            }


        }
        if (bgEntity == null || bgEntity.isDeft()){
            imgBG.setImageResource(R.drawable.ic_start_page);
        } else {
            if (bgEntity != null){
                String sT = bgEntity.getBackgroundImage();
                // backgroundImage is itself a JSON string. Its path is loaded as a relative path
                // through PicassoUtils, and if it does not parse the current image is kept.
                BackgroundImageEntity backgroundImageEntity = GsonUtils.jsonStringToPojo(sT,BackgroundImageEntity.class);
                if (backgroundImageEntity != null) {
                    PicassoUtils.loadWithSession_Rel_path(this,backgroundImageEntity.getPath(),imgBG,false);
                }
            }
        }
    }

    private void hideNote(){
        RelativeLayout rlNoteBG = (RelativeLayout) findViewById(R.id.rl_main_bg);
        rlNoteBG.setVisibility(View.GONE);
    }

    @Override
    public void showButtonNavBar(String hideIds) {
        toMainActivity(hideIds);
    }

    @Override
    public void setBadge(String appID, boolean isShow) {

    }

    @Override
    public void setDefaultIndex(String appID) {
        // The chosen default app id is stored under defaultIndex_n.
        LocalDataUtile.saveDataForKey("defaultIndex_n",appID,true);

    }

    @Override
    public void addMask(String color) {

    }

    @Override
    public void removeMask() {

    }

    @Override
    public void closeButtonNavBar() {

    }

    @Override
    public void showStart() {
        loadNote(true);
    }

    @Override
    public void closeStart() {
        hideNote();
    }

    @Override
    public void loadStartPic() {
        // Reloads the start image without changing whether the overlay is visible.
        loadNote(false);
    }

    @Override
    public void showRobortButton() {
        super.showRobortButton();
    }

    @Override
    public void hideRobortButton() {
        super.hideRobortButton();
    }

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {

    }
}
