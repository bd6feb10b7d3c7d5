/*
 * Binds a RefreshListLayout to a TArrayListAdapter it creates, so a screen can set up its rows
 * once and then feed in page results. setListViewAdapter installs the row layout and drawing
 * callback, and must run before any content is shown. The content methods delegate to
 * RefreshListViewUtils: setListViewContent and setListViewContentTemp append a page (replacing the
 * rows on the first page), while refreshListViewContent replaces everything.
 */
package com.rentedex.uc.ui.view;

import android.content.Context;
import android.os.Handler;

import com.rentedex.uc.adapter.TArrayListAdapter;
import com.rentedex.uc.entity.common.MPageData;

public class FillListView<T> {

	private RefreshListLayout listview;
	private TArrayListAdapter<T> adapter;

	public FillListView(Context context, RefreshListLayout listview) {
		adapter = new TArrayListAdapter<T>(context);
		this.listview = listview;
	}

	/**
	 * 设置listview的adapter
	 * 
	 * @param layoutID
	 *            内容view的layoutId
	 * @param drawView
	 *            drawView实现
	 */
	public void setListViewAdapter(int layoutID,
			TArrayListAdapter.IOnDrawViewEx<T> drawView) {

		adapter.setLayout(layoutID);
		adapter.setDrawViewEx(drawView);
		listview.setAdapter(adapter);
	}

	/**
	 * 设置listview的数据内容
	 * 
	 * @param result
	 *            网络请求返回的结果
	 */
	public void setListViewContent(MPageData<T> result) {
		RefreshListViewUtils.getMoreListView(result, listview, adapter);
		// Posted to run after the current message finishes; every call jumps back to row 0,
		// including calls that append later pages.
		handler.post(selectRun);
	}

	/**
	 * 清除adapter数据,然后设置listview内容
	 * 
	 * @param result
	 */
	public void clearAfterSetListViewContent(MPageData<T> result) {
		// Clearing first means the list ends up holding only this result, even when the start
		// index is not 0.
		adapter.clear();
		setListViewContent(result);
	}

	public void setListViewContentTemp(MPageData<T> result) {
		RefreshListViewUtils.getMoreListView(result, listview, adapter);
	}

	public void refreshListViewContent(MPageData<T> result) {
		RefreshListViewUtils.refreshListView(result, listview, adapter);
	}

	/**
	 * 重置listview的刷新监听
	 * 
	 * @param onRefreshListener
	 */
	public void recoverListView(RefreshListView.OnRefreshListener onRefreshListener) {
		listview.setOnRefreshListener(onRefreshListener);
	}

	public void reStartListView() {
		listview.reStartListView();
	}

	public TArrayListAdapter<T> getAdapter() {
		return adapter;
	}

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this object.
	 */
	private Handler handler = new Handler();
	private Runnable selectRun = new Runnable() {
		public void run() {
			listview.getListView().setSelection(0);
		}
	};

	
}
