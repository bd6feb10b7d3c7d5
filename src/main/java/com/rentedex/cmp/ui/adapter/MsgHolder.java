/*
 * Holds the views of one conversation row and builds its long-press context menu from the
 * ConversationInfo stored as the row's tag.
 */
package com.rentedex.cmp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.database.ConversationInfo;

class MsgHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    ImageView msg_iv_head;
    ImageView msg_iv_bg;
    TextView msg_tv_head;
    TextView msg_tv_name;
    TextView msg_tv_time;
    TextView msg_tv_content;
    TextView msg_tv_unreadcount;
    public MsgHolder(View itemView) {
        super(itemView);

        msg_iv_head = (ImageView) itemView.findViewById(R.id.msg_iv_head);
        msg_iv_bg = (ImageView) itemView.findViewById(R.id.msg_iv_bg);
        msg_tv_head = (TextView) itemView.findViewById(R.id.msg_tv_head);
        msg_tv_name = (TextView) itemView.findViewById(R.id.msg_tv_name);
        msg_tv_time = (TextView) itemView.findViewById(R.id.msg_tv_time);
        msg_tv_content = (TextView) itemView.findViewById(R.id.msg_tv_content);
        msg_tv_unreadcount = (TextView) itemView.findViewById(R.id.msg_tv_unreadcount);
        // Registers this holder, so a long press on the row opens the menu built below.
        itemView.setOnCreateContextMenuListener(this);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Expects the tag set by ConversationAdapter.onBindViewHolder.
        ConversationInfo ci = (ConversationInfo) v.getTag();
        // Item id 0 toggles pinning: its label means unpin when topSort is above 0 and pin
        // otherwise.
        if(ci.getTopSort() > 0){
            menu.add(0, 0, 0, "取消置顶").setActionView(v);
        }else{
            menu.add(0, 0, 0, "置顶").setActionView(v);
        }

        // Ids 1 and 2 are mark as read and delete, and every item carries the row view as its
        // action view.
        menu.add(0, 1, 0, "设为已读").setActionView(v);
        menu.add(0,2,0,"删除").setActionView(v);
    }

}
