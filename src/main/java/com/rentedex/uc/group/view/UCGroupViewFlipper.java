/*
 * Holds one refreshable list of groups for a pager page and opens chats from it. open must run
 * first: it stores the user, inflates the list layout, adds it as the only child and binds a
 * TArrayListAdapter whose row callback sets the group name and the click handlers. The controller
 * then replaces rows with setVFDisplayedChild or refreshListView and appends rows with
 * loadMoreListView. A tap opens a group chat and finishes the current activity; a long press opens
 * the group detail screen.
 */
package com.rentedex.uc.group.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentedex.cmp.R;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.TArrayListAdapter;
import com.rentedex.uc.adapter.ViewGropMap;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.entity.common.MOrgMember;
import com.rentedex.uc.group.ui.UCAddGroupActivity;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.ui.view.RefreshListLayout;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.List;

/**
 * 群组列表
 * 
 */
public class UCGroupViewFlipper extends ViewFlipper {

    /** 栏目页 */
    public final static int C_iPublicinfoModelPage = 0;
    /** 正文页 */
    public final static int C_iPublicinfoContentPage = 1;
    /** 当前栏目节点 */
    private long currentTypeID = 0;
    /** 当前栏目节点级别 */
    private int currentLevel = 0;
    /** 当前用户jid */
    private String myJid;
    /** 用户信息 */
    private MOrgMember member;
    /** 栏目列表 */
    private RefreshListLayout modelListView;
    /** 栏目列表 */
    private TArrayListAdapter<GroupInfo> modelAdapter;
    /** 当前Activity */
    private BaseActivity context;

    public UCGroupViewFlipper(Context context) {
        this(context, null);
    }

    public UCGroupViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a BaseActivity, since the cast fails otherwise and the click
        // handlers start activities through it.
        this.context = (BaseActivity) context;
    }

    /** 设置用户信息,创建控件 */
    public void open(String myJid, MOrgMember member) {
        this.myJid = myJid;
        this.member = member;
        modelListView = (RefreshListLayout) LayoutInflater.from(context).inflate(R.layout.uc_view_listm, null);
        modelAdapter = new TArrayListAdapter<GroupInfo>(context);
        // Calling open again would add a second list view, and the fields would then point at the
        // newest one.
        addView(modelListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setModelAdapter();
    }

    /** 设置栏目列表Adapter */
    private void setModelAdapter() {
        modelAdapter.setLayout(R.layout.uc_view_group_list_item);
        modelAdapter.setDrawViewEx(new TArrayListAdapter.IOnDrawViewEx<GroupInfo>() {
            @Override
            public void OnDrawViewEx(Context aContext, GroupInfo obj, ViewGropMap view, int aIndex) {
            	TextView tvGroupName = (TextView) view.getView(R.id.tv_group_name);
            	tvGroupName.setText(obj.getGroupName());
            	// Listeners are set each time a row is drawn, so a reused row view always acts on
            	// the group it currently shows.
            	setModelItemOnclick(aContext,obj,view,aIndex);
            }
        });
        modelListView.setAdapter(modelAdapter);
    }

    /**
     * 
     * @param p0
     *            当前级别<br/>
     * @param groupInfoList
     *            群组列表集合<br/>
     */
    public void setVFDisplayedChild(int p0, List<GroupInfo> groupInfoList) {
        // Child 0 is the list added in open; currentLevel takes the page index and currentTypeID
        // goes back to 0.
        super.setDisplayedChild(0);
        currentLevel = p0;
        currentTypeID = 0;
        refreshListView(groupInfoList);
    }

    /**
     * 刷新列表数据
     * 
     * @param groupInfoList
     *            新的列表数据<br/>
     */
    public void refreshListView(List<GroupInfo> groupInfoList) {
        // Replaces every row; onGetMoreViewAfterRequest gets the size of this list, so an empty
        // list reports 0.
        modelAdapter.clear();
        modelAdapter.addListData(groupInfoList);
        modelAdapter.notifyDataSetChanged();
        modelListView.onGetMoreViewAfterRequest(groupInfoList.size());
    }

    /**
     * 加载更多列表数据
     * 
     * @param groupInfoList
     *            追加的列表数据<br/>
     */
    public void loadMoreListView(List<GroupInfo> groupInfoList) {
        // Appends without clearing, so passing the same batch twice shows its rows twice; the
        // batch size, not the total, goes to the refresh layout.
        modelAdapter.addListData(groupInfoList);
        modelAdapter.notifyDataSetChanged();
        modelListView.onGetMoreViewAfterRequest(groupInfoList.size());
    }

    /**
     * 取得级别,固定返回0
     */
    private int getLevel(int level) {
        // The argument is ignored.
        return 0;
    }
    
    /**
     * 模板栏目点击事件,进入群聊
     */
    private void setModelItemOnclick(final Context aContext, final GroupInfo groupInfo,final ViewGropMap view, final int aIndex) {
        view.getView(R.id.rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until open has supplied a non-empty jid and a member.
                if (!TextUtils.isEmpty(myJid) && member != null) {
                    Intent intent = new Intent(context, UCChatActivity.class);
                    Bundle extras = new Bundle();
                    // The org ID becomes a string by concatenation and the chat target name is
                    // left empty; the group name travels as its own field of UcChatParam.
                    String selfId = member.getOrgID()+"";
                    String selfName = member.getOrgName();
                    String chatType = "groupchat";
                    String chatTo = groupInfo.getGroupJid();
                    String chatToName = "";
                    String groupName = groupInfo.getGroupName();
					extras.putParcelable("UC_CHAT", new UcChatParam(myJid, chatTo, selfName, chatToName,groupName, chatType,selfId));
                    intent.putExtras(extras);
                    // The transition animation is set before the chat starts, and the stored
                    // unread count for this group's jid is cleared.
                    AnimCommon.set(R.anim.uc_push_left_in, R.anim.uc_push_left_out);
                    UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(context, chatTo);

                    // Starts the chat with request code 33 and then finishes the hosting activity.
                    context.startActivityForResult(intent, 33);
                    context.finish();
                }
            }
        });
        // 长按进入群组详情
        view.getView(R.id.rl).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Unlike the tap, the long press does not check myJid or member before opening the
                // detail screen.
                RecentContacts group = new RecentContacts();
                group.setBare(groupInfo.getGroupJid());
                group.setGroupname(groupInfo.getGroupName());
                group.setType("groupchat");
                Intent intent = new Intent(context, UCAddGroupActivity.class);
                intent.putExtra(UCAddGroupActivity.TYPE_KEY, UCAddGroupActivity.GROUP_DETAIL);
                intent.putExtra("groupJid", groupInfo.getGroupJid());
                intent.putExtra("groupName", groupInfo.getGroupName());
                intent.putExtra("UC_JID", myJid);
                intent.putExtra("group", group);
                context.startActivity(intent);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }
}
