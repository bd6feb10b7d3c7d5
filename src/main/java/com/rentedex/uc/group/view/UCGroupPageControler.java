/*
 * Drives a three-page ViewPager of group lists (communicate, system, project) and fills it from an
 * XMPP query. showAdapterView builds one UCGroupViewFlipper per page and posts initDisplayedPage,
 * which clears the cached lists, sends the query and shows the chosen page. Replies reach update
 * because this object observes the app's packet listener. They are split by group type into a
 * Bundle and passed to the Handler, which appends them to the cached lists and pushes new rows
 * only into the page named by currentPageIndex.
 */
package com.rentedex.uc.group.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;

import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.ViewPageAdapter;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.GroupInfoListData;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.entity.common.MOrgMember;
import com.rentedex.uc.group.ui.UCGroupListFragment;
import com.rentedex.uc.ui.MyPacketListener;
import com.rentedex.uc.utils.UCCurrueUserUtile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

public class UCGroupPageControler implements Observer{
	
	private final static int ALL_GROUP_LIST = 1;
	
	private final static String ALL_GROUP_LIST_KEY = "group_info_list";
	
	private BaseActivity activity;
	private UCGroupListFragment fragment;
	private ViewPager viewPager;

	private List<View> viewList = new ArrayList<View>();
	
	private ArrayList<GroupInfo> groupCommunicateList = new ArrayList<GroupInfo>();
	private ArrayList<GroupInfo> groupSystemList = new ArrayList<GroupInfo>();
	private ArrayList<GroupInfo> groupProjectList = new ArrayList<GroupInfo>();
	
	
	private UCGroupViewFlipper vfCommunicate;
	private UCGroupViewFlipper vfSystem;
	private UCGroupViewFlipper vfProject;
	
	private String myJid;
	
	private AppContext app;
	private MyPacketListener packetListener;
	
	private Handler handler;
	
	private String total;
	private String current;
	/**
	 * Posted through the handler, so the first query and page selection run after showAdapterView
	 * has attached the adapter.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			initDisplayedPage();
		}
	};
	private int currentPageIndex;//0代表沟通群组，1代表系统群组，2代表项目群组。
	
	/**
	 * Returns a new list in system, project, communicate order rather than any cached list.
	 */
	public List<GroupInfo> getAllGroupInfoList(){
		List<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
		groupInfoList.addAll(groupSystemList);
		groupInfoList.addAll(groupProjectList);
		groupInfoList.addAll(groupCommunicateList);
		return groupInfoList;
	}
	
