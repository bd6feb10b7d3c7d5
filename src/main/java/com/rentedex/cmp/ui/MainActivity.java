/*
 * Hosts the main screen: a bottom TabLayout bound to a MyViewPager whose pages come from
 * MainTabPagerAdapter, built in onCreate from the stored tab setting. onCreate registers a
 * broadcast receiver that calls back into this activity through the NavBarLinserer methods
 * (badges, default tab, mask), starts a speech service when a stored code allows it, builds the
 * tabs, routes the launching intent and may prompt for a password change. onNewIntent routes later
 * intents the same way, and the static hasMain flag stays true from onCreate until onDestroy. Back
 * must be pressed twice within two seconds to finish.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.manager.webview.cache.CMPCacheManager;
import com.rentedex.cmp.plugins.apps.entity.BarInfo;
import com.rentedex.cmp.plugins.apps.entity.TabSetting;
import com.rentedex.cmp.plugins.apps.utiles.SchduleManager;
import com.rentedex.cmp.plugins.offlinecontacts.activity.ContactFragment;
import com.rentedex.cmp.ui.adapter.MainTabPagerAdapter;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.ui.service.CMPBaseActivity;
import com.rentedex.cmp.ui.service.utiles.OnlineTimerUtile;
import com.rentedex.cmp.utiles.CopyOffDB;
import com.rentedex.cmp.utiles.NavBarUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.cmp.view.MyViewPager;
import com.rentedex.speech.capacityengine.controller.SmartEngine;
import com.rentedex.speech.model.myserver.SpeechMyServerOpen;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jalnedex.engine.MAppManager;

/**
 * 首页Activity
 */
public class MainActivity extends CMPBaseActivity implements ShowNavBroadReciever.NavBarLinserer {

