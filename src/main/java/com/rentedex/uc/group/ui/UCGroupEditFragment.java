/*
 * Drives the screen for viewing and editing one chat group over an XMPP connection: it shows the
 * members in a grid, renames the group, adds and removes members, and exits or destroys the group.
 * Each action sends a request packet through SendPacket. The fragment registers as an Observer on
 * the application's packet listener, and update() matches each reply IQ by packet id and forwards
 * it to a Handler created in onActivityCreated, where the UI work runs. Loading is a chain: group
 * info, then member jids, then member details. Adding is also a chain: picker result, then member
 * ids to jids, then the add request, then a fresh group info query that rebuilds the grid.
 */
package com.rentedex.uc.group.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonEntity;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.BaseFragment;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.group.adapter.UCGroupMembersAdapter;
import com.rentedex.uc.ui.MyPacketListener;
import com.rentedex.uc.utils.TelInterceptUtils;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

public class UCGroupEditFragment extends BaseFragment implements Observer,View.OnClickListener{
	private String myJid,groupJid,groupName,myName; 
	/**
	 * isShowDeleteView is true while the grid shows delete marks on members; the back button,
	 * header clicks and empty-area clicks turn it off before doing anything else.
	 */
	private boolean isAdmin,isShowDeleteView = false;
	private GridView gvGroupMember;
	/**
	 * Backs the grid adapter; for an admin of a discussion group its tail holds an optional "add"
	 * placeholder followed by a "subtract" placeholder.
	 */
	private List<RecentContacts> contacts = new ArrayList<RecentContacts>();
	private View view;
	private AppContext app;
	private Handler handler;
	private UCGroupMembersAdapter adapter;
	private TextView tvGroupName,tvExitDestroyGroup;
	private ImageView ivGroupnameModify;
	private RelativeLayout rlExitDestroyGroup;
	private EditText etGroupName;
	private LinearLayout llRenameGroupname,llEmpty,llGroupHeader;
	private InputMethodManager inputManager;
	private BaseActivity baseActivity;
	private MenuItem menuSave;
	private XMPPConnection conn;
	/**
	 * Grid positions of delete requests that are still waiting for a reply, removed in the order
	 * they were sent when each "remove_group_member_flag" reply arrives.
	 */
	private LinkedList<Integer> positionList = new LinkedList<Integer>();
	private Toolbar m1Bar;
	private MyPacketListener listener;
	/**
	 * Member jids from the last "group_jids" reply; a delete removes one jid, and older-protocol
	 * add and remove requests send the whole list.
	 */
	private ArrayList<String> jidList;
	/**
	 * Last name the server confirmed in a rename reply; the back button returns it to the calling
	 * activity with RENAME_GROUP_RESULT_CODE.
	 */
	private String renameGroupName;
	public static final int RENAME_GROUP_RESULT_CODE  = 150;
	private static final int MAX_COUNT = 100;//最大群成员100人
	/**
	 * Chooses the request style: true sends per-member add and remove packets, false sends the
	 * full member list with the group name.
	 */
	private boolean isNewVersion = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only finds the views and sets up the name filter; data is filled in onActivityCreated
		// once the intent extras and the connection are available.
		view = inflater.inflate(R.layout.uc_fragment_group_edit, null);
		initView();
		showM1Bar();
		return view;
	}
	
	public boolean isAdmin() {
		return isAdmin;
	}
	
	/**
	 * （初始化view）
	 */
	private void initView() {
		tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
		ivGroupnameModify = (ImageView) view.findViewById(R.id.iv_group_name_modify);
		tvExitDestroyGroup = (TextView) view.findViewById(R.id.tv_exit_or_destroy_group);
		rlExitDestroyGroup = (RelativeLayout) view.findViewById(R.id.rl_exit_or_destroy_group);
		gvGroupMember = (GridView) view.findViewById(R.id.gv_group_member);
		llRenameGroupname = (LinearLayout) view.findViewById(R.id.ll_rename_groupname);
		etGroupName = (EditText) view.findViewById(R.id.et_group_name);
		llGroupHeader = (LinearLayout) view.findViewById(R.id.ll_group_header);
		llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
		// Read once here, so the add and remove paths keep the same request style for the life of
		// the fragment.
		isNewVersion = TelInterceptUtils.isShowInterceptButton();
		canotMoreThanWords();
	}

	/**
	 * 
	 * <p> 
	 * 加载M1Bar
	 * <p>
	 */
	private void showM1Bar() {
		// Reuses the host activity's toolbar, so the activity must be a BaseActivity; the save
		// item added here starts hidden and appears only while the rename panel is open.
		baseActivity = (BaseActivity) getActivity();
		m1Bar = baseActivity.getToolbar();
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//输入键盘
		baseActivity.setOnReturnButtonListener(new com.rentedex.uc.BaseActivity.OnReturnButtonListener() {
			
			@Override
			public void onClick(View v) {
				// The back button unwinds one level at a time: first the rename panel, then delete
				// mode, and only then does it leave the screen.
				if(llRenameGroupname!=null && llRenameGroupname.isShown()){
					recoverM1BarLayout();
				}else if(isShowDeleteView()){
					hideDeleteView();
				}else{
					// A rename is reported only when the confirmed name is not blank after
					// trimming; otherwise the activity finishes without setting a result.
					if(!TextUtils.isEmpty(renameGroupName)&&!TextUtils.isEmpty(renameGroupName.trim())){
						Intent intent = getActivity().getIntent();
						Bundle bundle = intent.getExtras();
						bundle.putString("renameGroupName", renameGroupName);
						intent.putExtras(bundle);
						getActivity().setResult(RENAME_GROUP_RESULT_CODE, intent);
					}
					getActivity().finish();
				}
			}
		});
		m1Bar.inflateMenu(R.menu.uc_menu_addgroup);
		m1Bar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				switch (itemId) {
				case R.id.uc_addgroup_save:
					// The rename request is only sent here; the title, label and panel change
					// later, when the "rename_group_name_flag" reply reaches case 7.
					String newGroupName = etGroupName.getText().toString();
					if (!TextUtils.isEmpty(newGroupName)) {
						if(conn!=null){
							SendPacket.renameGroupName(conn, myJid, groupJid, newGroupName);
						}
					} else {
						sendNotifacationBroad(getResources().getString(R.string.uc_group_name_cannot_null));
					}
					
					break;

				default:
					break;
				}
				return true;
			}
		});
		menuSave = m1Bar.getMenu().findItem(R.id.uc_addgroup_save);
		menuSave.setVisible(false);
		
	}
	
	/**
	 * 
	 * <p>
	 * 限制群名称长度
	 * <p>
	 */
	private void canotMoreThanWords() {
		InputFilter filters = new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// Only the length already in the field is checked, not the incoming text: a
				// 30-character name still accepts one more character (30 is not above 30), and
				// after that any further insertion returns an empty string and shows a notice.
				if(dest.length()> 30){
					sendNotifacationBroad(getString(R.string.uc_can_not_more_than_words));
					return "";
				}
				return source;
			}
		};
		//设置过滤器
		InputFilter[] filter = {filters};
		etGroupName.setFilters(filter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The caller's intent must carry UC_JID, groupJid, groupName and myName; myJid is compared
		// with the group master's jid in case 1, so it must be non-null.
		Bundle bundle = getActivity().getIntent().getExtras();
		myJid = bundle.getString("UC_JID");
		groupJid = bundle.getString("groupJid");
		groupName = bundle.getString("groupName");
		myName = bundle.getString("myName");
		baseActivity.setHanderTitle(groupName);
		tvGroupName.setText(groupName);
		app = (AppContext) getActivity().getApplication();
		listener = app.packetListener;//监听接口
		//观察数据更新
		conn = app.connection();
		// Without a listener no replies reach update(), so the screen stays on the plain group
		// name and never loads members.
		if(listener != null){
			listener.addObserver(this);
		}
		//子线程返回数据给主线程
		handler = new Handler(){
			private String groupMasterJid;//群主jid
			private boolean isCommunicateGroup;//是否是讨论组
			private String deleteJid;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Reply to the group info query, both on first load and after a member add. It
				// sets isAdmin, and it controls the rename icon and the exit/destroy row (type 4
				// only), then asks for the member jids, which continues the load chain.
				case 1://查询单个群组信息
					Bundle b1 = msg.getData();
					groupMasterJid = b1.getString("groupMasterJid");
					String groupType = b1.getString("groupType");
					// The admin check is equality with the master jid, so a missing info reply,
					// sent as an empty string, makes the user a non-admin.
					isAdmin = myJid.equals(groupMasterJid);//是否是群管理员
					isCommunicateGroup = "4".equals(groupType);//是否是讨论组
					//只有讨论组显示退出/解散入口，且仅群主可以修改名称
					if(isCommunicateGroup){
						rlExitDestroyGroup.setVisibility(View.VISIBLE);
						ivGroupnameModify.setVisibility(isAdmin?View.VISIBLE:View.GONE);
						// This replaces the rename click listener set at the end of
						// onActivityCreated with the fragment's onClick, which opens the full
						// rename panel.
						ivGroupnameModify.setOnClickListener(UCGroupEditFragment.this);
					}else{
						ivGroupnameModify.setVisibility(View.GONE);
						rlExitDestroyGroup.setVisibility(View.GONE);
					}
					tvExitDestroyGroup.setText(isAdmin?R.string.uc_destroy_group_list:R.string.uc_exit_group_list);
					rlExitDestroyGroup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int strId = isAdmin? R.string.uc_is_destroy_group:R.string.uc_is_exit_group;
							showExitOrDestroyDialog(isAdmin, strId);
						}
					});
					if(conn!=null){
						SendPacket.getGroupContactList(conn, groupJid);
					}
					break;
				case 2://解散群组
					Bundle b2 = msg.getData();
					boolean flag2 = b2.getBoolean("flag");
					Resources res2 = getResources();
					// On success the group's cached last message and unread count are cleared,
					// chat screens are told to close, and result code 120 with the group jid goes
					// back to the caller.
					if(flag2){
						sendNotifacationBroad(res2.getString(R.string.uc_destroy_group_success));
						//更新聊天界面和比较信息界面正常
						sendDestoryOrExitGroupBroadcast(getActivity(), groupJid);
						Intent intent2 = getActivity().getIntent();
						intent2.putExtra("groupJid", groupJid);
						getActivity().setResult(120,intent2);
						getActivity().finish();
					}else{
						sendNotifacationBroad(res2.getString(R.string.uc_destroy_group_fail));
					}
					break;
					
				case 3://退群
					Bundle b3 = msg.getData();
					boolean flag3 = b3.getBoolean("flag");
					Resources res3 = getResources();
					if(flag3){
						sendNotifacationBroad(res3.getString(R.string.uc_exit_group_success));
						//更新聊天界面和比较信息界面正常
						sendDestoryOrExitGroupBroadcast(getActivity(),groupJid);
						Intent intent3 = getActivity().getIntent();
						intent3.putExtra("groupJid", groupJid);
						getActivity().setResult(120,intent3);
						getActivity().finish();
					}else{
						sendNotifacationBroad(res3.getString(R.string.uc_exit_group_fail));
					}
					break;
					
				// Stores the jid list for later add and remove requests and asks for the members'
				// details with the joined jid string.
				case 4://群成员jid列表
					Bundle b4 = msg.getData();
					String memberIds = b4.getString("jids");
					jidList = b4.getStringArrayList("jidList");
					//查询成员信息
					if (conn != null) {
						SendPacket.getMemberidsByJid(conn, memberIds);
					}
					break;
					
				case 5://群成员信息
					Bundle b5 = msg.getData();
					ArrayList<RecentContacts> newRecentContacts = b5.getParcelableArrayList("contacts");
					StringBuilder titleSize = new StringBuilder();
					// A null or empty reply keeps the existing contacts, so a failed refresh does
					// not blank the grid.
					if(newRecentContacts!=null && newRecentContacts.size()>0){
						contacts.clear();
						contacts.addAll(newRecentContacts);
					}
					// The title count is taken before the placeholders are appended, so it counts
					// members only, e.g. 5 members give "name(5)".
					titleSize.append("(").append(contacts.size()).append(")");
					baseActivity.setHanderTitle(groupName+titleSize.toString());
					//增加添加，删除成员的按钮
					if(isAdmin && isCommunicateGroup){
						RecentContacts addContacts = new RecentContacts();
						addContacts.setMsgType("add");
						RecentContacts deleteContacts = new RecentContacts();
						deleteContacts.setMsgType("subtract");
						// The add placeholder appears only below MAX_COUNT members: with 99
						// members the grid ends "add, subtract", with 100 it ends with "subtract"
						// only.
						if(contacts.size()<MAX_COUNT){
							contacts.add(addContacts);
						}
						contacts.add(deleteContacts);
					}
					adapter = new UCGroupMembersAdapter((BaseActivity)getActivity(), contacts,
							new UCGroupMembersAdapter.GroupEditListener() {
								
								@Override
								public void toggleShowDelete() {
									if(isAdmin && isCommunicateGroup){
										isShowDeleteView = !isShowDeleteView;
										// Marks every entry whose bare jid differs from the user's
										// own, placeholders included, so the user is never offered
										// for deletion.
										for(RecentContacts rc: contacts){
											boolean bl = myJid.equals(rc.getBare());
											rc.flag = bl?false:isShowDeleteView;
										}
										adapter.notifyDataSetChanged();
									}
								}
								
								@Override
								public void add() {
									//选择要添加的成员
									AsyncTask<List<RecentContacts>,Integer,SelectPersonResultEntity> task = new AsyncTask<List<RecentContacts>, Integer, SelectPersonResultEntity>() {

										@Override
										protected SelectPersonResultEntity doInBackground(
												List<RecentContacts>... params) {
											// Runs off the main thread and copies only entries
											// with a member id, which leaves out the placeholders,
											// into the entity passed on as the picker's current
											// selection.
											List<RecentContacts> contacts = params[0];
											SelectPersonResultEntity mlNodes = new SelectPersonResultEntity();
											List<SelectPersonEntity> nodeList = new ArrayList<SelectPersonEntity>();
											for(RecentContacts contact:contacts){
												SelectPersonEntity node = new SelectPersonEntity();
												if(!TextUtils.isEmpty(contact.getMemberid())){
													node.setId(contact.getMemberid());
													node.setName(contact.getName());
													nodeList.add(node);
												}
											}
											mlNodes.setOrgResult(nodeList);
											return mlNodes;
										}

										@Override
										protected void onPostExecute(SelectPersonResultEntity result) {
											super.onPostExecute(result);
											UCJumpUtils.getInstance().jumpToEditGroup(UCGroupEditFragment.this,myJid,result);
										}
										
							
									};
									// Delete mode is closed before the member picker opens, so no
									// marks are left on screen when this fragment returns.
									hideDeleteView();
									task.execute(contacts);
									
								}
								
								@Override
								public void delete(int locaton) {
									// Four entries means two members plus the add and subtract
									// placeholders; deleting at that size asks to destroy or exit
									// the whole group instead of removing one person.
									if(contacts.size()<=4){//防止删除最后一个成员（此时总数最少是4个）
										showExitOrDestroyDialog(isAdmin,R.string.uc_is_delete_and_destroy_group);
									}else{
										RecentContacts contact = contacts.get(locaton);
										// The position is queued so that case 6 removes the right
										// grid entry once the server confirms; jidList is updated
										// at once and restored if the reply reports failure.
										positionList.add(locaton);
										deleteJid = contact.getBare();
										jidList.remove(deleteJid);
										List<String> deleteJidList = new ArrayList<String>();
										deleteJidList.add(deleteJid);
										if (conn != null) {
											if(isNewVersion){
												SendPacket.removeGroupMember(conn, deleteJidList, myJid, groupJid);
											}else{
												SendPacket.deleteMemberGroupInfo(conn, myJid, jidList, groupName, groupJid);
											}
										}
									}
								}
							});
					gvGroupMember.setAdapter(adapter);
					llGroupHeader.setOnClickListener(UCGroupEditFragment.this);
					llEmpty.setOnClickListener(UCGroupEditFragment.this);
					gvGroupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Object obj = parent.getItemAtPosition(position);
							if(obj!=null && obj instanceof RecentContacts){
								RecentContacts rc = (RecentContacts) obj;
								String temp = rc.getMsgType();
								// Tapping either placeholder cell leaves delete mode; member cells
								// are left to the adapter's own handling.
								if("subtract".equals(temp)||"add".equals(temp)){
									hideDeleteView();
								}
							}
						}

					});
					break;
					
				case 6://删除群成员
					Bundle b6 = msg.getData();
					boolean isRemoveGroupMember = b6.getBoolean("flag");
					// Pops the oldest pending position, matching replies to requests in the order
					// the deletes were sent.
					Integer location = positionList.remove();
					if(isRemoveGroupMember){
						contacts.remove(location.intValue());
						int total = contacts.size();
						// After the removal the last two entries are checked to restore the add
						// placeholder. Example: 100 members plus "subtract" is 101 entries;
						// removing one leaves 100, neither tail entry is "add", so "add" is
						// inserted at index 99, giving 99 members, add, subtract.
						RecentContacts tempDelete = contacts.get(total-1);
						RecentContacts tempAdd = contacts.get(total-2);
						boolean isHaveAddBtn = tempAdd!=null && !"add".equals(tempAdd.getMsgType());
						//删除后若没有添加按钮，重新补上
						if(isHaveAddBtn && contacts.size() <=MAX_COUNT && 
								(tempDelete==null || !"add".equals(tempDelete.getMsgType()))
								&&(tempAdd==null || !"add".equals(tempAdd.getMsgType()))){
							RecentContacts addRecentContacts = new RecentContacts();
							addRecentContacts.flag=true;
							addRecentContacts.setMsgType("add");
							contacts.add(total-1,addRecentContacts);
						}
						adapter.notifyDataSetChanged();
						StringBuilder builder = new StringBuilder();
						// The title count comes from calRealContactsSize, since the list now
						// contains the placeholders.
						builder.append("(").append(calRealContactsSize()).append(")");
						baseActivity.setHanderTitle(groupName+builder.toString());
						sendNotifacationBroad(getString(R.string.uc_remove_group_member_success));
					}else{
						jidList.add(deleteJid);
						sendNotifacationBroad(getString(R.string.uc_remove_group_member_fail));
					}
					break;
					
				case 7://重命名
					Bundle b7 = msg.getData();
					renameGroupName = b7.getString("groupName");
					// The new name is confirmed only when the reply carries a non-blank name; that
					// name then replaces groupName in the title and label and closes the panel.
					if(!TextUtils.isEmpty(renameGroupName)&&!TextUtils.isEmpty(renameGroupName.trim())){
						recoverM1BarLayout();
						groupName = renameGroupName;
						tvGroupName.setText(renameGroupName);
						StringBuilder builderName = new StringBuilder();
						builderName.append("(").append(calRealContactsSize()).append(")");
						baseActivity.setHanderTitle(renameGroupName+builderName.toString());
						sendNotifacationBroad(getString(R.string.uc_rename_groupname_success));
					}else{
						sendNotifacationBroad(getString(R.string.uc_rename_groupname_fail));
					}
					
					break;
					
				case 8://转换jid and memberid
					Bundle b8 = msg.getData();
					// Reply converting the picker's member ids to jids; an empty result sends
					// nothing and shows no message.
					ArrayList<String> addJidList = b8.getStringArrayList("jidList");
					if(addJidList!=null && !addJidList.isEmpty()){
						XMPPConnection conn = app.connection();
						if(conn!=null){
							if(isNewVersion){
								SendPacket.addGroupMember(conn, addJidList, myJid, groupJid);
							}else{
								// The older request style expects the complete list, so the
								// existing jids and the new ones are merged and sent with the
								// group name.
								ArrayList<String> oldAddJidList = new ArrayList<String>(jidList);
								if(addJidList!=null && !addJidList.isEmpty()){
									oldAddJidList.addAll(addJidList);
								}
								SendPacket.addGroupMemberInfo(conn, myJid, oldAddJidList, groupName, groupJid);
							}
						}
					}
					break;
				case 9://添加群成员
					Bundle b9 = msg.getData();
					boolean isAddGroupMember = b9.getBoolean("flag");
					if(isAddGroupMember){
						sendNotifacationBroad(getString(R.string.uc_add_group_member_success));
						//更新群头像
						if(conn!=null){
							// A successful add re-runs the group info query, which goes through
							// cases 1, 4 and 5 again and rebuilds the grid with the new members.
							SendPacket.querySingleGroupInfo(UCGroupEditFragment.this.conn, myJid, groupJid);//为实时刷新群头像，查询单个群信息
						}
					}else{
						sendNotifacationBroad(getString(R.string.uc_add_group_member_fail));
					}
					break;
				}
			}
		};
		if(conn!=null){
			SendPacket.querySingleGroupInfo(conn, myJid, groupJid);
		}
		
		// Shows the name field and save item when the rename icon is tapped; for a discussion
		// group case 1 later replaces this listener with onClick.
		ivGroupnameModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etGroupName.setVisibility(View.VISIBLE);
				menuSave.setVisible(true);
				baseActivity.setHanderTitle(getResources().getString(R.string.uc_group_name));
			}
		});
	}
	
	
	/**
	 * <p>统计真正的组用户</p>
	 * 不计算末尾的添加、删除按钮
	 * @return
	 */
	private int calRealContactsSize() {
		// Reads the last two entries, so it relies on the list holding at least two; each matching
		// placeholder lowers the count by one, e.g. 6 entries ending "add, subtract" give 4.
		int addIndex = contacts.size()-1;
		RecentContacts tempDelete = contacts.get(addIndex);
		RecentContacts tempAdd = contacts.get(addIndex-1);
		int calSize = contacts.size();
		if(tempDelete!=null && "subtract".equals(tempDelete.getMsgType())){
			calSize -= 1;
		}
		if(tempAdd!=null && "add".equals(tempAdd.getMsgType())){
			calSize -= 1;
		}
		return calSize;
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 105 with this result code is the selection result from the member picker
		// opened by add(). Any other result is ignored.
		if(requestCode==105&&resultCode==SelectPersonActivity.C_iSelectPersonActivity_ResultCode){
			// The picker returns its selection as JSON in the "result" extra; each selected id is
			// sent for conversion to a jid, and the reply continues at case 8.
			String message = data.getStringExtra("result");
			if(message!=null&&!"".equals(message)){
				Gson g = new Gson();
				SelectPersonResultEntity selectPersonResultEntity = g.fromJson(message,SelectPersonResultEntity.class);
				List<SelectPersonEntity> selectPersonEntities = selectPersonResultEntity.getOrgResult();
				if(selectPersonEntities!=null&&selectPersonEntities.size()>=1){
					ArrayList<String> memberIdList = new ArrayList<String>();
					for(SelectPersonEntity item : selectPersonEntities){
						memberIdList.add(item.getId());
					}
					XMPPConnection conn = app.connection();
					if(conn!=null && memberIdList!=null && !memberIdList.isEmpty()){
						SendPacket.getJidListByMemberIdList(conn, memberIdList);
					}
				}else{//未选择返回
					// Shown when the picker returns a result with no selected person.
					Toast.makeText(getActivity(), "\u81f3\u5c11\u9700\u8981\u9009\u62e91\u4e2a\u4eba\u5458", Toast.LENGTH_SHORT).show();
				}
				
			}else{//情况1:点开到点返回
				// Shown when the picker returns without any result text.
				Toast.makeText(getActivity(), "\u9009\u62e9\u7684\u4eba\u5458\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 
	 * <p>
	 * 退群/解散群提示框
	 * @param isAdmin 是否是管理员
	 * @param messageId 提示文字
	 * <p>
	 */
	public void showExitOrDestroyDialog(final boolean isAdmin,int messageId){
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.AddressBook_Ti)
		.setMessage(messageId)
		.setPositiveButton(R.string.AddressBook_Sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						XMPPConnection conn = app.connection();
						if(conn!=null){
							// An admin destroys the group, anyone else leaves it; the choice comes
							// from the argument, not the current field value.
							if(isAdmin){
								SendPacket.destroyGroupInfo(conn, myJid, groupJid);
							}else{
								SendPacket.exitGroupInfo(conn, myName, myJid, groupJid);
							}
						}
					}
				})
		.setNegativeButton(R.string.vcard_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				})
		.show();
	}

	@Override
	public void update(Observable o, Object iqPacket) {
		// Non-IQ notifications and IQs with unknown packet ids are ignored; each known id is
		// parsed here and handed to the handler as message codes 1 to 9.
		if(iqPacket instanceof IQ){
			IQ iq = (IQ) iqPacket;
			String packetID = iq.getPacketID();
			if("single_group_info".equals(packetID)){//查询单个群组信息的返回结果
				GroupInfo groupInfo = DomXMLReader.getSingleGroupInfo(iq);
				Message msg = handler.obtainMessage(1);
				Bundle b1 = msg.getData();
				// A failed parse sends empty strings rather than nulls, so case 1 treats the user
				// as a non-admin of a group that is not a discussion group.
				b1.putString("groupMasterJid", groupInfo==null?"":groupInfo.getGroupMasterJid());
				b1.putString("groupName", groupInfo==null?"":groupInfo.getGroupName());
				b1.putString("groupType", groupInfo==null?"":groupInfo.getGroupType());
				msg.setData(b1);
				handler.sendMessage(msg);
				
			}else if("destory_group_flag".equals(packetID)){//解散群组的返回结果
				boolean flag = DomXMLReader.isSuccessDestroyGroup(iq);
				Message msg = handler.obtainMessage(2);
				Bundle b2 = msg.getData();
				b2.putBoolean("flag", flag);
				msg.setData(b2);
				handler.sendMessage(msg);
				
			}else if("exit_group_flag".equals(packetID)){//退群的返回结果
				boolean flag = DomXMLReader.isSuccessExitGroup(iq);
				Message msg = handler.obtainMessage(3);
				Bundle b3 = msg.getData();
				b3.putBoolean("flag", flag);
				msg.setData(b3);
				handler.sendMessage(msg);
				
			}else if("group_jids".equals(packetID)){//群成员jid
				String jids = DomXMLReader.readNewGroupMember(iq);
				ArrayList<String> jidList = DomXMLReader.readNewMemberJidList(iq);
				Message msg = handler.obtainMessage(4);
				Bundle b4 = msg.getData();
				b4.putString("jids", jids);
				b4.putStringArrayList("jidList", jidList);
				msg.setData(b4);
				handler.sendMessage(msg);
				
			}else if("group_memberIds".equals(packetID)){//根据jid获取成员信息
				ArrayList<RecentContacts> contacts = DomXMLReader.readNewGroupMembers(iq);
				Message msg = handler.obtainMessage(5);
				Bundle b5 = msg.getData();
				b5.putParcelableArrayList("contacts", contacts);
				msg.setData(b5);
				handler.sendMessage(msg);
				
			}else if("remove_group_member_flag".equals(packetID)){//删除群组成员(返回是否成功)
				boolean isSuccess = DomXMLReader.isSuccessRemoveGroupMember(iq);
				Message msg = handler.obtainMessage(6);
				Bundle b6 = msg.getData();
				b6.putBoolean("flag", isSuccess);
				msg.setData(b6);
				handler.sendMessage(msg);
				
			}else if("rename_group_name_flag".equals(packetID)){
				String groupName = DomXMLReader.isSuccessRenameGroupName(iq);
				Message msg = handler.obtainMessage(7);
				Bundle b7 = msg.getData();
				b7.putString("groupName", groupName);
				msg.setData(b7);
				handler.sendMessage(msg);
				
			}else if("get_jid_list_flag".equals(packetID)){
				// The parsed list may be null or empty; case 8 checks for both before sending
				// anything.
				ArrayList<String> jidList = DomXMLReader.getJidList(iq);
				Message msg = handler.obtainMessage(8);
				Bundle b8 = msg.getData();
				b8.putStringArrayList("jidList", jidList);
				msg.setData(b8);
				handler.sendMessage(msg);
				
			}else if("add_group_member_flag".equals(packetID)){
				boolean isAddGroupMember = DomXMLReader.isSuccessAddGroupMember(iq);
				Message msg = handler.obtainMessage(9);
				Bundle b9 = msg.getData();
				b9.putBoolean("flag", isAddGroupMember);
				msg.setData(b9);
				handler.sendMessage(msg);
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁
		if(listener != null){
			// Unregistering stops the shared listener from calling update() on this fragment and
			// its handler after the fragment is destroyed.
			listener.deleteObserver(this);
		}
	}
	
	/**
	 * <p>
	 * 恢复M1Bar布局
	 * </p>
	 * 
	 */
	private void recoverM1BarLayout(){
		// The title goes back to the current group name with the member count, the panel and save
		// item are hidden, and the keyboard is closed if it is open.
		StringBuilder sizeName = new StringBuilder();
		sizeName.append("(").append(calRealContactsSize()).append(")");
		baseActivity.setHanderTitle(groupName+sizeName.toString());
		llRenameGroupname.setVisibility(View.GONE);
		menuSave.setVisible(false);
		if (inputManager.isActive() && etGroupName != null) { // 隐藏软键盘.刷新界面
			inputManager.hideSoftInputFromWindow(etGroupName.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void hideDeleteView(){
		// Does nothing unless delete mode is on and the grid has been built, so it can be called
		// freely from the back button, taps and add().
		if(isShowDeleteView && adapter!=null && contacts!=null){
			for(RecentContacts rc:contacts){
				rc.flag = false;
			}
			adapter.notifyDataSetChanged();
			isShowDeleteView = false;
		}
	}

	public boolean isShowDeleteView() {
		return isShowDeleteView;
	}

	@Override
	public void onClick(View v) {
		// The field is prefilled with the current name and the cursor placed at its end; the
		// keyboard is requested 500 ms later on a Timer thread so the field can take focus first.
		if(v==ivGroupnameModify){
			baseActivity.setHanderTitle(getResources().getString(R.string.uc_group_name));
			llRenameGroupname.setVisibility(View.VISIBLE);
			menuSave.setVisible(true);
			etGroupName.setText(groupName);
			etGroupName.setSelection(etGroupName.getEditableText().toString().length());
			if(etGroupName!=null ){
				etGroupName.setFocusable(true);
				etGroupName.setFocusableInTouchMode(true);
				etGroupName.requestFocus();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						inputManager.showSoftInput(etGroupName, 0);
					}
				}, 500);
			}
		}
		// Clicks on the header or the empty area only leave delete mode; the rename icon has no
		// matching case here.
		switch(v.getId()){
		case R.id.ll_group_header:
		case R.id.ll_empty:
			hideDeleteView();
			break;
		}
		
	}
	
	/**
	 * 
	 * <p>
	 * 发送解散，退群广播
	 * @param context  上下文
	 * @param groupJid  群的jid
	 * <p>
	 */
	private void sendDestoryOrExitGroupBroadcast(Context context, String groupJid) {
		// The cached last message and the stored unread count for the group are removed before the
		// broadcast, so screens reacting to it no longer show this group's state.
		app.lastMessageMap.remove(groupJid);
		UCJumpUtils.getInstance().clearZeroUnReadCountFromSP (context, groupJid);
		//发广播通知关闭该群的聊天界面
		Intent in = new Intent("com.rentedex.mobile.android.MY_DESTORY_GROUP");
		in.putExtra("groupJid", groupJid);
		context.sendBroadcast(in);
	}
	
}
