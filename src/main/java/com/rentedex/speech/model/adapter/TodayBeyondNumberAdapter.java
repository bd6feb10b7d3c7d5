/*
 * Shows a single row with an overdue count beside a fixed label; RobortAdapter uses it for
 * schedule cards in place of listing the entries. The constructor puts one label in strlist, so
 * getCount returns 1 and position is 0. The count chooses a badge background by its size, and a
 * tap opens a fixed page in WebViewActivity.
 */
package com.rentedex.speech.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.WebViewActivity;

import java.util.ArrayList;

public class TodayBeyondNumberAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> strlist = new ArrayList<String>();
    /**
     * size is only shown and used to pick the badge; it never sets how many rows appear.
     */
    int size;

    public TodayBeyondNumberAdapter(Context context, int size) {//构造方法
        this.size=size;
        strlist.add("条超期待办未处理");
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return strlist.size();
    }

    @Override
    public Object getItem(int position) {
        return strlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        view = View.inflate(mContext, R.layout.speech_adapter_number_item, null);
        TextView content = (TextView) view.findViewById(R.id.tv_item_beyond);
        TextView number = (TextView) view.findViewById(R.id.tv_beyondnumber);
        // The badge background grows with the count: 7 (or zero, or a negative value) uses the
        // small one, 42 the middle one, and 100 or more the large one.
        if (size<10){
            number.setBackgroundResource(R.drawable.speech_list_beyondsize_min);
        }else if (size<100){
            number.setBackgroundResource(R.drawable.speech_list_beyond_middle);
        }else {
            number.setBackgroundResource(R.drawable.speech_list_beyond_large);
        }
        number.setText(String.valueOf(size));
        content.setText(strlist.get(position));
        // The tap target is fixed rather than taken from any entry; showrobort false and isH5 true
        // go along as extras.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("showrobort",false);
                intent.putExtra("isH5", true);
                intent.putExtra("url","http://calendar.v5.cmp/v1.0.0/html/todayArrange.html?from=robot");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

}
