/*
 * Draws every row from one layout id set by setLayout. Each row's ViewGropMap is stored in the row
 * view's tag, so the setDrawViewEx callback can reach child views without repeated lookups.
 * layoutId starts at 0, so setLayout has to be called before the list first asks for a view.
 */
package com.rentedex.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用一个行布局(setLayout)和画行的回调(IOnDrawViewEx)显示列表
 */
public class TArrayListAdapter<T> extends ArrayListAdapter<T> {

    private int layoutId;
    private IOnDrawViewEx<T> drawViewEx;

    /**
     * 画一行：aGrop 为该行的视图，aIndex 为行号
     */
    public interface IOnDrawViewEx<T> {
        void OnDrawViewEx(Context aContext, T obj, ViewGropMap aGrop, int aIndex);
    }

    public TArrayListAdapter(Context context) {
        super(context);
    }

    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setDrawViewEx(IOnDrawViewEx<T> drawViewEx) {
        this.drawViewEx = drawViewEx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGropMap grop;
        // New rows get a fresh map stored as the tag. Recycled rows reuse theirs, which assumes
        // every recycled view was inflated by this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            grop = new ViewGropMap(convertView);
            convertView.setTag(grop);
        } else {
            grop = (ViewGropMap) convertView.getTag();
        }
        // With no callback set, rows are inflated but keep their layout defaults.
        if (drawViewEx != null) {
            drawViewEx.OnDrawViewEx(mContext, getItem(position), grop, position);
        }
        return convertView;
    }
}
