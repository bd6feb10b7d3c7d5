/*
 * Shows the offline contacts saved for the current server and user in the local Realm database. It
 * has a header of shortcut entries, a letter index bar on the right and a search overlay with its
 * own result list. onCreateView wires the views and listeners and opens the Realm instance.
 * onViewCreated then runs loadDate, which starts an async query whose change listener refreshes
 * the main adapter and rebuilds the index letters. Each edit of the search box leads, about 300 ms
 * later, to a message to the handler, which runs a filtered query and shows its results. Taps on
 * contacts, shortcuts or the avatar open WebViewActivity on a page address.
 */
package com.rentedex.cmp.plugins.offlinecontacts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.cmp.plugins.offlinecontacts.service.OffContactService;
import com.rentedex.cmp.plugins.xunfei.broadcastReceiver.SpeechRobotBReceiver;
import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment implements View.OnClickListener,
        SpeechRobotBReceiver.OnSpeechRobotSettingListener {

    public static final String download_action = "download_action";

    private View contentView;
    private View emptyView;
    private LinearLayout linearLayoutSearch;

    private ImageView imgHander;//头像
    private ImageView imgSearchDel;//搜索清除按钮
    private ListView myListView;//数据列表
    private ListView listSearchView;//搜索结果列表
    private TextView contact_loading;
    private TextView searchCancel;//搜索取消按钮
    private EditText etSearch;//搜索输入框

    /**
     * Time in milliseconds of the last accepted index-bar jump, so that jumps arriving within 100
     * ms of it are dropped.
     */
    private long listScorllTime = 0;

    private ContactRightView contactRightView;
    /**
     * Adapter for the search result list; a new one, with group titles off, is built on every
     * search.
     */
    private OffUserListAdapter userListAdapter = null;
    /**
     * Adapter for the main list, built once in loadDate with group titles on, and refreshed by the
     * change listener.
     */
    private OffUserListAdapter baseAdapter;
    /**
     * Live async result for this server and user; the main list, its click handler, the index bar
     * and initRightBarData all read it.
     */
    private RealmResults<OffUserRealmObj> listResults;//联系人数据
    private RealmResults<OffUserRealmObj> searchlistResults;//搜索结果数据

    /**
     * Opened in onCreateView and closed in onDestroyView; every query in this class runs on it
     * from the main thread.
     */
    private Realm realm;
    private RealmChangeListener<RealmResults<OffUserRealmObj>> listChangeListener;

    private String userID;
    private String serverID;
    SpeechRobotBReceiver offBrodcast;

    /**
     * Message 0 is the only message this handler acts on. It reads the search box when the message
     * is handled, so each search uses the latest text rather than the text at the time the message
     * was queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //使用realm 搜索
            if (msg.what == 0) {
                String searchKey = etSearch.getText().toString();
                // An empty key clears the result list and hides both the clear icon and the empty
                // view.
                if (searchKey == null || "".equals(searchKey)) {
                    listSearchView.setAdapter(null);
                    imgSearchDel.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    imgSearchDel.setVisibility(View.VISIBLE);
                    // The empty view is set visible before the adapter is attached, so the
                    // ListView's own empty-view check then decides whether it stays shown (no
                    // matches) or is hidden.
                    emptyView.setVisibility(View.VISIBLE);

                    // Searches by name, mobile phone or spelling within this server and user.
                    searchlistResults = realm.where(OffUserRealmObj.class)
                            .equalTo("serverID", serverID)
                            .equalTo("userID", userID)
                            .findAll().where()
                            .contains("name", searchKey)
                            .or()
                            .contains("mobilePhone", searchKey)
                            .or()
                            .contains("nameSpell", searchKey)
                            .findAll();
                    userListAdapter = new OffUserListAdapter(getActivity(), searchlistResults, false);
                    listSearchView.setAdapter(userListAdapter);
                    listSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The bounds check keeps a tap from reading past the results, for
                            // example if a newer search has replaced the result set.
                            if (searchlistResults.size() > position && position >= 0) {
                                toPerson(searchlistResults.get(position).getId());
                            }
                        }
                    });
                }
            }
            super.handleMessage(msg);
        }
    };
    //头部列表传入的部分A-Z变量,
    private String[] letters = new String[]{"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "ZZ",};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts are inflated without a parent; the empty view is attached to the search
        // list's parent below.
        contentView = inflater.inflate(R.layout.content_main, null);
        emptyView = inflater.inflate(R.layout.view_empty, null);
        emptyView.setOnClickListener(this);

        // The receiver is registered here and unregistered in onDestroy; through the listener
        // interface it calls offContactsComplie, onSettingChange, loginIn and loginOut on this
        // fragment.
        offBrodcast = new SpeechRobotBReceiver();
        offBrodcast.setOnSpeechRobotSettingListener(this);
        IntentFilter offFilter = new IntentFilter();
        offFilter.addAction("CMP.SpeechRobotBReceiver");
        getActivity().registerReceiver(offBrodcast, offFilter);

        // Must run before loadDate and before any search message, since both query this instance.
        realm = Realm.getDefaultInstance();

        imgHander = (ImageView) contentView.findViewById(R.id.img_contact_header);
        myListView = (ListView) contentView.findViewById(R.id.list_view);
        listSearchView = ((ListView) contentView.findViewById(R.id.list_search_view));
        contact_loading = (TextView) contentView.findViewById(R.id.contact_loading);
        searchCancel = (TextView) contentView.findViewById(R.id.tv_search_cancel);
        etSearch = (EditText) contentView.findViewById(R.id.et_search_input);
        imgSearchDel = (ImageView) contentView.findViewById(R.id.img_search_del);

        ((ViewGroup) listSearchView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty view fills the search list's parent and is hidden until a non-empty search
        // sets it visible.
        listSearchView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);

        contact_loading.setVisibility(View.GONE);

        linearLayoutSearch = (LinearLayout) contentView.findViewById(R.id.linear_layout_search);
        linearLayoutSearch.setOnClickListener(this);

        View listHead = inflater.inflate(R.layout.list_head, null);
        // The header takes position 0 of the main list, so every contact row sits one position
        // after its index in listResults.
        myListView.addHeaderView(listHead);

        myListView.requestFocus();

        TextView construct = (TextView) listHead.findViewById(R.id.construct);
        construct.setOnClickListener(this);

        TextView project = (TextView) listHead.findViewById(R.id.project);
        project.setOnClickListener(this);

        TextView groupChat = (TextView) listHead.findViewById(R.id.group_chat);
        groupChat.setOnClickListener(this);

        TextView favoriteContacts = (TextView) listHead.findViewById(R.id.favorite_contacts);
        favoriteContacts.setOnClickListener(this);

        imgSearchDel.setOnClickListener(this);

        imgHander.setOnClickListener(this);

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // "def" is used when no server info is present, so contacts are then looked up under that
        // server ID.
        serverID = "def";
        if (serverInfo != null) {
            serverID = serverInfo.getServerID();
        }
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        userID = userInfo.getUserID();
        PicassoUtils.loadHandler(getActivity(), userID, imgHander, true);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. A contact row at position p maps to index p - 1; for
                // example, tapping position 3 opens the contact at index 2.
                if (listResults.size() >= position && position > 0) {
                    hideKeyBord();
                    linearLayoutSearch.setVisibility(View.GONE);
                    toPerson(listResults.get(position - 1).getId());
                }
            }
        });
        //点击取消按钮把搜索界面收起并打开被隐藏的界面
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBord();
                linearLayoutSearch.setVisibility(View.GONE);
                listSearchView.setAdapter(null);
                etSearch.setText("");
            }
        });

        LinearLayout searchBtn = (LinearLayout) listHead.findViewById(R.id.ll_search_btn);//搜索打开按钮
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击搜索按钮显示搜索界面并弹出键盘
                linearLayoutSearch.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                showKeyBork(etSearch);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change posts its own delayed runnable and none is cancelled. Three
                // quick keystrokes therefore lead to three searches, each about 300 ms after its
                // change and each using the text present at that time.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 300);

            }
        });
        contactRightView = (ContactRightView) contentView.findViewById(R.id.contact_right_view);
        contactRightView.setUpdateListView(new ContactRightView.UpdateListView() {
            @Override
            public void updateListView(String currentChar) {
                //如果传入的字母是空职说明移动到了最顶位置
                if (currentChar == null || "".equals(currentChar)) {
                    // An empty letter scrolls to position 0, the header.
                    myListView.setSelection(0);
                    return;
                }
                long currTime = System.currentTimeMillis();
                // Example: a jump at 1000 ms is accepted, one at 1050 ms is dropped with the
                // stored time left at 1000, and one at 1120 ms is accepted.
                if (currTime - listScorllTime < 100) {
                    return;
                } else {
                    listScorllTime = currTime;
                }
                //获取到传入的A-Z还有部分增加字段
                if ("#".equals(currentChar)) {
                    // "#" in the index bar stands for the "ZZ" group key stored on contacts, the
                    // reverse of the mapping in initRightBarData.
                    currentChar = "ZZ";
                }
                final String s = currentChar;
                // Finds the first contact in the group, takes its index in listResults and adds
                // one for the header row. A group with no contacts leaves the list where it is.
                RealmResults<OffUserRealmObj> listCur = listResults.where()
                        .equalTo("nameFpell", s)
                        .findAll();
                //防止第一个存在为空的返回崩溃
                if (listCur == null || listCur.size() == 0) {
                    return;
                }
                OffUserRealmObj obj = listCur.first();
                int index = listResults.indexOf(obj);
                myListView.setSelection(index + 1);
            }
        });

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only after the view exists, because loadDate sets the loading label, the
        // list adapter and the index bar.
        loadDate();
    }

    public void refresh() {
        // Reloads the header avatar, passing false where onCreateView passes true.
        PicassoUtils.loadHandler(getActivity(), userID, imgHander, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending search runnables and messages so none runs a query after the Realm is
        // closed below.
        handler.removeCallbacksAndMessages(null);
        // The listener is detached before the Realm is closed, so no change callback reaches the
        // adapter afterwards.
        if (listResults != null && listChangeListener != null) {
            listResults.removeChangeListener(listChangeListener);
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (offBrodcast != null) {
            // Pairs with the registration in onCreateView.
            getActivity().unregisterReceiver(offBrodcast);
        }
    }

    @Override
    public void onClick(View v) {
        // Each shortcut opens WebViewActivity with the isH5 flag and a fixed page address. The
        // search overlay is matched by reference after the switch, not by ID.
        switch (v.getId()) {
            case R.id.img_contact_header:
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url", "http://my.m3.cmp/v/layout/my-index.html");
                startActivity(intent);
                break;
            case R.id.img_search_del:
                etSearch.setText("");
                break;
            case R.id.construct:
                intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url", "http://search.m3.cmp/v1.0.0/layout/organization.html");
                startActivity(intent);
                break;
            case R.id.project:
                intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url", "http://search.m3.cmp/v1.0.0/layout/project-team.html");
                startActivity(intent);
                break;
            case R.id.group_chat:
                intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url", "http://uc.v5.cmp/v/html/ucGroupList.html");
                startActivity(intent);
                break;
            case R.id.favorite_contacts:
                intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url", "http://search.m3.cmp/v1.0.0/layout/frequent-contacts.html");
                startActivity(intent);
                break;
        }
        // Tapping the overlay itself closes search the same way as the cancel button: it hides the
        // keyboard, hides the overlay, clears the results and empties the box.
        if(v == linearLayoutSearch){
            hideKeyBord();
            linearLayoutSearch.setVisibility(View.GONE);
            listSearchView.setAdapter(null);
            etSearch.setText("");
        }
    }

    /**
     * 点击跳转个人信息界面
     *
     * @param personID
     */
    private void toPerson(String personID) {
        // The contact ID is appended as the id query parameter without encoding, together with
        // fixed page, from and enableChat parameters.
        hideKeyBord();
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("isH5", true);
        intent.putExtra("url", "http://my.m3.cmp/v/layout/my-person.html?page=search-next&id=" + personID + "&from=contacts&enableChat=true");
        startActivity(intent);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBord() {
        // Focus moves to the overlay before the keyboard is hidden using that view's window token.
        linearLayoutSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(linearLayoutSearch.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     *
     * @param fEtSearch 搜索输入框
     */
    private void showKeyBork(EditText fEtSearch) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even when the request was not user-initiated.
        imm.showSoftInput(fEtSearch, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void loginIn() {

    }

    @Override
    public void offContactsComplie() {
        // The error flag is shared, static state in OffContactService. The null checks cover a
        // callback that arrives before onCreateView has found the label.
        if (OffContactService.isError.get()) {
            if (contact_loading != null) {
                contact_loading.setVisibility(View.VISIBLE);
                contact_loading.setText(getString(R.string.contacts_download_error2));
            }
        } else {
            if (contact_loading != null) {
                contact_loading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSettingChange(SpeechRobotSettingEntity speechRobotSettingEntity) {
    }

    @Override
    public void loginOut() {

    }

    //初始化显示列表
    private void loadDate() {
        // The label shows while the service's upload flag is set. The error check after it shows
        // the label and sets the error text regardless of that flag.
        if (OffContactService.isUploading.get()) {
            contact_loading.setVisibility(View.VISIBLE);
        } else {
            contact_loading.setVisibility(View.GONE);
        }
        if (OffContactService.isError.get()) {
            contact_loading.setVisibility(View.VISIBLE);
            contact_loading.setText(getString(R.string.contacts_download_error2));
        }

        // findAllAsync returns at once with a result that is normally still empty. The listener
        // fires once loading finishes and again on later data changes.
        listResults = realm.where(OffUserRealmObj.class)
                .equalTo("serverID", serverID)
                .equalTo("userID", userID)
                .findAllAsync();
        listChangeListener = new RealmChangeListener<RealmResults<OffUserRealmObj>>() {
            @Override
            public void onChange(RealmResults<OffUserRealmObj> element) {
                // baseAdapter is only assigned below; this works because async callbacks arrive in
                // a later pass of the main looper, after loadDate has returned.
                baseAdapter.notifyDataSetChanged();
                if(element != null) {
                    if (element.size() < 1) {
                        contactRightView.setVisibility(View.GONE);
                    } else {
                        String[] latter = initRightBarData();
                        contactRightView.setLetters(latter);
                        contactRightView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        listResults.addChangeListener(listChangeListener);

        // With the async query just started, size is normally 0 here, so the bar is shown. The
        // change listener then hides it for an empty result or fills in its letters.
        if (listResults == null || listResults.size() == 0) {
            contactRightView.setVisibility(View.VISIBLE);
        }
        baseAdapter = new OffUserListAdapter(getActivity(), listResults, true);
        myListView.setAdapter(baseAdapter);
    }

    /**
     * 右测头部初始化
     *
     * @return 返回包含头部的A-Z列表
     */
    private String[] initRightBarData() {
        // Returns null when listResults is null. Otherwise the list starts with "" and then holds
        // each entry of letters that at least one contact has as its group key, with "ZZ" shown as
        // "#". Each entry costs one query. Example: contacts in groups A, C and ZZ give ["", "A",
        // "C", "#"].
        String[] ss = null;
        if (listResults != null) {
            List<String> letList = new ArrayList<>();
            letList.add("");
            for (String item : letters) {

                RealmResults<OffUserRealmObj> tItem = listResults.where().equalTo("nameFpell", item).findAll();
                if (tItem != null && tItem.size() > 0) {
                    if ("ZZ".equals(item)) {
                        letList.add("#");
                    } else {
                        letList.add(item);
                    }
                }
            }
            ss = letList.toArray(new String[letList.size()]);
        }
        return ss;
    }
}
