/*
 * Hosts a Cordova web view that loads the shared person-picker page, after building the selection
 * parameters in the public static jsonSelectParm. onCreate reads a selection limit, a selector
 * type and an optional JSON list of preselected people from the intent. It marks each person as
 * "member", adds the current user, and stores the list as excludeData along with maxSize and
 * minSize. init then installs MyWebviewCordovaResourceClient, and the page URL is loaded after
 * being rewritten by UrlInterceptParserUtil.ReplaceLoadUrl. createViews places the web view
 * full-size inside the layout's container.
 */
package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonEntity;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.cmp.ui.service.CMPBaseActivity2;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.jalnedex.engine.MyWebviewCordovaResourceClient;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选人界面 
 */
public class SelectPersonActivity extends CMPBaseActivity2 {

    private LinearLayout linearLayout;
    private Toolbar toolbar;
    public static final int C_iSelectPersonActivity_ResultCode = 1000;
    public static final String C_sSelectPersonActivity_Result = "result";

    /**
     * Intent extra keys that onCreate reads: the selection limit, the preselected nodes and the
     * selector type.
     */
    public final static  String C_sSelectLimit_KEY = "limit_key";
    private final static String PARMA_KEY = "jsFunctionData";
    private final static String FUNCTION_KEY = "jsFunctionName";
    private final static int REQUSTCODE_WEBVIEW = 9876;
    public final static String C_sSelectNodes_KEY = "nodes_key";

    public final static String C_sSelectorType_KEY = "type_key";
    /**
     * This value is static and overwritten by every onCreate, so it holds the type of the most
     * recently created screen. Before any screen is created it is 7.
     */
    public static int selectType = SelectPersonActivity.C_iSelector_UC_creatSingle;

    /**
     * Values the type extra can carry; onCreate uses 7 when the extra is absent.
     */
    public final static int C_iSelector_UC_creatSingle = 7;
    public final static int C_iSelector_UC_creatGroup = 8;
    public final static int C_iSelector_UC_editGroup = 9;

    /**
     * This object is static and rebuilt by every onCreate, so opening a second screen replaces the
     * first one's parameters.
     */
    public static JSONObject jsonSelectParm = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custome_webview);

        try{
            // The limit defaults to 1 when the extra is missing and becomes maxSize; minSize is
            // always 1.
            int max = this.getIntent().getIntExtra(C_sSelectLimit_KEY,1);

            selectType = this.getIntent().getIntExtra(C_sSelectorType_KEY,C_iSelector_UC_creatSingle);

            jsonSelectParm = new JSONObject();
            jsonSelectParm.put("maxSize",max);
            jsonSelectParm.put("minSize",1);
            Gson g = new Gson();
            SelectPersonResultEntity listNode = null;
            // The nodes extra is JSON that Gson parses into SelectPersonResultEntity, and every
            // entry in its org result is retyped as "member".
            String selectNodes = this.getIntent().getStringExtra(C_sSelectNodes_KEY);
            if(selectNodes!=null && !"".equals(selectNodes)){
                listNode = g.fromJson(selectNodes,SelectPersonResultEntity.class);
                List<SelectPersonEntity> selectPersonEntityList = listNode.getOrgResult();
                if(listNode!=null && selectPersonEntityList!=null){
                    for(SelectPersonEntity entity : selectPersonEntityList){
                        entity.setType("member");
                    }
                }
            }
            // When no nodes are passed, an empty entity and list are created so that the current
            // user can still be added.
            if(listNode ==null){
                listNode = new SelectPersonResultEntity();
            }
            if(listNode.getOrgResult() ==null){
                listNode.setOrgResult(new ArrayList<SelectPersonEntity>());
            }
            List<SelectPersonEntity> selectPersonEntityList = listNode.getOrgResult();
            // The current user is always appended as a member, so on success excludeData has the
            // preselected count plus one entry; two preselected people give three entries.
            SelectPersonEntity entity = new SelectPersonEntity();
            entity.setType("member");
            entity.setId(CMPUserInfoManager.getUserInfo().getUserID());
            selectPersonEntityList.add(entity);
            listNode.setOrgResult(selectPersonEntityList);

            // The list is serialized with Gson and reparsed as a JSONArray, because jsonSelectParm
            // is an org.json object.
            JSONArray jsonArray = new JSONArray(g.toJson(listNode.getOrgResult()));
            jsonSelectParm.put("excludeData",jsonArray);
        }catch (JSONException e){
            // finish() only schedules the close, so the rest of onCreate still runs after this
            // toast.
            Toast.makeText(this,"设置选人参数出错啦",Toast.LENGTH_SHORT).show();
            this.finish();
        }

        linearLayout = (LinearLayout) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.wb_base_toolbar);
        
        toolbar.setNavigationIcon(R.drawable.selectfile_banner_return_def);
        // The back arrow steps back through the web view's history first, and closes the screen
        // only when there is no history left.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appView.canGoBack()) {
                    appView.getEngine().goBack();//back按钮返回
                }else {
                    finish();//直接关闭窗口
                }
            }
        });

        // init installs the custom web view client before loadUrl, so that client also handles the
        // first page request.
        init();
        //加载选人界面
        String selectUrl = null;
        try {
            // The fixed page URL is mapped through ReplaceLoadUrl. Any failure shows a toast and
            // makes the toolbar visible, which gives the user the back arrow.
            selectUrl = UrlInterceptParserUtil.ReplaceLoadUrl("http://cmp/v/page/cmp-common-page.html?ctrl=selectOrg4Webview");
            this.loadUrl(selectUrl);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"加载选人界面错误",Toast.LENGTH_SHORT).show();
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void init() {
        super.init();

        View webviewt = appView.getView();

        // Only a SystemWebView gets the custom client; other engine views keep the client they
        // already have.
        if(webviewt instanceof SystemWebView){
            ((SystemWebView) webviewt).setWebViewClient(new MyWebviewCordovaResourceClient((SystemWebViewEngine)appView.getEngine()));
        }
    }

    /**
     * Makes the engine view fill its parent and adds it to the container found in onCreate, then
     * requests touch focus so the page can take input.
     */
    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(appView.getView());
        appView.getView().requestFocusFromTouch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
