/*
 * Binds conversation records from a Realm result set to RecyclerView rows and picks one of three
 * header styles by conversation type: a font glyph on a colored circle, an image from the
 * message's icon URL, or a member avatar fetched from the server. The app-id-to-appearance map and
 * the icon typeface are loaded once in the constructor. The typeface is applied when each holder
 * is created, and each bind stores the record as the row's tag so MsgHolder's context menu can
 * read it.
 */
package com.rentedex.cmp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.R;
import com.rentedex.cmp.database.ConversationInfo;
import com.rentedex.cmp.entity.ConversationApp;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.utiles.ConversationAppUtils;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.uc.common.TimeUtil;

import io.realm.RealmResults;

public class ConversationAdapter extends RecyclerViewBaseAdapter<ConversationInfo> implements View.OnClickListener{


    /**
     * Appearance per conversation id, filled by ConversationAppUtils.initAppConfig in the
     * constructor; an id missing from it falls back to a default color and glyph in
     * onBindViewHolder.
     */
    private ArrayMap<String, ConversationApp> mapAppidToFace = new ArrayMap<>();


    private Context context;
    private Typeface fontFace;
    /**
     * The reference is taken once at construction, and the member avatar URL in onBindViewHolder
     * is built from its server URL.
     */
    private ServerInfo serverInfo = ServerInfoManager.getServerInfo();
    public ConversationAdapter(Context context, RealmResults<ConversationInfo> datas){
        mListObject=datas;
        this.context = context;
        ConversationAppUtils.initAppConfig(mapAppidToFace);
        fontFace = ConversationAppUtils.getTypeface();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_conversation, parent, false);
        MsgHolder viewHolder = new MsgHolder(view);
        if(fontFace != null){
            viewHolder.msg_tv_head.setTypeface(fontFace);
        }
        // Every row shares the adapter as its click listener.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MsgHolder msgHolder = (MsgHolder)holder;

        ConversationInfo ci = mListObject.get(position);
        // Type 0 is an app conversation, drawn as a glyph from the icon font on an oval filled
        // with the app's color.
        if (ci.getType() == 0) {
            String colorStr;
            String icon;
            if (mapAppidToFace.get(ci.getcId()) == null) {
                colorStr = "#3CBAFF";
                icon = ConversationAppUtils.parse2UnicodeStr("e606");
            } else {
                colorStr = mapAppidToFace.get(ci.getcId()).getBackColor();
                icon = mapAppidToFace.get(ci.getcId()).getIcon();
            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
            // configured back color must be in a form like the default "#3CBAFF".
            int fillColor = Color.parseColor(colorStr);
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setColor(fillColor);
            gd.setShape(GradientDrawable.OVAL);
            msgHolder.msg_iv_bg.setBackground(gd);
            // Each branch sets the visibility of all three header views, because a recycled holder
            // may still show the views of a different type.
            msgHolder.msg_iv_bg.setVisibility(View.VISIBLE);
            msgHolder.msg_iv_head.setVisibility(View.GONE);
            msgHolder.msg_tv_head.setVisibility(View.VISIBLE);
            msgHolder.msg_tv_head.setText(icon);
            msgHolder.msg_tv_name.setText(ci.getLastestMsg().getAppName());
        } else if (ci.getType() == 1) {
            msgHolder.msg_iv_bg.setVisibility(View.GONE);
            msgHolder.msg_iv_head.setVisibility(View.VISIBLE);
            msgHolder.msg_tv_head.setVisibility(View.GONE);
            String url = ci.getLastestMsg().getIconUrl();
            // Only a URL beginning with "http:" is loaded with the session; any other value shows
            // the bundled launcher icon through Glide.
            if (!url.startsWith("http:")) {
                Glide.with(context).load(R.drawable.launcher_icon).into(msgHolder.msg_iv_head);
            } else {
                PicassoUtils.loadWithSession(context, url, msgHolder.msg_iv_head);
            }
            msgHolder.msg_tv_name.setText(ci.getLastestMsg().getAppName());
        } else {
            // Any other type is a person: the avatar path is appended to the server URL with the
            // conversation id as the member id, and the sender name is shown instead of the app
            // name.
            msgHolder.msg_iv_bg.setVisibility(View.GONE);
            msgHolder.msg_iv_head.setVisibility(View.VISIBLE);
            msgHolder.msg_tv_head.setVisibility(View.GONE);
            String memberID = ci.getcId();
            String handlerUrl = serverInfo.getServerurl()+"/rentedex/rest/orgMember/avatar/"+memberID;
            PicassoUtils.loadWithSession(context, handlerUrl, msgHolder.msg_iv_head);
            msgHolder.msg_tv_name.setText(ci.getLastestMsg().getSenderName());
        }


        // Pinned conversations (topSort above 0) get a fixed highlight color; both branches are
        // needed because a recycled row keeps its previous background.
        if (ci.getTopSort() > 0){
            msgHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.list_item_pressed));
        }else{
            msgHolder.itemView.setBackgroundResource(R.drawable.selector_list_item);
        }


        msgHolder.msg_tv_time.setText(TimeUtil.getTimeElapse(ci.getTimestamp()));
        msgHolder.msg_tv_content.setText(ci.getLastestMsg().getContent());
        // The count text is always set but only shown when it is above zero, so a count of 0 or
        // below hides the badge.
        msgHolder.msg_tv_unreadcount.setText(ci.getUnreadCount() + "");
        if(ci.getUnreadCount() > 0){
            msgHolder.msg_tv_unreadcount.setVisibility(View.VISIBLE);
        }else{
            msgHolder.msg_tv_unreadcount.setVisibility(View.GONE);
        }
        // MsgHolder.onCreateContextMenu casts this tag back to ConversationInfo.
        msgHolder.itemView.setTag(ci);
    }


}
