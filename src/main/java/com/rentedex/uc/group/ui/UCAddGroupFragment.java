/*
 * Names and creates a group chat from a person selection passed as JSON in the "list" extra. On
 * start it sends a request to turn the selected member ids into jids. The fragment observes the
 * shared packet listener; replies are told apart by packet id and posted to a Handler, so fields
 * and UI are changed on the thread that created it. Tapping save with a non-blank name, after the
 * jid list has arrived, adds the user's own jid and sends a create request. A successful reply
 * opens the group list and finishes the activity with ADD_GROUP_INFO_RESULT_CODE. An input filter
 * limits the name length.
 */
package com.rentedex.uc.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonEntity;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.BaseFragment;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.entity.common.MOrgMember;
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

public class UCAddGroupFragment extends BaseFragment implements Observer {

    /**
     * Set as the activity result after a group is created, so the caller can tell creation
     * succeeded.
     */
    public static final int ADD_GROUP_INFO_RESULT_CODE = 149;

    private AppContext app;
    private SelectPersonResultEntity nodes;
    private EditText etGroupName;
    private UCAddGroupActivity myActivity;
    private Handler handler;
    private View rootView;
    private MyPacketListener listener;
    private ArrayList<String> jidList;
    private String myJid;
    private MOrgMember currentMember;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.uc_fragment_add_group, null);

        etGroupName = (EditText) rootView.findViewById(R.id.et_group_name);
        myActivity = (UCAddGroupActivity) getActivity();
        app = (AppContext) myActivity.getApplication();
        currentMember = UCCurrueUserUtile.getCurrentUser();
        Bundle bundle = myActivity.getIntent().getExtras();
        String result = bundle.getString("list");
        myJid = bundle.getString("UC_JID");
        Gson gson = new Gson();
        // The selection arrives as JSON and is parsed once here; nodes stays null if the extra
        // holds nothing to parse.
        nodes = gson.fromJson(result, SelectPersonResultEntity.class);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.setHanderTitle(getResources().getString(R.string.uc_group_name));
        cannotMoreThanWords();
        final XMPPConnection conn = app.connection();
        listener = app.packetListener;
        // Created in onActivityCreated on the main thread, so messages posted from update are
        // handled there.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Bundle jidData = msg.getData();
                        // Until this reply arrives jidList is null, and the save action below
                        // sends nothing.
                        jidList = jidData.getStringArrayList("jidList");
                        break;
                    case 2:
                        Bundle resultData = msg.getData();
                        Boolean isSuccess = resultData.getBoolean("first");
                        final GroupInfo groupInfo = (GroupInfo) resultData.getParcelable("second");
                        // A successful reply is still shown as a failure if the current user could
                        // not be loaded.
                        if (isSuccess && currentMember != null) {
                            Toast.makeText(myActivity, getString(R.string.uc_save_success), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), UCGroupListActivity.class);
                            // CLEAR_TOP brings an existing group list to the front and drops the
                            // screens stacked above it, instead of opening a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("UC_JID", myJid);
                            getActivity().startActivity(intent);
                            // The result code is set before finish so the caller receives it.
                            getActivity().setResult(ADD_GROUP_INFO_RESULT_CODE);
                            getActivity().finish();
                        } else {
                            Toast.makeText(myActivity, getString(R.string.uc_save_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            }


        };
        if (listener != null) {
            // Registering before the request below means the jid reply cannot arrive before the
            // fragment is observing.
            listener.addObserver(this);
        }
        // Ids become strings via concatenation; with no selection an empty list is still sent.
        List<String> memberIdList = new ArrayList<String>();
        if (nodes != null) {
            List<SelectPersonEntity> entitys = nodes.getOrgResult();


            for (SelectPersonEntity entity : entitys) {
                memberIdList.add(entity.getId() + "");
            }
        }
        SendPacket.getJidListByMemberIdList(conn, memberIdList);


        Toolbar toolbar = activity.getToolbar();
        toolbar.inflateMenu(R.menu.uc_menu_addgroup);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuItemId = item.getItemId();
                switch (menuItemId) {
                    case R.id.uc_addgroup_save:
                        String groupName = etGroupName.getText().toString();
                        // A name of only spaces counts as empty, since its trimmed form is checked
                        // too.
                        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupName.trim())) {
                            sendNotifacationBroad(getResources().getString(R.string.uc_group_name_cannot_null));
                        } else {
                            if (conn != null && jidList != null) {
                                // The contains check keeps the user's own jid from being added
                                // twice when save is tapped again.
                                if (myJid != null && !jidList.contains(myJid)) {
                                    jidList.add(myJid);
                                }
                                SendPacket.createGroupInfo(conn, myJid, jidList, groupName);
                            }
                        }
                        break;
                }
                return true;
            }
        });

    }

    private void cannotMoreThanWords() {

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The check uses the text before the edit. With 30 characters dest.length() is 30,
                // so one more is accepted; at 31 any new input is replaced by an empty string and
                // a warning is broadcast. Deletions also pass source as empty, so they still work
                // past the limit.
                if (dest.length() > 30) {
                    sendNotifacationBroad(getString(R.string.uc_can_not_more_than_words));
                    source = "";
                }
                return source;
            }
        };
        InputFilter[] filters = {filter};
        etGroupName.setFilters(filters);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Removing the observer stops the shared listener from calling this fragment after it
            // is destroyed.
            listener.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof IQ) {
            IQ iq = (IQ) data;
            // Replies are matched by the fixed packet ids used for the requests, so other packets
            // seen by the listener are ignored.
            if ("get_jid_list_flag".equals(iq.getPacketID())) {
                ArrayList<String> jids = DomXMLReader.getJidList(iq);
                Message msg = handler.obtainMessage(1);
                msg.getData().putStringArrayList("jidList", jids);
                handler.sendMessage(msg);
            } else if ("create_group_flag".equals(iq.getPacketID())) {
                // The pair's first value is the success flag and its second the created group's
                // info, passed to the handler under "first" and "second".
                Pair<Boolean, GroupInfo> pair = DomXMLReader.isSuccessCreateGroup(iq);
                Message msg = handler.obtainMessage(2);
                Bundle bundle = msg.getData();
                bundle.putBoolean("first", pair.first);
                bundle.putParcelable("second", pair.second);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 基于现有的数据账单创建之后跳转至群聊页面
     */
    private void jumpToGroupChatActivity(Fragment motherContext, MOrgMember info, GroupInfo groupInfo) {
        Intent intent = new Intent(getActivity(), UCChatActivity.class);
        Bundle extras = new Bundle();
        // The org id is turned into the member id string, and the org name is used as the user's
        // display name.
        String memberId = info.getOrgID() + "";
        String myName = info.getOrgName();
        String chatType = "groupchat";
        String chatTo = groupInfo.getGroupJid();
        String toName = "";
        String groupName = groupInfo.getGroupName();
        // Opens the group itself: the chat target is the new group's jid, the type is "groupchat",
        // and the one-to-one name is left empty.
        extras.putParcelable("UC_CHAT", new UcChatParam(myJid, chatTo, myName, toName, groupName, chatType, memberId));
        intent.putExtras(extras);
        AnimCommon.set(R.anim.uc_push_left_in, R.anim.uc_push_left_out);
        UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(getActivity(), chatTo);
        // Started from the given fragment with request code 33, and the activity then finishes
        // with the creation result code.
        motherContext.startActivityForResult(intent, 33);
        getActivity().setResult(ADD_GROUP_INFO_RESULT_CODE);
        getActivity().finish();
    }

}
