/*
 * Shows the user's recent conversations as a pull-to-refresh, load-more list fed by XMPP IQ
 * exchanges. Requests go out through SendPacket; replies reach update() on the packet listener's
 * thread, are parsed into RecentContacts and passed as Message bundles to listViewHandler, which
 * changes the shared contacts list and the adapter on the UI thread. The lifecycle sets the order:
 * onCreateView builds the views, onActivityCreated creates the context, handler and adapter and
 * starts the first refresh, and onStart and onStop attach and detach the packet observers. A
 * broadcast receiver registered in onCreate handles connection and group-removal broadcasts, and
 * hover-menu callbacks open the group list or a person selector.
 */
package com.rentedex.uc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonEntity;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.RecentContactsAdapter;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.ScreenUtil;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.TimeUtil;
import com.rentedex.uc.connection.UCNotificationService;
import com.rentedex.uc.entity.common.MUCTransportEntity;
import com.rentedex.uc.group.ui.UCGroupListActivity;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCCurrueUserUtile;
import com.rentedex.uc.utils.UCJumpUtils;
import com.rentedex.uc.widget.HoverMenuUc;
import com.rentedex.uc.widget.XListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.IQ;

public class HistoryContactListFragment extends Fragment implements XListView.IXListViewListener
                                                              , AdapterView.OnItemClickListener
                                                              , AdapterView.OnItemLongClickListener
                                                              , Observer
                                                              , View.OnClickListener
                                                              , View.OnTouchListener, HoverMenuUc.MenuOnclickListener {
    
    private static final String TAG = HistoryContactListFragment.class.getSimpleName();
    /**
     * Static and reassigned in each initData call, so it holds the handler of the most recently
     * initialised instance; onRefresh and onLoadMore need it set before they run.
     */
    public static Handler handler;
    public BaseActivity context;
    private XListView listView;
    public RecentContactsAdapter adapter;
    /**
     * The one list the adapter renders, passed to it by reference, newest first. It is changed
     * from the handler, the broadcast receiver and onActivityResult, all of which run on the main
     * thread, and each change is followed by notifyDataSetChanged where the view must follow.
     */
    public  LinkedList<RecentContacts> contacts = new LinkedList<RecentContacts>();
    private String myJid;
    private String myName;
    private AppContext application;
    /**
     * The packet IDs below route IQ results in update(); a reply whose ID matches none of them is
     * ignored.
     */
    public final static String FIRST_RECENTLY_MSG_FLAG = "first_recently_msg";
    public final static String NEXT_RECENTLY_MSG_FLAG = "next_recently_msg";
    public static final String MEMBER_DETAIL_INFO_FLAG = "member_detail_info_@@@";
    public static final String DELETE_RECENTLY_MSG_FLAG = "delete:recently:msg";
    public static final String NEW_RECENTLY_MSG_FLAG = "new_recently_msg";
    /**
     * Handler message codes. The literals 5 and 8 also appear in the handler: 5 for an empty next
     * page and 8 for stopping the refresh and load-more spinners.
     */
    private static final int INIT_RECENT_MSG = 1;
    private static final int NEXT_RECENT_MSG = 2;
    private static final int DELETE_RECENTLY_MSG = 3;
    public static final int RECEIVE_NEW_MESSAGE = 4;
    private static final int MEMBER_DETAIL_INFO = 6;
    public static final int NEW_RECENTLY_MSG = 9;
    private int selection = -1;
    /**
     * Guards onLoadMore against sending overlapping page requests.
     */
    private boolean isLoadMore = false;
    private boolean isOpen = false;
    private View mainView;
    private TextView single;
    private PopupWindow popupWindow;
    private TextView groupList;
    public static final int C_iUCRequestForSelector = 105;
    private Toolbar actionBar;
    private View v_close;
    private View view_option;
    
    private  View touch;
    private ImageView iv_menu;
    private ImageView iv_group;
    private ImageView iv_singe;
        
    /**
     * Broadcast actions handled by mBroadcastReceiver: a connection event, and two group-removal
     * events that share one branch.
     */
    public static final String UC_ACTION_NAME = "com.rentedex.mobile.android.UC_CONNECTION";
    public static final String DESTORY_GROUP_ACTION_NAME = "com.rentedex.mobile.android.DESTORY_GROUP";
    public static final String DESTORY_MY_GROUP_ACTION_NAME = "com.rentedex.mobile.android.MY_DESTORY_GROUP";
    /**
     * Notification payload parsed in onResume. After the first full load the handler opens its
     * chat once, then marks it with group "1" so later loads do not open it again.
     */
    private MUCTransportEntity entity;
		private TextView tv_reconn;
		private HoverMenuUc hoverMenuUc;
		private View iv_nothing;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CMPLog.i(TAG, "HistoryContactListFragment onCreateView");

       
        mainView = inflater.inflate(R.layout.uc_recent_contacts, null);
        // The views must exist before onActivityCreated, because initData and the adapter setup
        // use tv_reconn and listView.
        setupView(mainView);
        return mainView;
    }

    /**
     * Reads the user's JID from preferences and sets up the reconnect banner. It uses tv_reconn,
     * so it has to run after setupView; onActivityCreated follows onCreateView in the fragment
     * lifecycle, which gives that order.
     */
    private void initData() {
      
        context = (BaseActivity)getActivity();
        application = (AppContext)getActivity().getApplication();
        // Created here on the main thread, so the handler is bound to the main looper and every
        // message it handles runs on the UI thread.
        handler = new listViewHandler();

        SharedPreferences sp = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
        myJid = sp.getString("UC_JID", "");

        // With an empty JID the name, global JID and banner are left as they are, but the handler
        // above has still been created.
        if(!StringUtils.isEmpty(myJid)){
            myName = UCCurrueUserUtile.getCurrentUser().getOrgName();
            // The global JID is the bare JID with the "/mobile" resource appended.
            AppContext.JID = myJid + "/mobile";
            application.setModuleUITag(HistoryContactListFragment.class.getSimpleName());
            if(application != null && application.getUcXmppManager() != null)  {
				// A manager that exists but is not connected shows the banner, and tapping it
				// starts a reconnect.
				if (!application.getUcXmppManager().isConnected()) {
					tv_reconn.setVisibility(View.VISIBLE);
					tv_reconn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(getActivity(), "正在重新连接...", Toast.LENGTH_SHORT).show();
							application.getUcXmppManager().connect();
						}
					});
				} else {
					tv_reconn.setVisibility(View.GONE);
				}
			}else{
			    // With no manager the banner's visibility is not changed here, but a tap starts
			    // UCNotificationService.
			    tv_reconn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        AppContext application = (AppContext)getActivity().getApplication();
                          Intent intent = new Intent(context, UCNotificationService.class);
                          context.startService(intent);
                    }
                });
			}
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData comes first because showActionBar uses the context it assigns.
        this.initData();
        showActionBar();

        // The adapter gets the same contacts reference and the current JID and name, so it sees
        // every later change to the list.
        adapter = new RecentContactsAdapter(getActivity(), contacts, myJid, myName, listView);
        listView.setAdapter(adapter);

        //pull to refresh data
        onRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers both the fragment and the adapter as observers of the packet listener; onStop
        // removes both again.
        application.setModuleUITag(HistoryContactListFragment.class.getSimpleName());
        if (application.packetListener != null) {
            application.packetListener.addObserver(this);
            application.packetListener.addObserver(adapter);
        }

        // lastMessageMap is cleared after each merge in updateRecentlyContacts, so a non-empty map
        // here means entries have been added since the last merge.
        if (!application.lastMessageMap.isEmpty()) {
            // With rows already shown and fewer than 20 pending entries, only that many newest
            // rows are requested. For example, 3 entries send "3" and the reply is merged as
            // NEW_RECENTLY_MSG; 20 or more trigger a full reload.
            if (!contacts.isEmpty() && application.lastMessageMap.size() < 20) {

                    //Send request data packet which carries the last msg info
                    SendPacket.requestNewRecentlyMsg(application, myJid, application.lastMessageMap.size() + "");

            } else {

                    //Send request data packet to refresh all
                    SendPacket.requestFirstRecentlyMsg(application, myJid);
            }
        } else {

            // Nothing pending and nothing shown: send the initial request.
            if (contacts.isEmpty()) {

                SendPacket.initFirstRecentlyMsg(application, myJid);
            }
        }
    }
    @Override
    public void onResume() {
    	super.onResume();
    	
        application.setModuleUITag(HistoryContactListFragment.class.getSimpleName());
        Intent intent = getActivity().getIntent();
        // The extra carries a JSON MUCTransportEntity. The held entity is replaced only when the
        // sID changes, so resuming again with the same notification keeps the group "1" mark and
        // does not open the chat a second time.
        if(intent.hasExtra("NOTIFICATION_API_KEY")) {
            Gson g = new Gson();
            MUCTransportEntity tentity = g.fromJson(intent.getStringExtra("NOTIFICATION_API_KEY"), MUCTransportEntity.class);
            if(tentity != null) {
                if(entity == null || (entity != null && !tentity.getsID().equals(entity.getsID()))) {
                    entity = tentity;
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof IQ) {
            // This runs on the packet listener's thread. Parsed results are handed to the handler
            // in message bundles, and the list and views are changed only on the UI thread.
            if(tv_reconn!=null){
            	// Any IQ reply hides the reconnect banner. The change is posted to the view so it
            	// runs on the UI thread.
            	tv_reconn.post(new Runnable() {
            		@Override
            		public void run() {
            			if(tv_reconn.getVisibility()!=View.GONE){
            				tv_reconn.setVisibility(View.GONE);
            			}
            		}
            	});
            }
            IQ iq = (IQ) data;
            String packetId = iq.getPacketID();
            // Only RESULT packets are handled; replies of type error are ignored.
            if (iq.getType() == IQ.Type.RESULT) {
                if (FIRST_RECENTLY_MSG_FLAG.equals(packetId)) {
                    //Received the data packet carrying list of lately talked friends when firstly accessed
                    ArrayList<RecentContacts> receiveContacts = DomXMLReader.readNewXML(iq);

                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message msg = handler.obtainMessage();

                    Bundle bundle = msg.getData();
                    bundle.putParcelableArrayList("contacts", receiveContacts);
                    // The bare JIDs of the first page are collected so the handler can refresh
                    // unread counts for exactly those chats.
                    ArrayList<String> jids = new ArrayList<String>();
                    if(receiveContacts != null && !receiveContacts.isEmpty()) {
                        for(RecentContacts recentContacts : receiveContacts) {
                            jids.add(recentContacts.getBare());
                        }
                    }
                    bundle.putStringArrayList("jids", jids);
                    msg.setData(bundle);
                    msg.what = INIT_RECENT_MSG;
                    handler.sendMessage(msg);
                }
                else if(NEXT_RECENTLY_MSG_FLAG.equals(packetId)) {
                    //Received the data packet carrying the second page messages of recently friends list
                    ArrayList<RecentContacts> receiveContacts = DomXMLReader.readNewXML(iq);

                    Message msg = handler.obtainMessage();

                    Bundle bundle = msg.getData();
                    bundle.putParcelableArrayList("contacts", receiveContacts);
                    msg.setData(bundle);

                    // An empty page sends code 5, which shows the "no more data" state instead of
                    // appending rows.
                    if(receiveContacts.size() == 0){
                        msg.what = 5;
                    }else{
                        msg.what = NEXT_RECENT_MSG;
                    };

                    handler.sendMessage(msg);
                }else if(MEMBER_DETAIL_INFO_FLAG.equals(packetId)) {
                    // The parser returns the JID at index 0 and the member ID at index 1.
                    String[] ids = DomXMLReader.getNewMemberid(iq);
                    Message msg = handler.obtainMessage();
                    Bundle bundle = msg.getData();
                    bundle.putString("jid", ids[0]);
                    bundle.putString("memberid", ids[1]);
                    msg.what = MEMBER_DETAIL_INFO;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (DELETE_RECENTLY_MSG_FLAG.equals(packetId)) {

                    String xml = iq.toXML();
                    // A delete counts as successful when the serialized reply contains no "error"
                    // substring.
                    if (!xml.contains("error")) {
                        handler.sendEmptyMessage(DELETE_RECENTLY_MSG);
                    }
                }else if (NEW_RECENTLY_MSG_FLAG.equals(packetId)) {
                    Message msg = handler.obtainMessage(NEW_RECENTLY_MSG);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("contacts", DomXMLReader.readNewXML(iq));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Merges the newest rows into the list. The incoming rows are walked from last to first and
     * each is pushed to the front, so they end up on top in their incoming order. For example,
     * [A,B,C] merged with [B,D] first adds D to give [D,A,B,C], then moves B to give [B,D,A,C].
     */
    private void updateRecentlyContacts(ArrayList<RecentContacts> receiveContacts) {

        int newSize = receiveContacts.size();
        if (contacts.isEmpty()) {
            // When the list is empty the rows are added as they are, with no dedupe and no 20-row
            // cap.
            contacts.addAll(receiveContacts);
        } else {
            for (int i = newSize - 1; i >= 0; i--) {
                RecentContacts newContact = receiveContacts.get(i);
                // oldSize is fixed before the scan. A match removes the old row and breaks out
                // before the shifted indices matter, and a row with no match is added on the last
                // pass.
                for (int j = 0, oldSize = contacts.size(); j < oldSize; j++) {
                    RecentContacts oldContact = contacts.get(j);
                    //Delete the same ones in X people and X group chats
                    //Put the new one at the top of the list
                    if (oldContact.getBare().equals(newContact.getBare())) {
                        contacts.remove(j);
                        contacts.addFirst(newContact);
                        break;
                    } else if (j == oldSize - 1) {
                        contacts.addFirst(newContact);
                    }
                }
            }
            //Keep at most 20 contacts
            if (contacts.size() > 20) {
                for (int count = contacts.size() - 20, k = 0; k < count; k++) {
                    contacts.removeLast();
                }
            }
        }
        //Clear data in lastMessageMap after refreshing data
        application.lastMessageMap.clear();
    }

    /**
     * Runs every list change on the main thread and decides when the footer is shown. A list of 20
     * or more rows gets the load-more footer.
     */
    class listViewHandler extends Handler {
    	/**
    	 * Records whether the footer was removed, so it is added back only once, when the list
    	 * grows to 20 or more again. setupView removes it before this handler exists.
    	 */
    	private  boolean isremove = true;
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // A full reply replaces the list only if it is non-empty; an empty reply keeps the
                // rows already shown but still refreshes the empty view and footer.
                case INIT_RECENT_MSG: {
                    Bundle bundle = msg.getData();
                    List<RecentContacts> contacts = bundle.getParcelableArrayList("contacts");
                    List<String> jids = bundle.getStringArrayList("jids");
                    if (contacts != null && !contacts.isEmpty()) {
                        HistoryContactListFragment.this.contacts.clear();
                        HistoryContactListFragment.this.contacts.addAll(contacts);
                        if(jids != null && !jids.isEmpty()) {
                            // Refreshes unread counts for the chats on the first page.
                            UCJumpUtils.getInstance().changeUnreadCount(context, jids);
                        }
                        // Clears only the local copy taken from the bundle; the fragment list has
                        // already copied its rows.
                        contacts.clear();
                    }

                    adapter.notifyDataSetChanged();

                    listView.setTotalNumber(AppContext.TOTAL_CONTACTS_NUMBER);
                    int size = HistoryContactListFragment.this.contacts.size();
                    
                   // Shows the empty placeholder instead of the list when no rows remain.
                   iv_nothing.setVisibility(size > 0 ?View.GONE : View.VISIBLE);
                   listView.setVisibility(size > 0 ?View.VISIBLE : View.GONE);
                    if (HistoryContactListFragment.this.contacts.size() < 20) {
                        listView.removeFooter();
                        isremove = true;
                    }
                    else if(isremove){
                    	isremove = false;
                    	 listView.addFooter();
                    }

                    // Stops the pull-to-refresh spinner and stamps the refresh time.
                    onLoad();

                    if(entity != null) {
                        // A pending notification with group "0" opens the chat whose sender
                        // contains the notification's sID. It is then marked "1" so it opens only
                        // once.
                        if("0".equals(entity.getGroup())) {
                            if(HistoryContactListFragment.this.contacts != null && HistoryContactListFragment.this.contacts.size() > 0) {
                                toDetail(Long.parseLong(entity.getsID()));
                                entity.setGroup("1");
                            }
                        }
                    }

                    break;
                }
                case NEXT_RECENT_MSG:
                    Bundle bundle = msg.getData();
                    List<RecentContacts> moreContacts = bundle.getParcelableArrayList("contacts");

                    if (moreContacts != null && moreContacts.size()>0) {
                        // The last row's bare JID is used to drop the one overlapping row a
                        // timestamp-based page can repeat at its start.
                        String lastBare = HistoryContactListFragment.this.contacts.getLast().getBare();

                        // If the current last row appears in the new page, only that repeated row
                        // is skipped.
                        for(RecentContacts contact : moreContacts){//Determine if the last one under contacts is duplicated by the first one under second page
                            if(lastBare == null || !lastBare.equals(contact.getBare())){
                                HistoryContactListFragment.this.contacts.add(contact);
                            }
                        }

                        moreContacts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    onLoad();
                    isLoadMore = false;
                    break;
                // Empty next page: shows the no-data footer and releases the load-more guard.
                case 5:
                    listView.loadMoreNodata();
                    onLoad();
                    isLoadMore = false;
                    break;

                // Refreshes the empty view and footer from the current list size after a confirmed
                // delete, and closes any swiped-open row.
                case DELETE_RECENTLY_MSG:
                    listView.closeOpenedItems();
                    iv_nothing.setVisibility(HistoryContactListFragment.this.contacts.size() > 0 ?View.GONE : View.VISIBLE);
                    
                    listView.setVisibility(HistoryContactListFragment.this.contacts.size() > 0 ?View.VISIBLE : View.GONE);
                    if (HistoryContactListFragment.this.contacts.size() < 20) {
                        listView.removeFooter();
                        isremove=true;
                    }

                    break;

                // Sent 3 s after each request as a fallback, so the spinners stop even when no
                // reply arrives.
                case 8:
                    onLoad();
                    break;

                case MEMBER_DETAIL_INFO:
                    Bundle bundle3 = msg.getData();
                    String jid = bundle3.getString("jid");
                    String memberid = bundle3.getString("memberid");
                    showUserInfo(jid, memberid);
                    break;
                // Merges the newest rows, then applies the same empty-view and footer rules as the
                // full load.
                case NEW_RECENTLY_MSG:
                    Bundle bundle9 = msg.getData();
                    ArrayList<RecentContacts> receiveContacts = bundle9.getParcelableArrayList("contacts");
                    updateRecentlyContacts(receiveContacts);
                    adapter.notifyDataSetChanged();
                    listView.setTotalNumber(AppContext.TOTAL_CONTACTS_NUMBER);
                    int currentSize = contacts.size();
                    iv_nothing.setVisibility(currentSize > 0 ?View.GONE : View.VISIBLE);
                    listView.setVisibility(currentSize > 0 ?View.VISIBLE : View.GONE);
                    if(contacts.size()<20){
                        listView.removeFooter();
                        isremove=true;
                    }else if(isremove){
                    	isremove = false;
                    	listView.addFooter();
                    }
                    break;
                // msg.obj is a chat identifier string. Its unread count is stored, and the total
                // is read back to update the badge.
                case RECEIVE_NEW_MESSAGE:
                    UCJumpUtils ucJumpUtils = UCJumpUtils.getInstance();
                    ucJumpUtils.saveUnReadCountToSP(context, (String) msg.obj);
                    String unReadCount = String.valueOf(ucJumpUtils.getUnreadCountFromSP(context));
                    UCJumpUtils.getInstance().updateUCUnReadMessageCount(context, unReadCount);

                    SharedPreferences pref = context.getSharedPreferences("uc_per", Context.MODE_PRIVATE);
                    // Writes the "is_first" flag the first time only; later messages leave the
                    // stored value alone.
                    if (!pref.contains("is_first")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("is_first", false);
                        editor.commit();
                    }

                    // With rows shown, only the single newest row is requested and merged;
                    // otherwise the whole list is reloaded.
                    if (contacts.size() > 0) {
                        SendPacket.requestNewRecentlyMsg(application, myJid, 1 + "");
                    } else {
                        SendPacket.requestFirstRecentlyMsg(application, myJid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads member details only when a member ID came back; an empty one does nothing.
     */
    private void showUserInfo(String jid, String memberid) {
        UCJumpUtils ucJumpUtils = UCJumpUtils.getInstance();
        if (!StringUtils.isEmpty(memberid)) {
            ucJumpUtils.getMemberInfo(memberid, jid, context, "");
        }
    }
  
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the adapter item rather than the raw position, so header or footer rows that are
        // not RecentContacts are ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof RecentContacts) {
            toDetail((RecentContacts) item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        
       
        // Returning false leaves the long press unconsumed.
        return false;
    }

      private void showActionBar() {
    	  	actionBar = context.getToolbar();
        ((BaseActivity) getActivity()).setHanderTitle(getResources().getString(R.string.Menu_UC));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Pop up menu
     */
    private PopupWindow showNotifyAsDrop(LayoutInflater mLayoutInflater, View textView1) {
        final View contentView = mLayoutInflater.inflate(R.layout.uc_new_single_multiple_popup, null);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        single = (TextView) contentView.findViewById(android.R.id.text1);
        groupList = (TextView) contentView.findViewById(android.R.id.text2);
        single.setOnClickListener(this);
        groupList.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(textView1);
        return popupWindow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UC_ACTION_NAME);
        intentFilter.addAction(DESTORY_GROUP_ACTION_NAME);
        intentFilter.addAction(DESTORY_MY_GROUP_ACTION_NAME);
        // Registered on the activity here and unregistered in onDestroy, so broadcasts are
        // received for the fragment's whole lifetime, stopped or not.
        getActivity().registerReceiver(mBroadcastReceiver,intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops both observers so the stopped fragment and its adapter get no packet callbacks;
        // onStart adds them again.
        if (application.packetListener != null) {
            application.packetListener.deleteObserver(this);
            if (adapter != null) {
                application.packetListener.deleteObserver(adapter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (application != null) {
            // Clears the module tag that the lifecycle methods set to this class name.
            application.setModuleUITag("");
        }
        if(mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * A dynamically registered receiver runs on the main thread, so it can change contacts and
     * call the adapter directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connection broadcast re-reads the JID. If nothing is shown yet, it starts
            // observing and sends the initial request.
            if(UC_ACTION_NAME.equals(intent.getAction())) {
                SharedPreferences sp = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
                myJid = sp.getString("UC_JID", "");
                AppContext.JID = myJid + "/mobile";

                if (contacts.isEmpty()) {
                    if (application.packetListener != null) {
                        application.packetListener.addObserver(HistoryContactListFragment.this);
                    }
                    SendPacket.initFirstRecentlyMsg(application, myJid);
                }
            } else if(DESTORY_GROUP_ACTION_NAME.equals(intent.getAction()) ||
                    DESTORY_MY_GROUP_ACTION_NAME.equals(intent.getAction())){
                // Removes the first row whose bare JID equals the removed group's JID; a missing
                // or empty extra does nothing.
                String groupJid = intent.getStringExtra("groupJid");
                if(contacts != null && !TextUtils.isEmpty(groupJid)) {
                    int foundIndex = -1;
                    for(int j = 0, len = contacts.size(); j < len; j++) {
                        RecentContacts con = contacts.get(j);
                        if(con.getBare().equals(groupJid)) {
                            foundIndex = j;
                            break;
                        }
                    }

                    if(foundIndex != -1) {
                        contacts.remove(foundIndex);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public void setupView(View view){
    	  iv_nothing = view.findViewById(R.id.iv_nothing);
    	
        hoverMenuUc=(HoverMenuUc) view.findViewById(R.id.hoverMenuUc);
        
        tv_reconn = (TextView) view.findViewById(R.id.tv_uc_reconnect);
        touch = view.findViewById(R.id.uc_empty_view_touch);
        v_close = view.findViewById(R.id.view_close);
        // The close strip is 78% of the screen width. The multiplication comes before the integer
        // division, so 1080 px gives 84240/100 = 842 px.
        v_close.getLayoutParams().width = ScreenUtil.getScreenWidth(getActivity()) * 78/100;
        hoverMenuUc.setOnMenuOnclickListener(this);
        listView = (XListView) view.findViewById(R.id.lv_all_user);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        
        listView.setHoverMenuUC(hoverMenuUc);
        listView.setTopTouchView(v_close);
        touch.setOnTouchListener(this);
        touch.setVisibility(View.GONE);
        v_close.setOnTouchListener(this);
        listView.setOnItemLongClickListener(this);
        // The list is usually empty here, so the footer starts removed, matching the handler's
        // initial isremove of true.
        if(contacts.size()<20){
            listView.removeFooter();
        }
        onLoad();
        registerForContextMenu(listView);

    }

    /**
     * Picks the first row, in list order, whose sender string contains the digits of senderID; if
     * none matches, the overload below does nothing.
     */
    private void toDetail(long senderID) {

        RecentContacts thecontact = null;
        for(RecentContacts contact : contacts) {
            if(contact.getFrom().contains("" + senderID)) {
                thecontact = contact;
                break;
            }
        }
        toDetail(thecontact);
    }

    /**
     * Opens the chat screen for one row. The display name comes from whichever side, after
     * deleteUCSuffix, equals the row's bare JID: the recipient name if it is the "to" side, the
     * row name if it is the "from" side, otherwise null.
     */
    private void toDetail(RecentContacts thecontact) {
        if(thecontact != null) {
            Intent intent = new Intent(context, UCChatActivity.class);
            String chatTo = thecontact.getBare();
            String toName = null;

            String from = application.deleteUCSuffix(thecontact.getFrom());
            String to = application.deleteUCSuffix(thecontact.getTo());

            if (chatTo.equals(to)) {
                toName = thecontact.getToname();
            } else if (chatTo.equals(from)) {
                toName = thecontact.getName();
            }
            String groupName = thecontact.getGroupname();
            String chatType = thecontact.getType();
            // The member ID can be null when the map has no entry for this chat.
            String memberId = AppContext.memberidMap.get(chatTo);
            Bundle bundle = new Bundle();
            bundle.putParcelable("UC_CHAT", new UcChatParam(myJid, chatTo, myName, toName, groupName, chatType, memberId));

            intent.putExtras(bundle);
            AnimCommon.set(R.anim.uc_push_left_in, R.anim.uc_push_left_out);

            // Clears the stored unread count for this chat before the chat screen opens.
            UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(context, chatTo);
            startActivityForResult(intent, 1);
        }
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        
        listView.setRefreshTime(TimeUtil.getNowTime());
    }

    @Override
    public void onRefresh() {

        // A disconnected manager is asked to reconnect before the request below is queued.
        if(application != null && application.getUcXmppManager() != null && !application.getUcXmppManager().isConnected()) {
            application.getUcXmppManager().connect();
        }

        // The request is sent after 500 ms. Re-adding the observer is harmless because
        // java.util.Observable does not add an observer twice, and message 8 stops the spinner 3 s
        // later if no reply comes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selection = 0;

                if (application.packetListener != null) {
                    application.packetListener.addObserver(HistoryContactListFragment.this);
                }
                SendPacket.requestFirstRecentlyMsg(application, myJid);
                handler.sendEmptyMessageDelayed(8, 3000);
            }
        }, 500);
    }


    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isLoadMore stops overlapping page requests; it is cleared by message 2 or 5, or
                // at once when no request is sent. Message 8 only stops the spinner, so if a sent
                // request gets no reply the flag stays set.
                if (!isLoadMore) {
                    isLoadMore = true;

                    if(contacts != null && contacts.size() > 0) {
                        // The last row's timestamp is the paging cursor for the next page.
                        String endTime = contacts.getLast().getTimestamp();
                        SendPacket.loadMoreRecentlyMsg(application, myJid, endTime);
                    }
                    if(contacts == null || contacts.isEmpty() || application.connection(false) == null) {
                        isLoadMore = false;
                    }

                    handler.sendEmptyMessageDelayed(8, 3000);
                }
            }
        }, 500);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode.
        switch (resultCode) {
            // Result codes: 150 brings a group rename and the selector's code brings a person-selector result.
            // For the selector, the single-chat type, which is also the default, opens a single chat with the
            // first person chosen.
            case 120:
                break;
            case 150:
                Bundle bundle = data.getExtras();
                String groupJid = bundle.getString("groupJid");
                String renameGroupName = bundle.getString("renameGroupName");

                // Renames the first row whose bare JID matches, and only when both extras are
                // non-empty.
                if (contacts != null && !TextUtils.isEmpty(groupJid) && !TextUtils.isEmpty(renameGroupName)) {
                    for (int i = 0, len = contacts.size(); i < len; i++) {
                        if (contacts.get(i).getBare().equals(groupJid)) {
                            contacts.get(i).setGroupname(renameGroupName);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case SelectPersonActivity.C_iSelectPersonActivity_ResultCode:
                String resultData = data.getStringExtra("result");
                Gson g = new Gson();
                SelectPersonResultEntity selectPersonResultEntity = g.fromJson(resultData, SelectPersonResultEntity.class);
                List<SelectPersonEntity> selectPersonEntities = selectPersonResultEntity.getOrgResult();
                // With no "type_key" extra the single-chat type is used.
                int selecetType = data.getIntExtra("type_key", SelectPersonActivity.C_iSelector_UC_creatSingle);

                switch (selecetType){
                    case SelectPersonActivity.C_iSelector_UC_creatSingle:
                        UCJumpUtils.chatToOther(getActivity(), selectPersonEntities.get(0).getId(), selectPersonEntities.get(0).getName());
                        break;
                }

                break;
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The full-screen overlay folds the hover menu and hides itself; all touches on it are
		// consumed.
		switch(v.getId()){
		case R.id.uc_empty_view_touch:
			if(v_close.getVisibility()==View.VISIBLE){
				v_close.setVisibility(View.GONE);
			}
			hoverMenuUc.menuReset(true);
			touch.setVisibility(View.GONE);
			return true;
		case R.id.view_close:
			// The close strip consumes every touch but acts only on ACTION_UP, where it folds the
			// menu, closes swiped rows and hides the strip.
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					hoverMenuUc.menuReset(true);
					listView.closeOpenedItems();
					v.setVisibility(View.GONE);
					v_close.setVisibility(View.GONE);
					hoverMenuUc.setVisibilityVisible();
					CMPLog.i("top", "toptoptoptoptoptoptoptoptoptop");
					return true;
			}
			return true;
		}
		// Touches on any other view are not consumed.
		return false;
	}

    @Override
    public void frist() {

		if(!TextUtils.isEmpty(myJid)){
            Intent intent = new Intent();
            intent.setClass(getActivity(), UCGroupListActivity.class);
            intent.putExtra("UC_JID", myJid);
            getActivity().startActivityForResult(intent, 120);
		}
		
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		 touch.setVisibility(View.GONE);
    }

    @Override
    public void second() {
        UCJumpUtils.getInstance().jumpToChooseSinglePerson(this, myJid);
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        touch.setVisibility(View.GONE);
    }

	@Override
	public void onUnfoldAllMenu() {
		touch.setVisibility(View.VISIBLE);
	}
	
}
