/*
 * Lists the user's groups in a view pager driven by UCGroupPageControler, with three tabs that
 * pick the displayed page. The host toolbar gets a search item and a create item. Search switches
 * to a search layout that filters the controller's groups by name, and isSearchFlag tells the
 * return button whether to leave search or finish. Create opens person selection, and
 * onActivityResult starts a single or group chat from the result. A broadcast receiver refreshes
 * the displayed page when groups are added or destroyed, and tapping a group opens its group chat.
 */
package com.rentedex.uc.group.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonEntity;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.TArrayListAdapter;
import com.rentedex.uc.adapter.ViewGropMap;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.entity.common.MOrgMember;
import com.rentedex.uc.entity.common.MPageData;
import com.rentedex.uc.group.view.UCGroupPageControler;
import com.rentedex.uc.group.view.UCGroupSearchLayout;
import com.rentedex.uc.ui.PublicinfoViewPager;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.ui.view.FillListView;
import com.rentedex.uc.ui.view.TabLayout;
import com.rentedex.uc.utils.UCCurrueUserUtile;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.ArrayList;
import java.util.List;

public class UCGroupListFragment extends Fragment implements View.OnClickListener {
    /**
     * Page indexes passed to controler.setDisplayedPage; onClick maps each tab view to one of
     * them.
     */
    public static final int C_iGROUP_COMMUNICATE = 0;
    public static final int C_iGROUP_SYSTEM = 1;
    public static final int C_iGROUP_PROJECT = 2;// 群组
    /**
     * One of the two actions the receiver listens for; the other is the destroy-group action.
     */
    public static final String ADD_GROUP_ACTION_NAME = "com.rentedex.mobile.android.ADD_GROUP";
    private View v;
    private PublicinfoViewPager mViewPager;
    private UCGroupPageControler controler;
    private TextView tvCommunicate;
    private TextView tvSystem;
    private TextView tvCollaborate;
    private TabLayout tabLayout;
    private String myJid;
    private BroadcastReceiver mGroupHandlerReceiver;
    protected Toolbar m1Bar;
    private UCGroupSearchLayout searchLayout;
    private LinearLayout groupListLayout;
    private FillListView<GroupInfo> fill;
    private MenuItem miSearch;
    private MenuItem miCreate;
    /**
     * True from the search menu tap until the return button leaves search. While it is false, the
     * return button finishes the activity.
     */
    private boolean isSearchFlag;
    private BaseActivity baseActivity;
    private MOrgMember member;
    private UCGroupListActivity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes the displayed page on either group broadcast. The controler null check covers
        // broadcasts that arrive before onCreateView has created it.
        mGroupHandlerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent aIntent) {
                if (controler != null) {
                    controler.reFreshInitDisplayedPage();
                }

            }
        };
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ADD_GROUP_ACTION_NAME);
        intentfilter.addAction("com.rentedex.mobile.android.DESTORY_GROUP");
        // Registered on the host activity and unregistered in onDestroy.
        getActivity().registerReceiver(mGroupHandlerReceiver, intentfilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.uc_fragment_group_list, null);
        searchLayout = (UCGroupSearchLayout) v.findViewById(R.id.cl_search);
        groupListLayout = (LinearLayout) v.findViewById(R.id.ll_uc_group_list);
        // The host must be a UCGroupListActivity. myJid is read before initView, because the
        // controller is built with it.
        activity = (UCGroupListActivity) getActivity();
        myJid = activity.getIntent().getStringExtra("UC_JID");
        member = UCCurrueUserUtile.getCurrentUser();
        // Order matters here. showM1Bar sets miSearch and miCreate, which setSearchAndBackEvent
        // attaches listeners to, and initView creates the controler that the search listener
        // reads.
        showM1Bar();
        initView();
        setSearchAndBackEvent();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGroupHandlerReceiver != null) {
            getActivity().unregisterReceiver(mGroupHandlerReceiver);
        }
        // The controller listens for group packets from the app-wide listener until now.
        AppContext app = (AppContext) getActivity().getApplication();
        if (app.packetListener != null) {
            app.packetListener.deleteObserver(controler);
        }
    }

    private void showM1Bar() {
        baseActivity = (BaseActivity) getActivity();
        m1Bar = baseActivity.getToolbar();
        baseActivity.setHanderTitle(getActivity().getString(R.string.uc_choose_group));

        m1Bar.inflateMenu(R.menu.uc_menu_grouplist);
        miSearch = m1Bar.getMenu().findItem(R.id.uc_menu_grouplist_search);
        miCreate = m1Bar.getMenu().findItem(R.id.uc_menu_grouplist_creat);
        // Opens group creation with the current user's organization as the one preselected node,
        // its id turned into a string.
        miCreate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AppContext application = (AppContext) getActivity().getApplication();
                MOrgMember member = UCCurrueUserUtile.getCurrentUser();
                SelectPersonResultEntity mlNodes = new SelectPersonResultEntity();
                List<SelectPersonEntity> nodeList = new ArrayList<>();
                SelectPersonEntity node = new SelectPersonEntity();
                // With no current user, the selection list stays empty.
                if (member != null) {
                    node.setId("" + member.getOrgID());
                    node.setName(member.getOrgName());
                    nodeList.add(node);
                }
                mlNodes.setOrgResult(nodeList);
                // This fragment is passed along, and onActivityResult below handles the selection
                // result code.
                UCJumpUtils.getInstance().jumpToCreateGroup(UCGroupListFragment.this, myJid, mlNodes);
                return true;
            }
        });
    }

    /**
     * 初始化搜索和回退选择事件
     */
    private void setSearchAndBackEvent() {
        // Built for each new view, on that view's refresh layout.
        fill = new FillListView<>(getActivity(), searchLayout.getRefreshListLayout());
        fill.setListViewAdapter(R.layout.uc_view_group_list_item, new TArrayListAdapter.IOnDrawViewEx<GroupInfo>() {
            @Override
            public void OnDrawViewEx(Context aContext, final GroupInfo groupInfo, ViewGropMap aGrop, int aIndex) {
                TextView tvGroupName = (TextView) aGrop.getView(R.id.tv_group_name);
                tvGroupName.setText(groupInfo.getGroupName());
                setModelItemOnclick(groupInfo, aGrop, aIndex);
            }
        });
        miSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Enters search mode: title, close icon, hidden menu items and the visible search
                // layout change together here, and the return button undoes each of them.
                isSearchFlag = true;
                //设置搜索标题样式
                baseActivity.setHanderTitle(getResources().getString(R.string.uc_search_group));
                //设置返回按钮样式
                m1Bar.setNavigationIcon(R.drawable.uc_ic_banner_close);

                //设置M1bar右控件
                miSearch.setVisible(false);
                miCreate.setVisible(false);

                //跳转到搜索组件
                searchLayout.setVisibility(View.VISIBLE);

                //设置搜索组件模糊查询事件
                searchLayout.setSearchLayout(new UCGroupSearchLayout.OnUCGroupSearchListener() {
                    @Override
                    public void success(String condition) {
                        // Each query filters the controller's full group list again, not the
                        // previous results.
                        List<GroupInfo> sourceList = controler.getAllGroupInfoList();
                        List<GroupInfo> resultList = filterGroupInfoList(sourceList, condition);
                        MPageData<GroupInfo> result = new MPageData<>();
                        result.setDataList(resultList);
                        result.setTotal(resultList.size());
                        // The total equals the match count; for example, 3 matching groups give
                        // total 3. The list content is cleared and then replaced.
                        fill.clearAfterSetListViewContent(result);

                    }
                });
                return true;
            }
        });

        //设置返回按钮事件
        baseActivity.setOnReturnButtonListener(new BaseActivity.OnReturnButtonListener() {
            @Override
            public void onClick(View v) {
                //如果在搜索模块
                if (isSearchFlag) {
                    // In search mode, the keyboard is hidden first, while the search field still
                    // belongs to a visible window.
                    hideSoftInput(searchLayout.getEditText());
                    //跳转到群组列表
                    searchLayout.setVisibility(View.GONE);
                    groupListLayout.setVisibility(View.VISIBLE);

                    //设置M1bar标题样式
                    baseActivity.setHanderTitle(getResources().getString(R.string.uc_choose_group));
                    //设置M1bar返回按钮样式
                    m1Bar.setNavigationIcon(R.drawable.uc_ic_banner_return);
                    //设置M1bar 右控件样式
                    miSearch.setVisible(true);
                    miCreate.setVisible(true);

                    searchLayout.setVisibility(View.GONE);
                    // Also hides the result list, so the previous results are not shown when the
                    // search layout appears again.
                    searchLayout.getRefreshListLayout().setVisibility(View.GONE);
                    isSearchFlag = false;
                }
                //如果在群组列表模块
                else {
                    // Outside search, the return button closes the group list.
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 过滤搜索条件
     *
     * @param sourceList 数据源
     * @param condition  搜索条件
     * @return 结果 List
     */
    private List<GroupInfo> filterGroupInfoList(List<GroupInfo> sourceList, String condition) {
        // Case-sensitive substring match, and groups with an empty name are skipped. Example:
        // "dev" matches "devops" but not "Dev team", and an empty condition matches every named
        // group.
        List<GroupInfo> resultList = new ArrayList<>();
        for (GroupInfo groupInfo : sourceList) {
            String groupName = groupInfo.getGroupName();
            if (!TextUtils.isEmpty(groupName) && groupName.contains(condition)) {
                resultList.add(groupInfo);
            }
        }
        return resultList;
    }

    /**
     * 给列表项设置单击事件
     */
    private void setModelItemOnclick(final GroupInfo newGroupInfo, ViewGropMap aGrop, int aIndex) {
        aGrop.getView(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a jid or a current user, the tap does nothing.
                if (!TextUtils.isEmpty(myJid) && member != null) {
                    Intent intent_message = new Intent(activity, UCChatActivity.class);
                    Bundle bundle = new Bundle();
                    String memberId = member.getOrgID() + "";
                    String myName = member.getOrgName();
                    // Group chat: the target is the group's jid, the memberId is the current
                    // user's org ID, and toName stays empty.
                    String chatType = "groupchat";
                    String chatTo = newGroupInfo.getGroupJid();
                    String toName = "";
                    String groupName = newGroupInfo.getGroupName();
                    bundle.putParcelable("UC_CHAT", new UcChatParam(myJid, chatTo, myName, toName, groupName, chatType, memberId));
                    intent_message.putExtras(bundle);
                    AnimCommon.set(R.anim.uc_push_left_in, R.anim.uc_push_left_out);
                    UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(activity, chatTo);
                    getActivity().startActivity(intent_message);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 初始化vp,注册控制器
     */
    private void initView() {
        mViewPager = (PublicinfoViewPager) v.findViewById(R.id.vp_uc_group_list);
        // The controller drives the pager with this user's jid, and showAdapterView fills the
        // pager.
        controler = new UCGroupPageControler((BaseActivity) getActivity(), this, mViewPager, myJid);
        controler.showAdapterView();

        tvCommunicate = (TextView) v.findViewById(R.id.tv_group_communicate);
        tvSystem = (TextView) v.findViewById(R.id.tv_group_system);
        tvCollaborate = (TextView) v.findViewById(R.id.tv_group_project);

        tvCommunicate.setOnClickListener(this);
        tvSystem.setOnClickListener(this);
        tvCollaborate.setOnClickListener(this);

        tabLayout = (TabLayout) v.findViewById(R.id.tl_group_tab);
        // The communicate tab starts out pressed, matching page C_iGROUP_COMMUNICATE.
        tabLayout.setDefautPress(R.id.tv_group_communicate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_group_communicate:
                controler.setDisplayedPage(C_iGROUP_COMMUNICATE);
                break;
            case R.id.tv_group_system:
                controler.setDisplayedPage(C_iGROUP_SYSTEM);
                break;
            case R.id.tv_group_project:
                controler.setDisplayedPage(C_iGROUP_PROJECT);
                break;
        }
        // Marks the tapped tab as pressed after its page is selected.
        tabLayout.setDefautPress(view.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result code finishes the activity first; the result is still handled below before
        // the activity is gone.
        if (resultCode == SelectPersonActivity.C_iSelectPersonActivity_ResultCode) {
            getActivity().finish();
        }
        if (resultCode == SelectPersonActivity.C_iSelectPersonActivity_ResultCode) {
            // The "result" extra holds JSON that Gson maps onto SelectPersonResultEntity.
            String resultData = data.getStringExtra("result");
            Gson g = new Gson();
            SelectPersonResultEntity selectPersonResultEntity = g.fromJson(resultData, SelectPersonResultEntity.class);
            // A missing type defaults to a single person chat; the group type creates a group chat from the
            // selection.
            int selecetType = data.getIntExtra("type_key", SelectPersonActivity.C_iSelector_UC_creatSingle);
            List<SelectPersonEntity> selectPersonEntities;
            switch (selecetType) {
                case SelectPersonActivity.C_iSelector_UC_creatSingle:
                    selectPersonEntities = selectPersonResultEntity.getOrgResult();
                    // The single-chat type takes only the first selected person; an empty selection throws.
                    UCJumpUtils.chatToOther(getActivity(), selectPersonEntities.get(0).getId(),
                            selectPersonEntities.get(0).getName());
                    break;
                case SelectPersonActivity.C_iSelector_UC_creatGroup:
                    // The group type passes the whole selection entity, not just the first person.
                    UCJumpUtils.createChatGroup(getActivity(), selectPersonResultEntity);
                    break;
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput(EditText editText) {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a field exists.
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        if (manager.isActive()) {
            if (editText != null) {
                manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
