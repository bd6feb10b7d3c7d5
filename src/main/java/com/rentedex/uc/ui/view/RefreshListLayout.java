/*
 * A RelativeLayout that stacks a pull-to-refresh RefreshListView under a full-size loading overlay
 * and forwards most calls to the list. The constructor reads four styleable booleans that choose
 * the list layout, the overlay background and the list height. The overlay is shown when a refresh
 * listener is set or the list is restarted. It is hidden when a refresh or get-more request
 * reports completion, so callers pair each request with onRefreshComplete or
 * onGetMoreViewAfterRequest.
 */
package com.rentedex.uc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentedex.cmp.R;

/**
 * Pull to refresh
 * listview 包含load 效果
 */
public class RefreshListLayout extends RelativeLayout{
	
	private RefreshListView listview;
	private View loadView;
	
	public RefreshListLayout(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		
		loadView = LayoutInflater.from(context).inflate(R.layout.uc_view_listview_load, null);
		TypedArray ta = context.obtainStyledAttributes(paramAttributeSet, R.styleable.refreshListView);
        // Attributes are read by index 0 to 3: has-refresh and get-more default to true, and pop
        // and lbs default to false.
        boolean isHasRefresh = ta.getBoolean(0, true);
        boolean isGetMore = ta.getBoolean(1, true);
        boolean isPop = ta.getBoolean(2, false);
		boolean islbs = ta.getBoolean(3, false);
        
        // Either pop or lbs selects the alternate list layout; lbs then decides the overlay,
        // giving it a white background even when pop is also set.
        if(isPop || islbs){
        	listview = (RefreshListView) LayoutInflater.from(context).inflate(R.layout.uc_view_refresh_listm1, null);
        	if(islbs){
        		loadView.setBackgroundResource(R.color.white);
        	}else{
        		loadView.setBackgroundColor(Color.TRANSPARENT);
        	}
        }
        else
        	listview = (RefreshListView) LayoutInflater.from(context).inflate(R.layout.uc_view_refresh_listm, null);
        listview.setIsHasRefresh(isHasRefresh);
        listview.setIsHasGetMore(isGetMore);
        listview.setIsLBS(islbs);

        listview.setOverScrollMode(OVER_SCROLL_NEVER);
        // Pop lists wrap their content height instead of filling the parent.
        if(isPop)
        	addView(listview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        else
        	addView(listview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Because it is added last, the overlay draws above the list and covers it while visible.
        addView(loadView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public RefreshListLayout(Context context) {
		this(context, null);
	}
	
	public void setAdapter(ListAdapter adapter){
		listview.setAdapter(adapter);
	}
	
	public ListAdapter getAdapter(){
		return listview != null ? listview.getAdapter() : null;
	}
	
	public void setLoadContent(String content){
		listview.setLoadContent(content);
	}
	
	public void setOnRefreshListener(RefreshListView.OnRefreshListener onRefreshListener){
		loadView.setVisibility(View.VISIBLE);
		listview.setOnRefreshListener(onRefreshListener);
	}
	
	public void reStartListView(){
		if(!loadView.isShown())
			loadView.setVisibility(View.VISIBLE);
		listview.reStartListView();
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener l){
		listview.setOnScrollListener(l);
	}
	
	/**
	 * Forwarded to the inner list, so the listener receives the list's touches rather than this
	 * layout's.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener l){
		listview.setOnTouchListener(l);
	}
	
	public int getStartIndex(){
		return listview.getStartIndex();
	}
	
	public void setIsHasRefresh(boolean is){
		listview.setIsHasRefresh(is);
	}
	
	public void setIsHasGetMore(boolean is){
		listview.setIsHasGetMore(is);
	}
	
	public void setIsLBS(boolean is){
		listview.setIsLBS(is);
	}
	
	public void onRefreshComplete(int updateCount, int totalCount){
		loadView.setVisibility(View.GONE);
		listview.onRefreshComplete(updateCount, totalCount);
	}
	
	public void onGetMoreViewAfterRequest(int total){
		loadView.setVisibility(View.GONE);
		listview.onGetMoreViewAfterRequest(total);
	}
	
	public void recoverRefresh(){
		listview.recoverRefresh();
	}
	
	public void recoverGetMore(){
		listview.recoverGetMore();
	}
	
	public ListView getListView(){
		return listview;
	}
}
