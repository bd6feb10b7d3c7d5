/*
 * Caches the child views of one row by id, so findViewById runs once per id found.
 */
package com.rentedex.uc.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 一行布局里按id找到的子视图（找过一次后缓存）
 */
public class ViewGropMap {

    private final View root;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewGropMap(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public View getView(int id) {
        View view = views.get(id);
        // A lookup that finds nothing stores null, so the next request for that id searches again.
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
