/*
 * Shows the conversation in a full-size ListView backed by mList through RobortAdapter. initData
 * is the only way items enter: either merged into the last bubble or added as a new one. After
 * either case the adapter is refreshed and the list is scrolled to the end.
 */
package com.rentedex.speech.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentedex.speech.model.adapter.RobortAdapter;
import com.rentedex.speech.model.bean.BaseViewModel;
import com.rentedex.speech.model.bean.ScheduleViewModel;

import java.util.ArrayList;

/**
 * 对话内容：机器人和用户的气泡列表。追加上屏的内容接在同一方最后一个文字气泡后面
 */
public class SendSynergyLayout extends LinearLayout {

    private final ArrayList<BaseViewModel> mList = new ArrayList<BaseViewModel>();
    private final RobortAdapter adapter;
    private final ListView listView;

    public SendSynergyLayout(Context context, LinearLayout bottomLayout) {
        super(context);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        listView.setDivider(null);
        // Keeps the list scrolled to the newest bubble whenever the data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new RobortAdapter(context, mList);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initData(BaseViewModel viewModel) {
        BaseViewModel last = mList.isEmpty() ? null : mList.get(mList.size() - 1);
        // Merges only when the new item asks to append, the last item is from the same side,
        // neither is a ScheduleViewModel and both have text; anything else becomes its own bubble.
        if (viewModel.isAppending() && last != null && !(last instanceof ScheduleViewModel)
                && !(viewModel instanceof ScheduleViewModel) && last.getIsPerson() == viewModel.getIsPerson()
                && last.getWord() != null && viewModel.getWord() != null) {
            // The last model is changed in place; e.g. 你好 followed by an appending ，我在 from the
            // same side shows 你好，我在 in one bubble.
            last.setWord(last.getWord() + viewModel.getWord());
        } else {
            mList.add(viewModel);
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(mList.size() - 1);
    }
}
