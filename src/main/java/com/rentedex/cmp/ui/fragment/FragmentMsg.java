/*
 * Shows the visible conversations stored in a local Realm as a list and keeps them in step with
 * the server. onCreateView opens the Realm and queries visible ConversationInfo rows sorted by
 * topSort, then timestamp, both descending. It wraps the live results in a ConversationAdapter
 * inside a HeaderViewRecyclerAdapter and registers a change listener that redraws the list.
 * loadFirst fetches the classification list and passes any non-empty data to ConversationAppUtils
 * to save and to update the badge. While the fragment is resumed, a Handler re-runs loadFirst one
 * second after resume and then every 30 seconds. Item clicks, toolbar icons and context-menu
 * actions open pages in WebViewActivity or post read and delete requests.
 */
package com.rentedex.cmp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.database.ConversationInfo;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.adapter.ConversationAdapter;
import com.rentedex.cmp.ui.adapter.RecyclerViewBaseAdapter;
import com.rentedex.cmp.ui.adapter.swiperefreshendless.HeaderViewRecyclerAdapter;
import com.rentedex.cmp.utiles.ConversationAppUtils;
import com.rentedex.cmp.utiles.NetworkUtils;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseRequestIdHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.uc.AppContext;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMsg extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewBaseAdapter.OnRecyclerViewItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private Realm realm;
    private HeaderViewRecyclerAdapter footerAdapter;
    private RealmResults<ConversationInfo> listResults;
    private ConversationAdapter mConversationAdapter;
    private TextView tvSearch, tvAdd;
    private ImageView ivAvatar;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; runnable is posted and removed through it.
     */
    private Handler handler = new Handler();
    /**
     * Read once when the fragment is constructed; every URL built below uses this same object.
     */
    ServerInfo serverInfo = ServerInfoManager.getServerInfo();

    UserInfo userInfo = CMPUserInfoManager.getUserInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        // Opened on each view creation and paired with the close in onDestroyView, so listResults
        // is only usable between the two.
        realm = Realm.getInstance(ConversationAppUtils.getConversationRealmConfiguration());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is turned off; the periodic runnable does the reloading instead.
        mSwipeRefreshLayout.setEnabled(false);
        TextView tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.msg);
        ivAvatar = (ImageView) view.findViewById(R.id.msg_iv_avatar);
        tvSearch = (TextView) view.findViewById(R.id.msg_tv_search);
        tvAdd = (TextView) view.findViewById(R.id.msg_tv_add);
        tvSearch.setTypeface(ConversationAppUtils.getTypeface());
        tvAdd.setTypeface(ConversationAppUtils.getTypeface());
        // These strings are shown with the typeface set just above, so they appear as icon glyphs
        // rather than readable text.
        tvSearch.setText(ConversationAppUtils.parse2UnicodeStr("e625"));
        tvAdd.setText(ConversationAppUtils.parse2UnicodeStr("e60b"));
        ivAvatar.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        loadAvatar();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppContext.getInstance());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Only rows with isvisible true are listed: higher topSort comes first, and ties go to the
        // larger timestamp.
        listResults = realm.where(ConversationInfo.class)
                .equalTo("isvisible", true)
                .findAllSorted("topSort", Sort.DESCENDING, "timestamp", Sort.DESCENDING);
        // footerAdapter is assigned a few lines below; the listener relies on it being set before
        // the first change arrives.
        listResults.addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // The wrapper is notified, not mConversationAdapter, because the wrapper is the
                // adapter attached to the RecyclerView.
                footerAdapter.notifyDataSetChanged();
            }
        });
        mConversationAdapter = new ConversationAdapter(getActivity(), listResults);
        mConversationAdapter.setOnItemClickListener(this);
        footerAdapter = new HeaderViewRecyclerAdapter(getActivity(), this.mRecyclerView, mConversationAdapter);
        mRecyclerView.setAdapter(footerAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetches once as soon as the view exists; onResume schedules a second fetch about one
        // second later.
        loadFirst();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the Realm results are invalid; onPause runs before this and has already
        // stopped the periodic reload.
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadFirst() {
        // When offline nothing is requested and nothing is retried until the next 30-second tick.
        if (NetworkUtils.isConnected(getActivity())) {
            String handlerUrl = serverInfo.getServerurl() + "/api/message/classification";
            OkHttpRequestUtil.getAsync(handlerUrl, -1, null,
                    new CMPStringHttpResponseHandler() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                Log.d(getClass().getSimpleName(), result);
                                JSONObject qobj = new JSONObject(result);
                                JSONArray dataArray = qobj.getJSONArray("data");
                                // An empty data array skips both the save and the badge update, so
                                // stored conversations stay as they are.
                                if (dataArray.length() > 0) {
                                    ConversationAppUtils.saveConversationFromV5(dataArray);
                                    ConversationAppUtils.setConversationBadge();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failed requests are ignored; the next tick simply tries again.
                        @Override
                        public void onError(JSONObject error) {
                        }
                    }
            );
        }
    }

    @Override
    public void onItemClick(View view, Object data) {
        ConversationInfo msg = (ConversationInfo) data;
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // Only conversation types 0 and 1 open a detail page; clicks on other types do nothing.
        if (msg.getType() == 0 || msg.getType() == 1) {
            String url = "http://message.m3.cmp/v1.0.0/layout/message-detail.html?category=" + msg.getcId() + "&messageTitle=" + msg.getLastestMsg().getAppName();
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The conversation is carried in the tag of the menu item's action view; item ids 0, 1 and
        // 2 mean pin, mark read and delete.
        final ConversationInfo ci = (ConversationInfo) item.getActionView().getTag();
        switch (item.getItemId()) {
            case 0:
                ConversationAppUtils.setTop(ci.getcId());
                break;
            case 1:
                String readUrl = serverInfo.getServerurl() + "/api/message/update/"+ci.getcId()+"/1489320488645";
                // The conversation id is also passed as the request id, so the callback gets it
                // back as requestId and does not depend on the captured ci.
                OkHttpRequestUtil.postAsync(ci.getcId(), readUrl, null
                        , new CMPStringHttpResponseRequestIdHandler() {
                    @Override
                    public void onSuccess(String result, String requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Local state changes only when the body reports code 200; any other
                            // code leaves the conversation unread.
                            if (jsonObject.optInt("code") == 200) {
                                ConversationAppUtils.setRead(requestId);
                                ConversationAppUtils.setConversationBadge();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                        ToastUtils.showTopToast(getActivity(), "删除失败");
                    }
                });
                break;
            case 2:
                // Built the same way as the read URL, with delete in place of update.
                String deleteUrl = serverInfo.getServerurl() + "/api/message/delete/" + ci.getcId() + "/1489320488645";
                OkHttpRequestUtil.postAsync(ci.getcId(), deleteUrl, null, new CMPStringHttpResponseRequestIdHandler() {
                    @Override
                    public void onSuccess(String result, String requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The local row is deleted only after the server confirms with code
                            // 200.
                            if (jsonObject.optInt("code") == 200) {
                                ConversationAppUtils.delete(requestId);
                                ConversationAppUtils.setConversationBadge();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    private void loadAvatar() {
        String memberID = userInfo.getUserID();
        // The avatar is requested by the current user's ID, with its width capped at 100.
        String handlerUrl = serverInfo.getServerurl() + "/rentedex/rest/orgMember/avatar/" + memberID + "?maxWidth=100";
        PicassoUtils.loadWithSession(getActivity(), handlerUrl, ivAvatar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps repeated onResume calls from starting several reload loops at once.
        handler.removeCallbacks(runnable);
        // The first reload runs 1000 ms after resume.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    // Reloads the conversation list every 30 seconds
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadFirst();
            // Each run schedules the next one 30,000 ms later, so the chain runs until onPause
            // removes it.
            handler.postDelayed(this, 1000 * 30);
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // The clicked view's id chooses which page WebViewActivity loads; clicks from other views
        // start nothing.
        switch (v.getId()) {
            case R.id.msg_iv_avatar:
                intent.putExtra("url", "http://my.m3.cmp/v1.0.0/layout/my-index.html");
                getActivity().startActivity(intent);
                break;
            case R.id.msg_tv_search:
                intent.putExtra("url", "http://todo.m3.cmp/v1.0.0/layout/all-search.html");
                getActivity().startActivity(intent);
                break;
            case R.id.msg_tv_add:
                intent.putExtra("url", "http://message.m3.cmp/v1.0.0/layout/shortcut.html");
                getActivity().startActivity(intent);
                break;
        }
    }


}
