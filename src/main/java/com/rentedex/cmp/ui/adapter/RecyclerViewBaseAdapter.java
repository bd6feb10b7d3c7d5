/*
 * Base for RecyclerView adapters that keep their rows in mListObject and share one click listener:
 * subclasses set each row's data as its view tag and register this object as its click listener.
 * onClick then passes the view and its tag to the OnRecyclerViewItemClickListener, if one is set.
 */
package com.rentedex.cmp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * RecyclerView 适配器基类：数据放在 mListObject 中；子类把每行的数据设为行视图的 tag，
 * 并把本类设为行视图的点击监听，点击时把视图和它的 tag 交给 OnRecyclerViewItemClickListener
 */
public abstract class RecyclerViewBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    protected List<T> mListObject;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return mListObject == null ? 0 : mListObject.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (mOnItemClickListener != null) {
            // The data is whatever tag the subclass set, or null if it set none.
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }
}
