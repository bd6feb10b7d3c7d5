/*
 * Keeps rows in one list that callers append to or clear. getCount, getItem and getItemId read
 * from that list, and each subclass draws its own row views.
 */
package com.rentedex.uc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 ArrayList 为数据的列表适配器，行视图由子类画
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();

    public ArrayListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends to the rows already present and ignores null. It does not call notifyDataSetChanged,
     * so the caller must.
     */
    public void addListData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void clear() {
        mList.clear();
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
