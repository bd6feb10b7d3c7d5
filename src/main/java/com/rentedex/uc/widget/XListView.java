/*
 * A ListView whose header row shows pull-to-refresh state and whose footer shows load-more state
 * with a caller-supplied total. Touch handling measures the vertical drag from the down event. A
 * drag beyond PULL_REFRESH_DELTA while row 0 is visible calls onRefresh once, and it is not called
 * again until stopRefresh. Reaching the last row, or tapping the footer, calls onLoadMore once,
 * and it is not called again until stopLoadMore or loadMoreNodata. Callers must end each request
 * with the matching stop call, or the flags block every later request.
 */
package com.rentedex.uc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentedex.cmp.R;

/**
 * 可下拉刷新、上拉加载更多的列表。
 * 头部(位置0)显示刷新状态和上次刷新时间，尾部显示"加载更多"和总数；下拉超过头部高度后松手刷新，滚到底部时加载更多。
 * 触摸列表时收起悬浮菜单(setHoverMenuUC)和它的遮罩(setTopTouchView)。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    // 下拉到这个高度(像素)以上松手才刷新
    private static final int PULL_REFRESH_DELTA = 120;

    private IXListViewListener listener;
    private View headerView;
    private TextView headerText;
    private TextView headerTime;
    private ProgressBar headerProgress;
    private View footerView;
    private TextView footerText;
    private boolean footerAdded;
    /**
     * Defaults to false, so load more stays off until setPullLoadEnable(true).
     */
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;
    /**
     * The raw screen Y of the current gesture's down event; -1 means no gesture is being tracked.
     */
    private float downY = -1;
    private HoverMenuUc hoverMenuUc;
    private View topTouchView;
    private String totalNumber = "";

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.uc_xlistview_header, null);
        headerText = (TextView) headerView.findViewById(R.id.uc_xlistview_header_text);
        headerTime = (TextView) headerView.findViewById(R.id.uc_xlistview_header_time);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.uc_xlistview_header_progress);
        // The header is added as unselectable, with no data object, before any adapter is set.
        addHeaderView(headerView, null, false);
        footerView = inflater.inflate(R.layout.uc_xlistview_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.uc_xlistview_footer_text);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooter();
        // Registered through super. A later setOnScrollListener call replaces this listener and
        // stops scroll-triggered load more.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        // Hiding the footer alone does not stop tap or scroll loading; the pullLoadEnable flag
        // checked in startLoadMore does.
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /**
     * 尾部显示的总数
     */
    public void setTotalNumber(String total) {
        this.totalNumber = total == null ? "" : total;
        // A new total clears the no-more state, so load more works again after a refresh.
        noMoreData = false;
        updateFooterText();
    }

    public void addFooter() {
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    public void removeFooter() {
        if (footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * 没有更多数据了
     */
    public void loadMoreNodata() {
        loadingMore = false;
        noMoreData = true;
        updateFooterText();
    }

    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.uc_xlistview_pull);
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooterText();
    }

    public void setHoverMenuUC(HoverMenuUc hoverMenuUc) {
        this.hoverMenuUc = hoverMenuUc;
    }

    public void setTopTouchView(View topTouchView) {
        this.topTouchView = topTouchView;
    }

    /**
     * 收起展开的悬浮菜单
     */
    public void closeOpenedItems() {
        if (hoverMenuUc != null) {
            hoverMenuUc.foldAllMenu();
        }
        if (topTouchView != null) {
            topTouchView.setVisibility(View.GONE);
        }
    }

    private void updateFooterText() {
        // Loading takes precedence over no-more, which takes precedence over the plain prompt.
        if (loadingMore) {
            footerText.setText(R.string.uc_xlistview_loading);
        } else if (noMoreData) {
            footerText.setText(getContext().getString(R.string.uc_xlistview_nomore, totalNumber));
        } else {
            footerText.setText(getContext().getString(R.string.uc_xlistview_more, totalNumber));
        }
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.uc_xlistview_refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Each guard blocks a request: one already running, all data loaded, the feature switched
        // off, or the footer removed.
        if (loadingMore || noMoreData || !pullLoadEnable || !footerAdded) {
            return;
        }
        loadingMore = true;
        updateFooterText();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                // This runs only when a hover menu is set; a top touch view on its own is not
                // hidden on touch.
                if (hoverMenuUc != null) {
                    closeOpenedItems();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at 300 px and a move to 450 px with row 0 visible gives 150 >
                // 120, so the header shows the release prompt.
                if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_REFRESH_DELTA && !refreshing) {
                    headerText.setText(R.string.uc_xlistview_release);
                }
                break;
            default:
                // Any other action, including UP and CANCEL, ends the gesture. A drag still past
                // the threshold starts a refresh, and downY is reset so the next gesture starts
                // fresh.
                if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_REFRESH_DELTA) {
                    startRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 尾部露出来时加载更多
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && footerAdded
                && getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // The adapter here wraps the header and footer, so its count exceeds their sum only
            // when real rows exist. With one of each and no rows the count is 2 and nothing loads.
            startLoadMore();
        }
    }
}