    /**
     * Registered in onCreate and unregistered in onDestroy; broadcasts with action
     * "CMP.ShowNavBroadReciever" reach this activity's NavBarLinserer callbacks through it.
     */
    private ShowNavBroadReciever showNavBroadReciever = null;
    /**
     * Holds one fragment and tab view per bar button, so it must be filled by addFragment before
     * the pager is given it in loadNavBar.
     */
    private MainTabPagerAdapter tabPagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager());
    private HashMap<String, BarInfo> hashMapTabBar = new HashMap<>();
    /**
     * Replaced by the tab setting's buttons in loadNavBar; index i here must match tab i of
     * mTabLayout, because the custom-view loop reads listTabBar.get(i) for every tab.
     */
    private List<BarInfo> listTabBar = new ArrayList<>();

    private MyViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView tvMainNavMark = null;

    // 当前选中的Fragment
    private Fragment currFragment;
    /**
     * Stops checkPassword from stacking a second dialog while this instance lives; reset in
     * onDestroy.
     */
    private boolean isShowAlert = false;
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    private long firstTime = 0;
    private TabLayout.OnTabSelectedListener onTabSelectedListener;
    private IntentFilter intentFilter;
    /**
     * Static so code outside this instance can tell whether a main screen exists; set in onCreate
     * and disIntent, cleared in onDestroy.
     */
    public static boolean hasMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMain = true;
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CMPCacheManager.clear();
        setContentView(R.layout.activity_main_webview);
        intentFilter = new IntentFilter("CMP.ShowNavBroadReciever");
        showNavBroadReciever = new ShowNavBroadReciever();
        showNavBroadReciever.setNavBarLinserer(this);
        this.registerReceiver(showNavBroadReciever, intentFilter);

        // The speech service and engine start only when the stored value is exactly "200" or
        // "44002"; a missing value fails both equals checks, so nothing starts.
        String code = LocalDataUtile.getDataForKey("speesh_n");
        CMPLog.i("cmpdev", code + "code");
        if (String.valueOf(200).equals(code) || String.valueOf(44002).equals(code)) {
            Intent intent1 = new Intent(this, SpeechMyServerOpen.class);
            startService(intent1);
            // An exception from engine setup is only logged, so the rest of onCreate still builds
            // the tabs.
            try {
                SmartEngine.getInstance(this);//小致初始化，上传语法
            } catch (Exception e) {
                CMPLog.e("小致初始化，上传语法失败-----"+e.getMessage());
            }
        }

        // Looked up after setContentView; loadNavBar below needs all three views.
        mViewPager = (MyViewPager) findViewById(R.id.vp_main_content);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tvMainNavMark = (TextView) findViewById(R.id.tv_main_nav_mark);

        MAppManager.resetStaticApps();
        SchduleManager.checkScheduleSync(this);
        // hideIds is null when the launching intent carries no such extra, and is passed on
        // unchanged.
        String hideIds = getIntent().getStringExtra("hideIds");
        // loadNavBar may call finish, yet disIntent and checkPassword below still run.
        loadNavBar(hideIds);
        disIntent(getIntent());
        checkPassword();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        disIntent(intent);
    }

    /**
     * 处理传过来的消息，跳转到具体页面
     */
    private void disIntent(Intent intentt) {
        hasMain = true;
        // A push intent wins: when both isPush and showLogin are true, only the push branch runs.
        boolean isPush = intentt.getBooleanExtra("isPush", false);
        boolean showLogin = intentt.getBooleanExtra("showLogin", false);
        if (isPush) {
            String readOnly = intentt.getStringExtra("readOnly");
            // Any readOnly value other than exactly "readonly", null included, opens
            // WebViewActivity with isPush set.
            if (readOnly == null || !"readonly".equals(readOnly)) {
                Intent intentP = new Intent(this, WebViewActivity.class);
                intentP.putExtra("isPush", true);
                startActivity(intentP);
            }
        } else if (showLogin) {//跳转到登录界面
            Intent intentP = new Intent(this, LoadActivity.class);
            intentP.putExtra("showLogin", true);
            startActivity(intentP);
            // Finishing removes this screen, so Back from the login screen does not return here.
            finish();
        }
    }

    /**
     * 检查密码是否过期或强度不足，需要时弹框提示修改密码
     */
    private void checkPassword() {
        //是否已显示过密码提示框
        String show_rp = LocalDataUtile.getDataForKey("show_rp", false);
        // The "show_rp" flag is saved as "true" before the user info is checked, so the prompt is
        // tried only once while that key stays "true", even when no dialog appears because the
        // user info is null or the password passes.
        String yes = "true";
        if (!yes.equals(show_rp)) {
            LocalDataUtile.saveDataForKey("show_rp", "true", true, false);
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                boolean passwordOvertime = userInfo.isPasswordOvertime();//密码过期
                boolean passwordStrong = userInfo.isPasswordStrong();//密码强度
                // The dialog is built when either check fails, e.g. a strong but expired password
                // still triggers it.
                if (passwordOvertime || !passwordStrong) {
                    final CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                    cmpDialogEntity.setMessage(getResources().getString(R.string.login_verify_message));
                    cmpDialogEntity.setTitle(getResources().getString(R.string.login_verify_title));
                    List<String> listbutton = new ArrayList<>();
                    listbutton.add(getResources().getString(R.string.login_verify_ok));
                    cmpDialogEntity.setButtonTitles(listbutton);
                    if (!isShowAlert) {
                        isShowAlert = true;
                        CMPDialogUtile.showAlertView(this, cmpDialogEntity, new CMPDialogUtile.DilagOnClickButton() {
                            @Override
                            public void buttonOnClick(int index) {
                                // The single button opens the latest "my"/"m3" app path with
                                // "/layout/my-account-pwd.html" appended in a WebViewActivity,
                                // without a transition animation.
                                String appPath = MAppManager.getLatestVersion("my", "m3");
                                String url = appPath + "/layout/my-account-pwd.html";
                                Intent intent = new Intent();
                                intent.putExtra("url",url);
                                intent.setClass(MainActivity.this, WebViewActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        }, true);
                    }
                }
            }
        }
    }

    /**
     * desc：加载底部按钮数据
     *
     * @Params: String hideIds: 底部隐藏的按钮
     */
    private void loadNavBar(String hideIds) {
        // A null setting means no tabs can be built, so the user is sent back to LoadActivity and
        // this activity finishes.
        TabSetting tabSetting = NavBarUtile.getTabBarSetting(hideIds);
        if (tabSetting == null) {//不能初始化底部按钮时，回到登录界面重新设置服务器地址
            Toast.makeText(this, "应用加载失败，请重新设置服务器地址", Toast.LENGTH_SHORT).show();
            Intent intentP = new Intent(this, LoadActivity.class);
            intentP.putExtra("showLogin", true);
            startActivity(intentP);
            finish();
            return;
        }
        listTabBar = tabSetting.getBarButtons();
        tabPagerAdapter.setTypeface(tabSetting.getTtfPath());
        tabPagerAdapter.setTabSetting(tabSetting);
        // When no default is stored the fallback "58" is used; the loop below looks for a tab with
        // that app id.
        String defAppID = LocalDataUtile.getDataForKey("defaultIndex_n");
        if (defAppID == null) {//没有默认首页时使用58
            defAppID = "58";
        }
        tabPagerAdapter.setDefAppID(defAppID);
        // 默认选中0，如果有默认首页的话，则选中默认首页
        int deftSelect = 0;
        // 是否找到默认页
        boolean isConditionDef = false;
        // Adds one fragment per button in list order; when several buttons share the default id,
        // the last match wins because deftSelect is overwritten.
        for (int i = 0; i < listTabBar.size(); i++) {
            BarInfo barInfo = listTabBar.get(i);
            tabPagerAdapter.addFragment(barInfo);
            if (defAppID != null && defAppID.equals(barInfo.getAppId())) {
                deftSelect = i;
                isConditionDef = true;
            }
        }
        // When the default app id matches no tab, tab 1 is chosen, or tab 0 when the bar holds a
        // single button; that id is then passed to the adapter as the default.
        if (!isConditionDef && !listTabBar.isEmpty()) {//默认页面在底部按钮中找不到则选中第二个按钮
            // Example: five buttons and no match selects index 1; an empty list skips this block
            // and deftSelect stays 0.
            deftSelect = listTabBar.size() > 1 ? 1 : 0;
            BarInfo barInfo = listTabBar.get(deftSelect);
            tabPagerAdapter.setDefAppID(barInfo.getAppId());
        }
        // Keeps pages within four positions of the current one alive, so with five or fewer tabs
        // no page is torn down when switching.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(tabPagerAdapter);
        tabPagerAdapter.notifyDataSetChanged();
        // Creates one tab per adapter page, replacing any existing tabs; the loop below then gives
        // each one its BarInfo tag and custom view.
        mTabLayout.setupWithViewPager(mViewPager);
        //设置 底部导航栏 每项 自定义的View
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            BarInfo barInfo = listTabBar.get(i);
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // The BarInfo tag is what setBadge matches against, independent of tab position.
            tab.setTag(barInfo);
            tab.setCustomView(tabPagerAdapter.getTabView(i));
        }
        //TabLayout 选中监听， 也处理 切换页面逻辑
        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    // The listener drives paging itself: the pager jumps without smooth scrolling,
                    // and the page's fragment is remembered as currFragment for onActivityResult.
                    tabPagerAdapter.setTabSelected(tab.getPosition());
                    mViewPager.setCurrentItem(tab.getPosition(), false);
                    Fragment fragment = tabPagerAdapter.getItem(mViewPager.getId(), tab.getPosition());
                    currFragment = fragment;
                    // Web pages load on each selection; a contact page is only relaid out and
                    // refreshed once its view exists.
                    if (fragment instanceof FragmentWeb) {
                        ((FragmentWeb) fragment).load();
                    } else if (fragment instanceof ContactFragment) {
                        View view = fragment.getView();
                        if(view != null) {
                            view.requestLayout();
                            ((ContactFragment) fragment).refresh();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    // Lets the adapter restore the unselected look of the tab being left.
                    tabPagerAdapter.setTabUnSelected(tab.getPosition());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // Added before the default tab is selected so that select() below goes through
        // onTabSelected and loads the page.
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        // When deftSelect is 0, tab 0 is usually already selected by setupWithViewPager, so
        // select() reaches the empty onTabReselected and currFragment stays null; with an empty
        // list getTabAt returns null and nothing is selected.
        TabLayout.Tab defTab = mTabLayout.getTabAt(deftSelect);
        if (defTab != null) {
            // Marked selected directly because select() does not always reach onTabSelected.
            tabPagerAdapter.setTabSelected(deftSelect);
            defTab.select();
        }
    }

    /**
     * desc：清理底部菜单
     */
    private void clearTab() {
        // Tears down in order: data, then the tab binding and listener, then the pager's adapter;
        // loadNavBar would have to run again to rebuild the bar.
        hashMapTabBar.clear();
        listTabBar.clear();
        tabPagerAdapter.removeFragment();
        tabPagerAdapter.clearAllData();
        mTabLayout.setupWithViewPager(null);
        mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        mViewPager.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when onCreate got far enough to create it.
        if (showNavBroadReciever != null)
            unregisterReceiver(showNavBroadReciever);
        isShowAlert = false;
        hasMain = false;
        // Stops the online timer service along with the main screen.
        OnlineTimerUtile.stopOnLineTimerService(this);
    }

    @Override
    public void showButtonNavBar(String hideIds) {
    }

    @Override
    public void setBadge(String appID, boolean isShow) {//小红点
        // Every tab whose tagged app id equals appID gets its dot shown or hidden; appID must be
        // non-null because equals is called on it.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            tabPagerAdapter.getItemBarInfo(i);
            TabLayout.Tab tabItem = mTabLayout.getTabAt(i);
            Object objBarInfo = tabItem.getTag();
            if (objBarInfo instanceof BarInfo) {
                BarInfo barInfo = (BarInfo) objBarInfo;
                if (appID.equals(barInfo.getAppId())) {
                    if (isShow) {
                        tabItem.getCustomView().findViewById(R.id.main_tab_tv_dot).setVisibility(View.VISIBLE);
                    } else {
                        tabItem.getCustomView().findViewById(R.id.main_tab_tv_dot).setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Override
    public void setDefaultIndex(String appID) {
        // Only saved here; loadNavBar reads "defaultIndex_n" the next time it runs.
        LocalDataUtile.saveDataForKey("defaultIndex_n", appID, true);
    }

    @Override
    public void addMask(String color) {
        if (tvMainNavMark != null) {
            // The color comes without '#', e.g. "80000000" becomes "#80000000"; Color.parseColor
            // throws IllegalArgumentException for text it cannot parse.
            tvMainNavMark.setBackgroundColor(Color.parseColor("#" + color));
            tvMainNavMark.setVisibility(View.VISIBLE);
            // An empty click listener makes the mask clickable, so it consumes taps instead of
            // passing them to the views beneath.
            tvMainNavMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            tvMainNavMark.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so the empty click handler
                    // can still run on release.
                    CopyOffDB.copyDB(MainActivity.this);
                    return false;
                }
            });
        }
    }

    @Override
    public void removeMask() {
        if (tvMainNavMark != null) {
            tvMainNavMark.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeButtonNavBar() {

    }

    @Override
    public void showStart() {

    }

    @Override
    public void closeStart() {

    }

    @Override
    public void loadStartPic() {

    }

    @Override
    public void showRobortButton() {
        super.showRobortButton();
        // Shows this activity's own robot button after the base class handles the call.
        findViewById(R.id.img_Robort).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRobortButton() {
        super.hideRobortButton();
        findViewById(R.id.img_Robort).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The default tab is selected before the pager adds its pages, so until a tab is tapped
        // the current page is looked up here.
        if (currFragment == null) {
            // Falls back to the page the pager currently shows.
            currFragment = tabPagerAdapter.getItem(mViewPager.getId(), mViewPager.getCurrentItem());
        }
        if (currFragment != null) {
            if (currFragment instanceof FragmentWeb) {
                ((FragmentWeb) currFragment).refreshPageData();
            } else if (currFragment instanceof ContactFragment) {
                ((ContactFragment) currFragment).refresh();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //监听键盘的返回键
            case KeyEvent.KEYCODE_BACK:
                //两次触发退出返回键的间隔时间
                long secondTime = System.currentTimeMillis();
                // Example: first press at 10000 ms shows the hint and sets firstTime; a press at
                // 11500 (gap 1500) finishes, while one at 12500 (gap 2500) shows the hint again.
                if (secondTime - firstTime > 2000) { //两次按键间隔超过2秒时，提示再按一次
                    Toast.makeText(this, "再按一次返回键退出关闭程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;//更新firstTime
                    return true;
                } else {
                    finish();
                }
                break;
            default://覆盖父类
                // Keys other than Back keep the base class behaviour.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
