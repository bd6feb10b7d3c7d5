/*
 * Shows one group's details: its name, its members in a grid, and the group master's name and
 * picture. Data arrives as a chain of replies from the app-wide packet listener, which this
 * fragment observes from onActivityCreated until onDestroy. update sorts each reply by packet ID
 * and posts a numbered message to the handler. Each handler step updates the views and sends the
 * next request: member jids lead to member ids, the member list leads to the single-group-info
 * query, and that info fills in the master. Tapping the communicate row opens the group chat and
 * finishes the host activity.
 */
package com.rentedex.uc.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.BaseFragment;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.group.adapter.UCGroupMembersAdapter;
import com.rentedex.uc.ui.MyPacketListener;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.utils.UCCurrueUserUtile;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * 功能描述：群组详情fragment
 */
public class UCGroupDetailFragment extends BaseFragment implements Observer, View.OnClickListener {


    private View v;
    private TextView tvGroupName;
    private GridView gvGroupMembers;
    /**
     * Member list shown in the grid. Message 2 replaces it only when the reply is non-empty.
     * update reads it to find the group master, so that lookup sees whatever list was loaded last.
     */
    private List<RecentContacts> contacts = new ArrayList<>();
    private String groupJid;
    private String myJid;
    private UCGroupMembersAdapter adapter;
    private MyPacketListener listener;
    private XMPPConnection conn;
    private TextView tvGroupMasterName;
    private String groupName;
    private ImageView ivMasterImage;
    private RelativeLayout rlCommunicate;
    private BaseActivity activity = null;
    private Toolbar m1Bar;
    private LinearLayout llGroupInfo;
    /**
     * Created in onActivityCreated on the thread running that callback. update posts every parsed
     * reply through it, so view changes run on that thread. Message codes: 1 carries member jids,
     * 2 carries member contacts, 3 carries group info.
     */
    private Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.uc_fragment_group_detail, null);

        initView();

        return v;
    }

    private void initView() {

        tvGroupName = (TextView) v.findViewById(R.id.tv_group_name);
        gvGroupMembers = (GridView) v.findViewById(R.id.gv_group_members);
        tvGroupMasterName = (TextView) v.findViewById(R.id.tv_group_master_name);
        ivMasterImage = (ImageView) v.findViewById(R.id.iv_master_pic);
        rlCommunicate = (RelativeLayout) v.findViewById(R.id.rl_communicate);
        llGroupInfo = (LinearLayout) v.findViewById(R.id.ll_group_info);
        rlCommunicate.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BaseActivity; any other activity makes this cast throw.
        activity = (BaseActivity) getActivity();
        m1Bar = activity.getToolbar();

        // The host intent's extras must carry groupJid, UC_JID and groupName. An intent without
        // extras leaves bundle null, and the next line throws.
        Bundle bundle = this.getActivity().getIntent().getExtras();
        groupJid = bundle.getString("groupJid");
        myJid = bundle.getString("UC_JID");
        groupName = bundle.getString("groupName");
        tvGroupName.setText(groupName);
        activity.setHanderTitle(groupName);
        // 获取连接和监听
        AppContext app = (AppContext) getActivity().getApplication();
        listener = app.packetListener;
        conn = app.connection();
        // With no listener, update is never called, so only the group name from the extras is
        // shown.
        if (listener != null) {
            listener.addObserver(this);
        }
        handler = new Handler() {
            private String groupType;
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Step 1 forwards the member jid string to ask for member ids. That reply
                    // comes back tagged "group_memberIds" and leads to step 2.
                    case 1:
                        String jids = msg.getData().getString("jids");
                        if (conn != null) {
                            SendPacket.getMemberidsByJid(conn, jids);
                        }
                        break;
                    case 2:
                        ArrayList<RecentContacts> newRecentContacts = msg.getData().getParcelableArrayList("contacts");
                        StringBuilder size = new StringBuilder();
                        // A null or empty reply keeps the previous list, so the count in the title
                        // still reflects it. Example: groupName "Team" and 5 contacts give the
                        // title "Team(5)".
                        if (newRecentContacts != null && newRecentContacts.size() > 0) {
                            contacts.clear();
                            contacts.addAll(newRecentContacts);
                        }
                        size.append("(").append(contacts.size()).append(")");
                        activity.setHanderTitle(groupName + size.toString());
                        adapter = new UCGroupMembersAdapter((BaseActivity) getActivity(), contacts);
                        gvGroupMembers.setAdapter(adapter);
                        // Group info is requested only after the members are in place, because
                        // update matches the master's jid against contacts.
                        if (conn != null) {
                            SendPacket.querySingleGroupInfo(conn, myJid, groupJid);
                        }
                        break;
                    case 3:
                        Bundle bundle = msg.getData();
                        bundle.getString("groupMasterJid");
                        String groupName = bundle.getString("groupName");
                        groupType = bundle.getString("groupType");
                        // Only group type "4" shows the master row. Any other type, including the
                        // empty string sent when the info is missing, hides llGroupInfo.
                        if("4".equals(groupType)){
                            tvGroupName.setText(groupName);
                            RecentContacts groupMaster = bundle.getParcelable("groupMaster");
                            if (groupMaster != null) {
                                tvGroupMasterName.setText(groupMaster.getName());
                            }
                            // The staff-leave icon is used when no member matched the master's jid
                            // or the match has no member id.
                            if (groupMaster == null || StringUtils.isEmpty(groupMaster.getMemberid())) {
                                ivMasterImage.setImageResource(R.drawable.uc_ic_staff_leave);
                            } else {
                                PicassoUtils.loadWithSession_Rel_path_UC(UCGroupDetailFragment.this.getActivity(), groupMaster.filePath, ivMasterImage);
                                ivMasterImage.setImageResource(R.drawable.uc_ic_head_img);
                            }
                        }else {
                            llGroupInfo.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        // Starts the reply chain. Without a connection nothing is requested, and the grid stays
        // empty.
        if (conn != null) {
            SendPacket.getGroupContactList(conn, groupJid);// 根据jid，获取群组成员idlist
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs on whichever thread the listener notifies from, so it only parses replies and hands
        // results to the handler. Packets that are not IQs, and unknown packet IDs, are ignored.
        if (data instanceof IQ) {
            final IQ iq = (IQ) data;
            if ("single_group_info".equals(iq.getPacketID())) {
                GroupInfo groupInfo = DomXMLReader.getSingleGroupInfo(iq);
                Message msg = handler.obtainMessage(3);
                Bundle bundle = msg.getData();
                RecentContacts groupMaster = null;
                // Picks the first contact whose bare jid equals the master jid. A null groupInfo
                // or an empty contacts list leaves groupMaster null.
                if (groupInfo != null && contacts != null && contacts.size() > 0) {
                    for (RecentContacts recentContacts : contacts) {
                        if (recentContacts.getBare().equals(groupInfo.getGroupMasterJid())) {
                            groupMaster = recentContacts;
                            break;
                        }
                    }
                }
                // A missing groupInfo becomes empty strings, so message 3 takes the non-"4" branch
                // and hides the group info block.
                bundle.putString("groupMasterJid", groupInfo == null ? "" : groupInfo.getGroupMasterJid());
                bundle.putString("groupName", groupInfo == null ? "" : groupInfo.getGroupName());
                bundle.putParcelable("groupMaster", groupMaster);
                bundle.putString("groupType", groupInfo == null || groupInfo.getGroupType() == null ? "" : groupInfo.getGroupType());
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if ("get_group_members_flag".equals(iq.getPacketID())) {// 获取群组成员列表
                DomXMLReader.getGroupMembers(iq);
                final Message msg = handler.obtainMessage(4);
                Bundle bundle = msg.getData();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if ("group_jids".equals(iq.getPacketID())) {
                String jids = DomXMLReader.readNewGroupMember(iq);
                Message msg = handler.obtainMessage(1);
                Bundle bundle = msg.getData();
                bundle.putString("jids", jids);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if ("group_memberIds".equals(iq.getPacketID())) {
                ArrayList<RecentContacts> contacts = DomXMLReader.readNewGroupMembers(iq);
                final Message msg = handler.obtainMessage(2);
                Bundle bundle = msg.getData();
                bundle.putParcelableArrayList("contacts", contacts);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from the shared listener so that update is no longer called for this destroyed
        // fragment.
        if (listener != null) {
            listener.deleteObserver(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_communicate:
                // The chat target comes from the "group" extra of the host intent: its bare jid
                // becomes chatTo and its type becomes the chat type.
                RecentContacts contact = getActivity().getIntent().getExtras().getParcelable("group");
                AppContext application = (AppContext) getActivity().getApplication();

                Intent intent = new Intent(getActivity(), UCChatActivity.class);
                String chatTo = contact.getBare();//被聊人jid
                String groupName = contact.getGroupname();
                String chatType = contact.getType();
                // Looked up in the static map keyed by bare jid; it is null when the jid has no
                // entry.
                String memberId = AppContext.memberidMap.get(chatTo);//需要聊得人的Id
                String myName = UCCurrueUserUtile.getCurrentUser().getOrgName();
                Bundle bundle = new Bundle();
                bundle.putParcelable("UC_CHAT", new UcChatParam(myJid, chatTo, myName, "", groupName, chatType, memberId));
                intent.putExtras(bundle);
                // Clears the stored unread count for this chat before opening it. The host
                // activity is then finished.
                UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(getActivity(), chatTo);
                startActivityForResult(intent, 33);
                getActivity().finish();
                break;
        }
    }
}
