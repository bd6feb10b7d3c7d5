/*
 * Drives the main screen's tab pager from an ordered list of BarInfo entries. Each position yields
 * a native contacts page, a native message list or a web page, and each tab gets a custom view
 * with icon, title and dot TextViews. Those views are appended to three parallel lists, so
 * setTabSelected, setTabUnSelected and setDotVisibility reach them by position only if getTabView
 * ran once per position in order from 0. setTabSetting must come before getTabView or any
 * selection call, and setTypeface must come before getTabView for the icon font to apply.
 * clearAllData empties the lists for a rebuild.
 */
package com.rentedex.cmp.ui.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.apps.entity.BarInfo;
import com.rentedex.cmp.plugins.apps.entity.TabSetting;
import com.rentedex.cmp.plugins.offlinecontacts.activity.ContactFragment;
import com.rentedex.cmp.ui.FragmentWeb;
import com.rentedex.cmp.ui.fragment.FragmentMsg;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainTabPagerAdapter extends CMPFragmentPagerAdapter {
    /**
     * Index i holds the icon view built by the i-th getTabView call; the name and dot lists follow
     * the same order.
     */
    private final List<TextView> mListIcon = new ArrayList<>();
    private final List<TextView> mListName = new ArrayList<>();
    private final List<TextView> mListDot = new ArrayList<>();
    private final List<BarInfo> barInfos = new ArrayList<>();
    private TabSetting commonTabSetting;
    private Typeface fontFace;
    /**
     * Kept for removeFragment and for the tag lookup in getItem(int, int).
     */
    private FragmentManager mFragmentManager;
    //配置成主页的appid
    private String defAppID="58";
    public MainTabPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    /**
     * A null path is ignored, and a file that fails to load leaves the previous typeface in place.
     */
    public void setTypeface(String ttfPath) {
        if (ttfPath != null) {
            try {
                fontFace = Typeface.createFromFile(ttfPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addFragment(BarInfo mBarInfo) {
        barInfos.add(mBarInfo);
    }

    public void setDefAppID(String appID) {
        defAppID=appID;
    }


    /**
     * Removes every fragment the manager holds, each in its own committed transaction.
     */
    public void removeFragment() {
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment ft : fragmentList) {
                mFragmentManager.beginTransaction().remove(ft).commit();
            }
        }
    }

    /**
     * Clears the tab views and the bar entries together, so lists and positions stay aligned for
     * the next round of addFragment and getTabView calls.
     */
    public void clearAllData() {
        mListIcon.clear();
        mListName.clear();
        mListDot.clear();
        barInfos.clear();
    }

    /**
     * 根据tab的位置获取对应的fragment
     */
    public Fragment getItem(int viewId, int position) {
        // Looks up a fragment already added under the tag that makeFragmentName builds;
        // findFragmentByTag returns null when there is none.
        long itemId = getItemId(position);
        String name = makeFragmentName(viewId, itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        return fragment;
    }

    @Override
    protected Fragment getItem(int position) {
        CMPLog.e("加载第几个页面" + position);
        Fragment fragment = null;
        // A position past the last bar entry yields null.
        if (barInfos.size() > position) {
            BarInfo barInfo = barInfos.get(position);
            // AppId "62" opens the native contact page, "55" the native message list; every other
            // appId opens a web page for its URL.
            if (barInfo.getAppId().equals("62"))
                fragment = new ContactFragment();
            else if (barInfo.getAppId().equals("55"))
                fragment = new FragmentMsg();
            else {

                fragment = new FragmentWeb().setUrl(barInfo.getUrl());
                // Only a web tab whose appId equals defAppID is flagged as the first page; with
                // the default "58", that tab's FragmentWeb gets setFirst(true).
                if (barInfo.getAppId().equals(defAppID)) {
                    ((FragmentWeb) fragment).setFirst(true);
                }
            }
        }
        return fragment;
    }



    public BarInfo getItemBarInfo(int position) {
        // Out-of-range positions return null here, unlike getPageTitle, which indexes the list
        // directly.
        if (position < 0 || barInfos == null || position >= barInfos.size())
            return null;
        return barInfos.get(position);
    }

    @Override
    public int getCount() {
        return barInfos.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return barInfos.get(position).getLocatTitle();
    }

    public View getTabView(int position) {

        // Inflated with the application context and with no parent.
        View view = View.inflate(AppContext.getInstance(), R.layout.activity_main_tab_item, null);
        TextView tv_icon = (TextView) view.findViewById(R.id.main_tab_tv_icon);
        TextView tv_name = (TextView) view.findViewById(R.id.main_tab_tv_name);
        TextView tv_dot = (TextView) view.findViewById(R.id.main_tab_tv_dot);

        tv_name.setText(getPageTitle(position));
        // The title starts in its normal color, and setTabSelected applies the selected state
        // later.
        tv_name.setTextColor(Color.parseColor(commonTabSetting.getTitleColor()));
        tv_icon.setTextColor(Color.parseColor(commonTabSetting.getIconNormalColor()));
        if (fontFace != null) {
            tv_icon.setTypeface(fontFace);
        }
        tv_icon.setText(barInfos.get(position).getNormalImage());
        // Appending here ties list index to call order, so a second call for the same position
        // shifts every later index.
        mListIcon.add(tv_icon);
        mListName.add(tv_name);
        mListDot.add(tv_dot);

        return view;
    }

    public void setTabSetting(TabSetting tabSetting) {
        commonTabSetting = tabSetting;
    }


    public void setTabSelected(int postion) {
        // Swaps in the selected colors and the selected glyph text; setTabUnSelected puts back the
        // normal ones.
        mListName.get(postion).setTextColor(Color.parseColor(commonTabSetting.getTitleSelectedColor()));
        mListIcon.get(postion).setTextColor(Color.parseColor(commonTabSetting.getIconSelectedColor()));
        mListIcon.get(postion).setText(barInfos.get(postion).getSelectedImage());
    }


    public void setTabUnSelected(int postion) {
        mListName.get(postion).setTextColor(Color.parseColor(commonTabSetting.getTitleColor()));
        mListIcon.get(postion).setTextColor(Color.parseColor(commonTabSetting.getIconNormalColor()));
        mListIcon.get(postion).setText(barInfos.get(postion).getNormalImage());
    }


    public void setDotVisibility(int postion, int visibility) {
        // visibility takes a View constant such as View.VISIBLE or View.GONE.
        mListDot.get(postion).setVisibility(visibility);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    private static String makeFragmentName(int viewId, long id) {
        // For viewId 5 and item id 2, the tag is "android:switcher:5:2".
        return "android:switcher:" + viewId + ":" + id;
    }


}
