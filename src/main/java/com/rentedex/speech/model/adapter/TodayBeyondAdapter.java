/*
 * Lists the overdue entries of a ScheduleViewModel, inflating one row per entry with its creator
 * name, title and time. RobortAdapter passes either the whole overdue list or a copy holding its
 * first three entries. Tapping a row opens that entry's url as an H5 page in WebViewActivity, with
 * showrobort set to false.
 */
package com.rentedex.speech.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.model.bean.ScheduleViewModel;

import java.util.ArrayList;

public class TodayBeyondAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The constructor replaces this with the caller's list, which is used directly and not copied.
     */
    ArrayList<ScheduleViewModel.ScheduleBeyondContent> todayBeyondlist = new ArrayList<ScheduleViewModel.ScheduleBeyondContent>();

    public TodayBeyondAdapter(Context context, ArrayList<ScheduleViewModel.ScheduleBeyondContent> stringlistThree) {//构造方法

        this.todayBeyondlist = stringlistThree;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return todayBeyondlist.size();
    }

    @Override
    public Object getItem(int position) {
        return todayBeyondlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so every call inflates a new row layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        view = View.inflate(mContext, R.layout.speech_adapter_beyond_item, null);
        TextView title = (TextView) view.findViewById(R.id.tv_item_beyondtitle);
        TextView name = (TextView) view.findViewById(R.id.tv_item_beyondname);
        TextView time = (TextView) view.findViewById(R.id.tv_item_beyondtime);
        if (EngineToDo.TODOVIEW.equals(todayBeyondlist.get(position).getType())){
            if(todayBeyondlist.size() > 1){
                ImageView imageView = (ImageView) view.findViewById(R.id.point);
                imageView.setVisibility(View.GONE);
            }
        }
        name.setText(todayBeyondlist.get(position).getBetondcreteName());
        title.setText(todayBeyondlist.get(position).getBeyondTitle());
        time.setText(todayBeyondlist.get(position).getBeyondTime());
        // The final position lets the listener read this row's entry when tapped, and
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("showrobort",false);
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url",todayBeyondlist.get(position).getUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

}