	public UCGroupPageControler(BaseActivity activity, UCGroupListFragment fragment, ViewPager viewPager, String myJid) {
		super();
		this.activity = activity;
		this.fragment = fragment;
		this.viewPager = viewPager;
		this.myJid = myJid;
		this.app = (AppContext) activity.getApplication();
		// With no packet listener the observer is not registered, and query replies never reach
		// update.
		this.packetListener = ((AppContext) activity.getApplication()).packetListener;
		if(packetListener!=null) packetListener.addObserver(this);
		// The no-argument Handler binds to the Looper of the constructing thread, so the
		// controller must be built on a thread that has one; the appends in handleMessage run on
		// that thread.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ALL_GROUP_LIST:
					{
						
						Bundle bundle = msg.getData();
						total = bundle.getString("total");
						current = bundle.getString("current");
						// Sizes are read before and after appending so a page loads more only when
						// its type gained rows; with the system page showing and 5 new system
						// groups (0 to 5), vfSystem appends those 5, while project and communicate
						// rows stay cached until their page is displayed.
						int beforeSystemSize = groupSystemList.size();
						int beforeProjectSize = groupProjectList.size();
						int beforeCommunicateSize = groupCommunicateList.size();
						ArrayList<GroupInfo> systemList = bundle.getParcelableArrayList("2");
						ArrayList<GroupInfo> projectList = bundle.getParcelableArrayList("3");
						ArrayList<GroupInfo> communicateList= bundle.getParcelableArrayList("4");
						// These lists are not null because update always stores lists built by
						// filterGroupInfoListByType.
						groupSystemList.addAll(systemList);
						groupProjectList.addAll(projectList);
						groupCommunicateList.addAll(communicateList);
						int afterSystemSize = groupSystemList.size();
						int afterProjectSize = groupProjectList.size();
						int afterCommunicateSize = groupCommunicateList.size();
						
						if(afterSystemSize > beforeSystemSize && currentPageIndex == 1){
							vfSystem.loadMoreListView(systemList);
						}
						if(afterProjectSize > beforeProjectSize && currentPageIndex == 2){
							vfProject.loadMoreListView(projectList);
						}
						if(afterCommunicateSize > beforeCommunicateSize && currentPageIndex == 0){
							vfCommunicate.loadMoreListView(communicateList);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public ViewPageAdapter showAdapterView() {

		viewPager.setAnimation(new Animation() {
		});

		// 添加要显示的viewpage view
		viewList.clear();
		viewList = getGroupInfoViewList();
		ViewPageAdapter adapter = new ViewPageAdapter(viewList);
		viewPager.setAdapter(adapter);
		handler.post(run);
		return adapter;
	}

	/** 查询所有群组列表  */
	private void queryAllGroupList(){
		AppContext app = (AppContext) activity.getApplication();
		XMPPConnection conn = app.connection();
		// Without a connection nothing is cleared or sent, so the cached lists keep their earlier
		// contents.
		if(conn != null){
			groupCommunicateList.clear();
			groupSystemList.clear();
			groupProjectList.clear();
			SendPacket.queryAllGroupList(conn,myJid);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof IQ){
			IQ iq = (IQ) data;
			String packetId = iq.getPacketID();
			
			// Only successful replies with the packet id of the all-groups query are handled;
			// every other IQ is ignored.
			if(iq.getType() == IQ.Type.RESULT && "all_chat_group".equals(packetId)){
				GroupInfoListData groupInfoListData = DomXMLReader.getAllGroupList(iq.toXML());
				
				if(groupInfoListData.getResultList() != null){//显示群组列表
					
					Message msg = handler.obtainMessage();
					Bundle bundle = msg.getData();
					// Type "2" goes to the system list, "3" to project and "4" to communicate, and
					// these strings are also the Bundle keys read in handleMessage; groups of any
					// other type are dropped.
					ArrayList<GroupInfo> systemList = filterGroupInfoListByType(groupInfoListData.getResultList(),"2");//获取系统群组
					ArrayList<GroupInfo> projectList = filterGroupInfoListByType(groupInfoListData.getResultList(),"3");//获取项目群组
					ArrayList<GroupInfo> communicateList = filterGroupInfoListByType(groupInfoListData.getResultList(),"4");//获取其它类型群组
					bundle.putParcelableArrayList("2", systemList);
					bundle.putParcelableArrayList("3", projectList);
					bundle.putParcelableArrayList("4", communicateList);
					
					// The handler reads the total and current keys from these entries; a key
					// absent from the map reads as null.
					Map<String, String> extendMap = groupInfoListData.getExtendMap();
					if(extendMap != null){
						for (Map.Entry<String, String> entry : extendMap.entrySet()) {
							bundle.putString(entry.getKey(), entry.getValue());
						}
					}
					msg.setData(bundle);
					msg.what = ALL_GROUP_LIST;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 创建各群组页面
	 */
	private List<View> getGroupInfoViewList() {
		MOrgMember member = UCCurrueUserUtile.getCurrentUser();
		// 沟通群组
		vfCommunicate = new UCGroupViewFlipper(activity);
		vfCommunicate.open(myJid, member);
		viewList.add(vfCommunicate);
		
		// 系统群组
		vfSystem = new UCGroupViewFlipper(activity);
		vfSystem.open(myJid, member);
		viewList.add(vfSystem);

		// 项目群组
		vfProject = new UCGroupViewFlipper(activity);
		vfProject.open(myJid, member);
		viewList.add(vfProject);
		
		return viewList;
	}
	
	/**
	 * 初始化群组列表
	 */
	public void initDisplayedPage() {
		queryAllGroupList();
		// viewList.get(0) is vfCommunicate, so this selects page 0; after a successful clear its
		// list is shown empty and rows arrive later through the handler.
		setDisplayedPage(getSelectIndex(viewList.get(0)));
	}
	/**
	 * 刷新群组列表
	 */
	public void reFreshInitDisplayedPage() {
		queryAllGroupList();
		// Works like initDisplayedPage but keeps currentPageIndex, which must be 0, 1 or 2 or
		// viewList.get throws.
		setDisplayedPage(getSelectIndex(viewList.get(currentPageIndex)));
	}
	/**
	 * 设置当前页索引
	 * @param pageIndex
	 */
	public void setCurrentPageIndex(int pageIndex) {
		currentPageIndex = pageIndex;
	}
	
	/**
	 * 选择显示界面
	 * @param pageIndex
	 */
	public void setDisplayedPage(int pageIndex) {
		currentPageIndex = pageIndex;
		// Pages 0 to 2 map to the flippers in the order they were added; any other index finds no
		// view, indexOf gives -1 and no flipper is refreshed.
		viewPager.setCurrentItem(viewList.indexOf(getSelectedModel(pageIndex)),false);
		switch (pageIndex) {
	    // Each page is reloaded in full from its cached list, so switching pages shows rows that
	    // arrived while another page was current.
	    case UCGroupViewFlipper.C_iPublicinfoModelPage:
	    	if(vfCommunicate!=null){
	    		vfCommunicate.setVFDisplayedChild(pageIndex, groupCommunicateList);
	    	}
			break;
		case 1:// 系统群组
			if(vfSystem!=null){
				vfSystem.setVFDisplayedChild(pageIndex, groupSystemList);
			}
			break;
		case 2:// 项目群组
			if(vfProject!=null){
				vfProject.setVFDisplayedChild(pageIndex,groupProjectList);
			}
			break;
		default:
			break;
		}
	}
	/**筛选不同类型的群组信息列表
	 * @param groupInfoList
	 * @param type
	 */
	private ArrayList<GroupInfo> filterGroupInfoListByType(ArrayList<GroupInfo> groupInfoList, String type) {
		ArrayList<GroupInfo> resultList = new ArrayList<GroupInfo>();
		if(groupInfoList != null && !groupInfoList.isEmpty()){
			for (GroupInfo groupInfo : groupInfoList) {
				if(type.equals(groupInfo.getGroupType())){
					resultList.add(groupInfo);
				}
			}
		}
		return resultList;
	}

	
	/**
	 * 根据索引取得视图
	 * @param pageIndex
	 */
	private View getSelectedModel(int pageIndex) {
		View v = null;
		switch (pageIndex) {
		case UCGroupViewFlipper.C_iPublicinfoModelPage:
			v = vfCommunicate;
			break;
		case 1:
			v = vfSystem;
			break;
		case 2:
			v = vfProject;
			break;
		default:
			break;
		}
		return v;
	}
	
	/**
	 * 取得索引
	 * 
	 * @param v
	 */
	private int getSelectIndex(View v) {
		// Any view that is not one of the three flippers maps to 0.
		int index = 0;
		if (v == vfCommunicate) {
			index = 0;
		} else if (v == vfSystem) {
			index = 1;
		} else if (v == vfProject) {
			index = 2;
		}
		return index;
	}

}
