/*
 * Adapter for a list of schedule plans. Each row shows a plan's time range, type name and title,
 * and a tap opens the plan's URL in WebViewActivity as a new task. The list is held by reference,
 * so changes the owner makes show once notifyDataSetChanged is called.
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
import com.rentedex.speech.model.bean.ScheduleViewModel;

import java.util.ArrayList;

/**
 * 今日安排卡片里的安排列表：时间段、类型和标题；点击在网页中打开该安排
 */
public class TodayPlanAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<ScheduleViewModel.SchedulePlanContent> planList;

    public TodayPlanAdapter(Context context, ArrayList<ScheduleViewModel.SchedulePlanContent> planList) {
        this.mContext = context;
        this.planList = planList;
    }

    @Override
    public int getCount() {
        // planList must not be null, because getCount runs as soon as the adapter is attached.
        return planList.size();
    }

    @Override
    public Object getItem(int position) {
        return planList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.speech_adapter_plan_item, null);
        TextView time = (TextView) view.findViewById(R.id.tv_item_plantime);
        TextView type = (TextView) view.findViewById(R.id.tv_item_plantype);
        TextView title = (TextView) view.findViewById(R.id.tv_item_plantitle);
        // Final so that the click listener reads the plan belonging to this row.
        final ScheduleViewModel.SchedulePlanContent plan = planList.get(position);
        time.setText(plan.getTimeRange());
        type.setText(plan.getTypeName());
        title.setText(plan.getPlanTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plan with a null or empty URL ignores the tap.
                if (plan.getUrl() == null || plan.getUrl().equals("")) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("showrobort", false);
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("isH5", true);
                intent.putExtra("url", plan.getUrl());
                // NEW_TASK is required when mContext is not an Activity, such as an application
                // context; without it startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
