/*
 * Lists recent conversations from a caller-owned list. Each row shows a name chosen by
 * getShowName, the last message body, a shortened timestamp and an unread badge. The badge count
 * is read from the "uc_unread" preferences, keyed by the conversation's bare id, every time a row
 * is bound. As an Observer, the adapter redraws on the UI thread when it is notified with an IQ,
 * so notifications may arrive on any thread.
 */
package com.rentedex.uc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.widget.XListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.IQ;

/**
 * 最近会话列表：会话名、最后一条消息、时间和未读数（未读数存在 prefs "uc_unread"）
 */
public class RecentContactsAdapter extends BaseAdapter implements Observer {

    private Context context;
    private List<RecentContacts> contacts;
    private String myJid;
    private String myName;
    private XListView listView;

    public RecentContactsAdapter(Context context, List<RecentContacts> contacts, String myJid, String myName,
                                 XListView listView) {
        this.context = context;
        this.contacts = contacts;
        this.myJid = myJid;
        this.myName = myName;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when no recycled view is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_recent_contacts_item, parent, false);
        }
        RecentContacts contact = contacts.get(position);
        ((TextView) convertView.findViewById(R.id.uc_recent_name)).setText(getShowName(contact));
        ((TextView) convertView.findViewById(R.id.uc_recent_body)).setText(contact.getBody());
        String time = contact.getTimestamp();
        ((TextView) convertView.findViewById(R.id.uc_recent_time)).setText(
                time != null && time.length() >= 16 ? time.substring(0, 16).replace('T', ' ') : time);
        // A missing key gives 0, so conversations never counted show no badge.
        int unread = context.getSharedPreferences("uc_unread", Context.MODE_PRIVATE).getInt(contact.getBare(), 0);
        TextView count = (TextView) convertView.findViewById(R.id.uc_recent_count);
        count.setText(String.valueOf(unread));
        // Hidden for zero or less, so an empty badge takes no space in the row.
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 群会话显示群名；单聊显示对方的名字
     */
    private String getShowName(RecentContacts contact) {
        if (!StringUtils.isEmpty(contact.getGroupname())) {
            return contact.getGroupname();
        }
        String bare = contact.getBare();
        String to = contact.getTo();
        // When 'to' begins with the bare id, toname is shown; otherwise name is. For example, bare
        // "a@x" with to "a@x/r" picks toname.
        if (bare != null && to != null && to.startsWith(bare)) {
            return contact.getToname();
        }
        return contact.getName();
    }

    /**
     * 人员信息等回复到达后刷新（头像、名字可能变了）
     */
    @Override
    public void update(Observable observable, Object data) {
        // Other data types are ignored. runOnUiThread needs an Activity, and notifyDataSetChanged
        // must run on the UI thread, so a non-Activity context gets no refresh.
        if (data instanceof IQ && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
