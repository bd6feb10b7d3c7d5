/*
 * Static glue that pushes one page of MPageData into an ArrayListAdapter and then tells the list
 * that its request finished. Each operation has one overload for RefreshListView and one for
 * RefreshListLayout. refreshListView replaces the adapter contents and reports the page size and
 * total. getMoreListView appends, clearing first only on the first page. The recover methods
 * restore the list's refresh or get-more state.
 */
package com.rentedex.uc.ui.view;

import com.rentedex.uc.adapter.ArrayListAdapter;
import com.rentedex.uc.entity.common.MPageData;

public class RefreshListViewUtils {
	
	/**
	 * 根据网络请求结果,展示刷新之后的listview内容
	 * 
	 * @param result
	 * @param listview
	 */
	public static <T> void refreshListView(MPageData<T> result,RefreshListView listview,ArrayListAdapter<T> adapter) {
		adapter.clear();
		adapter.addListData(result.getDataList());
		adapter.notifyDataSetChanged();
		listview.onRefreshComplete(result.getDataList().size(),result.getTotal());
	}
	
	/**
	 * 根据网络请求结果,展示获取更多之后的listview内容
	 * 
	 * @param result
	 * @param listview
	 */
	public static <T> void getMoreListView(MPageData<T> result,
			RefreshListView listview,ArrayListAdapter<T> adapter) {
		// A start index of 0 marks the first page, so the old rows are dropped before the new page
		// is appended.
		if (listview.getStartIndex() == 0) {
			adapter.clear();
		}
		adapter.addListData(result.getDataList());
		adapter.notifyDataSetChanged();
		listview.onGetMoreViewAfterRequest(result.getTotal());
	}
	
	public static <T> void refreshListView(MPageData<T> result, RefreshListLayout listview, ArrayListAdapter<T> adapter) {
		adapter.clear();
		adapter.addListData(result.getDataList());
		adapter.notifyDataSetChanged();
		listview.onRefreshComplete(result.getDataList().size(),result.getTotal());
	}
	
	public static <T> void getMoreListView(MPageData<T> result,RefreshListLayout listview,ArrayListAdapter<T> adapter) {
		if (listview.getStartIndex() == 0) {
			adapter.clear();
		}
		// A null result leaves the adapter as it is (possibly just cleared) and skips
		// onGetMoreViewAfterRequest, so the layout's loading overlay is not hidden.
		if(result != null){
			adapter.addListData(result.getDataList());
			adapter.notifyDataSetChanged();
			listview.onGetMoreViewAfterRequest(result.getTotal());
		}
	}
	
	/**
	 * 恢复下拉刷新listview的状态
	 * 
	 * @param listview
	 */
	public static void recoverRefreshState(final RefreshListView listview) {
		listview.recoverRefresh();
	}
	
	/**
	 * 恢复获取更多listview的状态
	 * 
	 * @param listview
	 */
	public static void recoverGetMoreState(final RefreshListView listview) {
		listview.recoverGetMore();
	}
	
	public static void recoverRefreshState(final RefreshListLayout listview) {
		listview.recoverRefresh();
	}
	
	public static void recoverGetMoreState(final RefreshListLayout listview) {
		listview.recoverGetMore();
	}

	/**
	 * 根据第一个网络请求,设置总条目数和刷新条目数
	 * 
	 */
	public static void setRefreshInitState(RefreshListView listview,int update,int total) {
		listview.setUpdateAndTotal(update,total);
	}
}
