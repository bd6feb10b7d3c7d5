/*
 * Package-private holder grouping one row's views (icon, text labels, unread marker, delete
 * label); it has no behaviour.
 */
package com.rentedex.uc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	View item;
	View frontview;
	ImageView iv_user_icon;
	TextView tv_user_name;
	TextView tv_user_nick;
	TextView tv_body;
	TextView tv_send_date;
	ImageView iv_unread;
	TextView tv_delete;
}
