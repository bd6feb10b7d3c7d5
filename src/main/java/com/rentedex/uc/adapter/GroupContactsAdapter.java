/*
 * Shows one text line per group from a list held by reference, reusing recycled row views.
 */
package com.rentedex.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.common.StringUtils;

import java.util.List;

/**
 * 群组列表：每行一个群的名字
 */
public class GroupContactsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept, not copied. Changes the caller makes appear once
     * notifyDataSetChanged is called.
     */
    private List<RecentContacts> contacts;

    public GroupContactsAdapter(Context context, List<RecentContacts> contacts) {
        this.context = context;
        this.contacts = contacts;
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
            // Inflates only when there is no recycled view. The parent is passed with attach set
            // to false, so its layout params apply without the row being added twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_view_group_list_item, parent, false);
        }
        RecentContacts contact = contacts.get(position);
        String name = contact.getGroupname();
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(StringUtils.isEmpty(name) ? contact.getName() : name);
        return convertView;
    }
}
