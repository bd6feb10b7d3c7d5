/*
 * A ListView with a pull-down header and a footer, tapped or pulled up, that asks an
 * OnRefreshListener for a refresh or the next page. During a drag, onTouchEvent moves the header
 * by changing its top padding through headPadding. On release past maxHeight - 120,
 * refreshRunnable waits 100 ms and posts message 3, so the listener is called on the Handler's
 * thread. The caller reports back through onRefreshComplete or onGetMoreViewAfterRequest, which
 * update totalCount and startIndex and reset header and footer; until then refreshFlag and
 * isGetMoreFlag block repeat requests. The footer is added from the overridden invalidate once
 * totalCount exceeds C_iPageSize, and a no-content view is drawn over the list when
 * getCurrentCount is zero.
 */
package com.rentedex.uc.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.TransitionDate;

import java.util.Date;

/**
 * Registers itself with the superclass as scroll listener; a caller's listener is stored
 * separately and receives forwarded calls.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RefreshListView";
	/**
	 * 后台获取的每页的个数
	 */
	private int C_iPageSize = 20;
	/**
	 * 总的个数
	 */
	private int totalCount = 0;
	/**
	 * 是否有刷新
	 */
	private boolean isHasRefresh = true;
	/**
	 * 下一页数据的起始下标
	 * */
	private int startIndex;

	private ImageView mRefreshViewImage;
	private TextView mRefreshViewText;
	private TextView mRefreshViewCount, mRefreshViewTime;
	private ProgressBar mRefreshViewProgress;

	private RelativeLayout mRefreshBottomView;
	private ImageView mRefreshBottomViewImage;
	private TextView mRefreshBottomViewText, mRefreshBottomViewCount;
	private ProgressBar mRefreshBottomViewProgress;
	/**
	 * Read only when the footer is inflated, so setIsLBS must come before the footer is added to
	 * take effect.
	 */
	private boolean isLBS = false;

	private View mRefreshView;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private int mRefreshViewWidth;

	private OnRefreshListener mOnRefreshListener;

	private OnScrollIndexListener mOnScrollIndexListener;
	private LayoutInflater mInflater;

	/**
	 * Bound to the constructing thread's Looper. Message 1 hides the header fully, 2 opens it to
	 * refresh_middle_height while refreshing, and 3 calls the listener's onRefresh.
	 */
	private Handler handle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				new AbsListView.LayoutParams(mRefreshViewWidth, 1);
				mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
						-measureHeight, mRefreshView.getPaddingRight(),
						mRefreshView.getPaddingBottom());
			} else if (msg.what == 2) {
				int middle = (int) getResources().getDimension(R.dimen.refresh_middle_height);
				mRefreshView.setPadding(mRefreshView.getPaddingLeft(), middle
						- measureHeight, mRefreshView.getPaddingRight(),
						mRefreshView.getPaddingBottom());
			} else if (msg.what == 3) {
				RefreshListView.this.onRefresh();
			}
		};
	};
	/**
	 * Runs on a new thread. Message 2 from prepareForRefresh is queued before this thread starts,
	 * so the header opens before message 3 triggers onRefresh.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
				Message mes = new Message();
				mes.what = 3;
				handle.sendMessage(mes);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Makes updateTime start at the first setAdapter only; later adapters keep the time of the
	 * last refresh.
	 */
	private boolean isFirstSetAdapter = true;

	private OnScrollListener mOnScrollListener;

	/**
	 * True from the first ACTION_MOVE until ACTION_UP; onScroll updates the header arrow and text
	 * only in this state, or when idle with no data and no refresh.
	 */
	private boolean isMoveing = false;
	/**
	 * Lets the first move after each release record mLastMotionY as the drag anchor.
	 */
	private boolean isFirstMove = true;
	private int mCurrentScrollState;
	/**
	 * Set when the refresh thread starts and cleared only in onRefreshComplete, so a second pull
	 * cannot start another request meanwhile.
	 */
	private boolean refreshFlag;
	/**
	 * Cleared when a page request starts and set again only in onGetMoreViewAfterRequest.
	 */
	private boolean isGetMoreFlag = true;

	/**
	 * Both int arguments are ignored, and isHasRefresh keeps its default of true.
	 */
	public RefreshListView(Context context, int swipeBackView, int swipeFrontView) {
		super(context);
		init(context, null);
	}

	/**
	 * Index 0 of the refreshListView styleable decides whether pull-to-refresh is active,
	 * defaulting to true.
	 */
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.refreshListView);
		isHasRefresh = typedArray.getBoolean(0, true);
		init(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.refreshListView);
		isHasRefresh = typedArray.getBoolean(0, true);
		init(context, attrs);
	}

	/**
	 * Never added as a child; it is measured in onLayout and drawn by hand in dispatchDraw.
	 */
	private View vLoadNocontent;
	private TextView tvLoadNocontent;

	public void setLoadContent(String content) {
		tvLoadNocontent.setText(content);
	}

	/**
	 * The header is inflated against this list without being attached, added as a header, and then
	 * measured; its measured height becomes measureHeight, and a top padding of minus that height
	 * hides it.
	 */
	private void init(Context context, AttributeSet attrs) {
		intiAnimation();
		setHeaderDividersEnabled(false);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载数据中的view
		vLoadNocontent = mInflater.inflate(
				R.layout.uc_view_listview_loadandnocontent, null);
		tvLoadNocontent = (TextView) vLoadNocontent
				.findViewById(R.id.tv_loadContent);

		mRefreshView = mInflater.inflate(R.layout.uc_view_refresh_header, this,
				false);
		mRefreshViewText = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewCount = (TextView) mRefreshView
				.findViewById(R.id.tv_refresh_count);
		mRefreshViewTime = (TextView) mRefreshView
				.findViewById(R.id.tv_refresh_time);
		mRefreshViewImage = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView
				.findViewById(R.id.pull_to_refresh_progress);
		vRefreshWhite = mRefreshView.findViewById(R.id.v_refresh_white);
		// Minimum height in pixels, keeping the arrow's space while its drawable is cleared.
		mRefreshViewImage.setMinimumHeight(50);
		addHeaderView(mRefreshView);
		super.setOnScrollListener(this);
		measureView(mRefreshView);

		// maxHeight caps the dragged header and sets the refresh threshold maxHeight - 120.
		maxHeight = (int) getResources().getDimension(R.dimen.refresh_max_height);
		measureHeight = mRefreshView.getMeasuredHeight();
		mRefreshView.setPadding(0, measureHeight * -1, 0, 0);

	}

	/**
	 * Two 250 ms turns about the arrow's centre. fillAfter keeps the last angle, so the arrow
	 * stays pointed until the reverse turn runs.
	 */
	private void intiAnimation() {
		// 向上动画
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		// 向下动画
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
	}

	/**
	 * Runs on every invalidate; the footer is added only when none is attached and totalCount
	 * exceeds C_iPageSize. With a page size of 20, a total of 35 adds it and a total of 20 does
	 * not. getCurrentCount, which reads the adapter, is reached only once that test passes.
	 */
	private void addRefreshBottomView() {
		// 添加上拉加载更多的功能
		if (((mRefreshBottomView == null) || (mRefreshBottomView != null && getFooterViewsCount() == 0))
				&& totalCount > C_iPageSize) {
			CMPLog.i("tag", "加载更多");
			mRefreshBottomView = (RelativeLayout) mInflater.inflate(
					R.layout.uc_view_refresh_bottomer, this, false);
			// LBS页面使用透明背景
			if (isLBS) {
				mRefreshBottomView.findViewById(R.id.pull_to_refresh_bottomer)
						.setBackgroundResource(R.drawable.uc_transport);
			}
			mRefreshBottomViewText = (TextView) mRefreshBottomView
					.findViewById(R.id.pull_bo_refresh_text);
			mRefreshBottomViewCount = (TextView) mRefreshBottomView
					.findViewById(R.id.tv_bo_refresh_count);
			mRefreshBottomViewImage = (ImageView) mRefreshBottomView
					.findViewById(R.id.pull_bo_refresh_image);
			mRefreshBottomViewProgress = (ProgressBar) mRefreshBottomView
					.findViewById(R.id.pull_bo_refresh_progress);
			// Remaining count clamped at zero, e.g. total 35 with 20 shown gives 15.
			int result = 0;
			if ((totalCount - getCurrentCount()) > 0) {
				result = totalCount - getCurrentCount();
			}
			mRefreshBottomViewCount.setText(getResources().getString(
					R.string.Schedule_has)
					+ result + getResources().getString(R.string.Schedule_count));
			mRefreshBottomViewImage.setMinimumHeight(50);
			mRefreshBottomView.setOnClickListener(new OnClickGetMOreListener());
			addFooterView(mRefreshBottomView);
		}
	}

	/**
	 * onMeasure时记录的测量规格，用于测量加载无数据的View
	 */
	private int widthMeasureSpec;
	/**
	 * Stays 0 until onMeasure first runs; onLayout uses that to skip the no-content view.
	 */
	private int heightMeasureSpec;
	// 是否显示加载无数据的标识
	private boolean isShowLaodNocontent;

	/**
	 * Keeps the list's own specs so the no-content view gets the same constraints.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
	}

	/**
	 * The no-content view is laid out to cover the list's full bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mRefreshViewWidth = r - l;
		if (vLoadNocontent != null) {
			if (heightMeasureSpec != 0) {
				vLoadNocontent.measure(widthMeasureSpec, heightMeasureSpec);
				vLoadNocontent.layout(0, 0, r - l, b - t);
			}
		}
	}

	/**
	 * Drawn after the children, so when shown it covers the rows.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isShowLaodNocontent) {
			drawChild(canvas, vLoadNocontent, getDrawingTime());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Position 0 is the header, so each new adapter scrolls fully to the top.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(0);
		if (isFirstSetAdapter) {
			updateTime = new Date();
			isFirstSetAdapter = false;
		}
	}

	/**
	 * Does not call super, so this class stays the real listener and forwards both callbacks.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	// 上次点击加载更多的时间
	private long onclickTime = 0;
	/**
	 * Taps within 500 ms of the previous one are dropped. The footer counts as exhausted when its
	 * text equals the pull_bo_refresh_none string set by setBottomState.
	 */
	private class OnClickGetMOreListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			long currentTime = System.currentTimeMillis();
			if (currentTime-onclickTime<500) {
				return;
			}
			onclickTime = currentTime;
			boolean none = mRefreshBottomViewText.getText().toString().equals(getContext().getString(R.string.pull_bo_refresh_none));
			// Like the pull path, waits for the pending request's onGetMoreViewAfterRequest.
			if (!none && isGetMoreFlag) {
				isGetMoreFlag = false;
				prepareForGetMore();
				RefreshListView.this.onGetMore();
			}
		}
	}

	/**
	 * Set by onScroll's header-updating branch and read on ACTION_UP, so a gesture that scrolled
	 * the header does not also load more.
	 */
	private boolean isScroll = false;

	/**
	 * Every event is still passed to super, so normal list scrolling goes on under the header
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();
		mBounceHack = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			local = apointToPosition((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_UP:
			isFirstMove = true;
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			// 显示白色
			if (!vRefreshWhite.isShown()) {
				vRefreshWhite.setVisibility(View.VISIBLE);
			}
			// Positive when the finger ends above the first move's position, i.e. a pull up.
			int yDis = mLastMotionY - y;
			if (getFirstVisiblePosition() == 0 && isHasRefresh) { // 如果第一个可点位置为0（可以看到第一项）
				// With maxHeight 300 px, a header bottom at 180 px or more triggers refresh.
				if (mRefreshView.getBottom() >= maxHeight - 120 ) { // 拖动足够距离时刷新
					CMPLog.i("tag", "等待");
					prepareForRefresh();// 准备刷新
					// prepareForRefresh runs on every qualifying release, but only one refresh
					// thread starts until onRefreshComplete clears the flag.
					if (!refreshFlag) {
						new Thread(refreshRunnable).start();
						refreshFlag = true;
					}
				} else if (mRefreshView.getBottom() < maxHeight - 120 || mRefreshView.getTop() <= 0) {
					CMPLog.i("tag", "恢复");
					resetHeader();
					setSelection(0);
				}

			}
			// 上拉加载更多
			if (mRefreshBottomView != null && getFooterViewsCount() != 0) {
				boolean none = mRefreshBottomViewText
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.pull_bo_refresh_none));
				if (yDis > 0 && !isScroll && !none && isGetMoreFlag) {
					isGetMoreFlag = false;
					prepareForGetMore();
					onGetMore();
				}
			}
			isScroll = false;
			local = 0;
			isMoveing = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isMoveing = true;
			// All headPadding offsets are measured from this point.
			if (isFirstMove) {
				mLastMotionY = y;
				isFirstMove = false;
			}
			applyHeaderPadding(event);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Taken from the header's height when touch scrolling starts.
	 */
	private int mLastHeight; // 开始拖动时头部的高度
	private int maxHeight; // 最大值
	private int measureHeight; // measure的高度
	private int mLastMotionY; // 首次移动时的Y坐标
	private boolean mBounceHack;
	private int local; // 按下位置对应的子View下标

	/**
	 * 改变padding, Header移动的定义
	 */
	private void applyHeaderPadding(MotionEvent ev) {
		// Historical samples are applied in order before the current one, so the header follows
		// every batched move point. The white view is hidden during the drag and shown again on
		// ACTION_UP.
		if (isHasRefresh) {
			// 隐藏
			if (vRefreshWhite.isShown()) {
				vRefreshWhite.setVisibility(View.INVISIBLE);
			}
			// getHistorySize()Returns the number of historical points that were
			// generated.
			int pointerCount = ev.getHistorySize();
			CMPLog.i("refresh", "applyHeaderPadding  is running ,pointerCount =" + pointerCount);
			for (int p = 0; p < pointerCount; p++) {
				headPadding((int) ev.getHistoricalY(p));
			}
			headPadding((int) ev.getY());
		}
	}

	/**
	 * Header滚动处理！！！
	 */
	private void headPadding(int y) {
		// Acts only while the header row is the first visible position.
		if (getFirstVisiblePosition() == 0) {
			// The scrollbar is turned off while the header moves and on again at ACTION_UP.
			if (isVerticalFadingEdgeEnabled()) {
				setVerticalScrollBarEnabled(false);
			}

			int historicalY = y;
			// The finger's travel is divided by 1.7: with mLastHeight 0, a drag of 170 px gives
			// 100, clamped into 1..maxHeight.
			int topPadding = mLastHeight
					+ (int) ((historicalY - mLastMotionY) / 1.7);
			if (topPadding > maxHeight) {
				topPadding = maxHeight;
			} else if (topPadding <= 1) {
				topPadding = 1;
			}
			CMPLog.i("refresh", "headPadding is ruuning ,topPadding =" + topPadding + "  y=" + y);
			// At the lower clamp of 1 the padding is left unchanged.
			if (topPadding != 1) {
				// Padding is topPadding - measureHeight, so the header's visible height follows
				// topPadding.
				mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
						topPadding - measureHeight, mRefreshView.getPaddingRight(),
						mRefreshView.getPaddingBottom());

			}
		}

	}

	/**
	 * A new Scroller per collapse; RefreshTask reads it on the Handler's thread.
	 */
	private Scroller scroll;

	// regain mRefreshView
	private void resetHeaderPadding() {
		// Scrolls Y from 0 to -(height - 1) over 400 ms with deceleration; a 201 px header ends at
		// -200.
		scroll = new Scroller(getContext(), new DecelerateInterpolator());
		scroll.startScroll(0, 0, 0, -mRefreshView.getHeight() + 1, 400);
		handle.post(new RefreshTask());
	}

	/**
	 * 收起头部并恢复箭头
	 */
	private void resetHeader() {
		// A height of 1 counts as already collapsed, so no animation starts.
		if (mRefreshView.getHeight() != 1) {
			resetHeaderPadding();
			mRefreshViewImage.clearAnimation();
			mRefreshViewImage.setVisibility(View.VISIBLE);
			mRefreshViewProgress.setVisibility(View.GONE);

		}
	}

	/**
	 * 测量头部View的高度
	 */
	private void measureView(View child) {
		// Without layout params the header is measured as match-parent by wrap-content. A positive
		// fixed height is measured exactly, otherwise unbounded, so it reports its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 其中第二第三个参数表示就是在滚动listview的时候，按照手机当前的界面，并按照这个界面的大小分割了当前的listview 比如listitem
	 * 高都是50dp， 手机屏幕大小是480×800， 则firstVisibleItem是滚动的时候顶部的那条listitem的下标
	 * visibleItemCount =（800/50）＋ 1 ，totalItemCount=listview总条数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		CMPLog.i("refresh", "onScroll is ruuning");
		// The header is excluded: firstVisibleItem 3 reports 2, and 0 and 1 both report 0.
		if (mOnScrollIndexListener != null) {
			int index;
			if (firstVisibleItem == 0) {
				index = 0;
			} else {
				index = firstVisibleItem - 1;
			}
			mOnScrollIndexListener.firstItem(index);
		}
		if (!isMoveing && (mCurrentScrollState != 0 || totalCount != 0
				|| refreshFlag)) { // 未拖动时，滚动中、已有数据或刷新中都不更新头部
			if (mCurrentScrollState == SCROLL_STATE_FLING
					&& firstVisibleItem == 0) {
				mBounceHack = true;
			} else if (mBounceHack
					&& mCurrentScrollState == SCROLL_STATE_FLING) {
			}
		} else {
			isScroll = true;
			if (firstVisibleItem == 0) {// 如果滑动到第一个可点位置
				mRefreshViewTime.setVisibility(View.VISIBLE);
				mRefreshViewImage.setVisibility(View.VISIBLE);
				mRefreshViewProgress.setVisibility(View.GONE);
				mRefreshViewText.setVisibility(View.VISIBLE);
				mRefreshViewImage
						.setImageResource(R.drawable.uc_pic_arrow);
				// maxFlag and middleFlag alternate, so each flip animation starts once per
				// crossing of the threshold. middleFlag starts true, so the first pass below it
				// sets the pull label and arms the release flip.
				if (mRefreshView.getBottom() >= maxHeight - 120) {
					if (maxFlag) {
						// pulltorefresh
						mRefreshViewText
								.setText(R.string.pull_to_refresh_release_label);
						mRefreshViewImage.clearAnimation();
						// flip
						mRefreshViewImage.startAnimation(mFlipAnimation);
						maxFlag = false;
						middleFlag = true;
					}
				} else if (mRefreshView.getBottom() < maxHeight - 120) {
					if (middleFlag) {
						/**
						 * 显示更新时间
						 */
						if (isShowUpdateTime) {
							mRefreshViewTime.setText(getContext().getString(
									R.string.Schedule_lastestUpdate)
									+ TransitionDate.DateToStr(updateTime,
											"yyyy-MM-dd HH:mm"));
							isShowUpdateTime = false;
						} else {
							mRefreshViewTime.setText(getContext().getString(
									R.string.Schedule_lastestUpdate)
									+ TransitionDate.DateToStr(updateTime,
											"yyyy-MM-dd HH:mm"));
						}
						mRefreshViewCount.setText(getContext().getString(
								R.string.Schedule_all)
								+ totalCount
								+ getContext().getString(
										R.string.Schedule_count));
						mRefreshViewCount.setVisibility(View.VISIBLE);
						// pulltorefresh
						mRefreshViewText
								.setText(R.string.pull_to_refresh_pull_label);
						mRefreshViewImage.clearAnimation();
						// flip
						mRefreshViewImage
								.startAnimation(mReverseFlipAnimation);
						middleFlag = false;
						maxFlag = true;
					}
				}
			} else {
				// Hides the arrow once the header has scrolled off screen.
				mRefreshViewImage.setVisibility(View.GONE);
			}
		}
		if (mOnScrollListener != null) {
			mOnScrollListener
					.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is idle and 1 is touch scrolling.
		mCurrentScrollState = scrollState;
		if (mCurrentScrollState == 0) {
			mBounceHack = false;
		}
		if (mCurrentScrollState == 1) {
			// The header's height when a touch scroll begins is the base headPadding adds the drag
			// to.
			mLastHeight = mRefreshView.getHeight();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private boolean maxFlag;
	private boolean middleFlag = true;
	private boolean isShowUpdateTime = true;
	// 上次刷新时间
	private Date updateTime;
	// 白色loading
	private View vRefreshWhite;

	/**
	 * updateTime is taken when the refresh starts and is shown as last update on the next pull.
	 */
	public void prepareForRefresh() {
		prepareHeaderPadding();
		updateTime = new Date();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewCount.setVisibility(View.GONE);
		mRefreshViewTime.setVisibility(View.GONE);
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText
				.setText(R.string.pull_to_refresh_refreshing_label);
	}

	/**
	 * Sent as message 2 so the padding change runs on the Handler's thread.
	 */
	private void prepareHeaderPadding() {
		Message mes = new Message();
		mes.what = 2;
		handle.sendMessage(mes);
	}

	/**
	 * Needs the footer views from addRefreshBottomView.
	 */
	private void prepareForGetMore() {
		mRefreshBottomViewImage.setVisibility(View.GONE);
		mRefreshBottomViewCount.setVisibility(View.GONE);
		mRefreshBottomViewImage.setImageDrawable(null);
		mRefreshBottomViewProgress.setVisibility(View.VISIBLE);
		mRefreshBottomViewText
				.setText(R.string.pull_to_refresh_refreshing_label);
	}

	/**
	 * Called after a page request with the server total. setTotalCount runs before setBottomState
	 * so a footer it adds exists when the footer state is set.
	 */
	public void onGetMoreViewAfterRequest(int total) {
		isGetMoreFlag = true;
		middleFlag = true;
		maxFlag = false;
		isShowLaodNocontent = false;
		if (getCurrentCount() == 0) {
			isShowLaodNocontent = true;
			invalidate();
		}
		setTotalCount(total);
		setBottomState(total);
		invalidateViews();
	}

	/**
	 * A footer stays in the "more" state with its remainder, e.g. total 45 with 40 shown gives 5.
	 * When nothing remains it shows the none text, which blocks load-more.
	 */
	private void setBottomState(int total) {
		if (mRefreshBottomView != null || getFooterViewsCount() != 0) {
			int result = 0;
			int now = getCurrentCount();
			if ((total - now) > 0) {
				result = total - now;
			}
			if (now < total) {
				mRefreshBottomViewCount.setVisibility(View.VISIBLE);
				mRefreshBottomViewProgress.setVisibility(View.GONE);
				mRefreshBottomViewText
						.setText(R.string.pull_bo_refresh_more);
				mRefreshBottomViewCount
						.setText(getContext().getString(
								R.string.Schedule_has)
								+ result
								+ getContext().getString(
										R.string.Schedule_count));
			} else { // 显示无数据
				mRefreshBottomViewCount.setVisibility(View.GONE);
				mRefreshBottomViewProgress.setVisibility(View.GONE);
				mRefreshBottomViewText
						.setText(R.string.pull_bo_refresh_none);
				// 显示条数
				mRefreshBottomViewCount
						.setText(getContext().getString(
								R.string.Schedule_has)
								+ result
								+ getContext().getString(
										R.string.Schedule_count));
			}
		}
	}

	/**
	 * Both callbacks run on the Handler's thread after the header or footer is put into its
	 * loading state.
	 */
	public interface OnRefreshListener {
		/**
		 * 下拉刷新
		 */
		void onRefresh();

		/**
		 * 加载更多
		 */
		void onGetMore();
	}

	/**
	 * With no listener registered, nothing is requested.
	 */
	private void onRefresh() {
		CMPLog.i(TAG, "onRefresh");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void onGetMore() {
		CMPLog.i(TAG, "onGetMore");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onGetMore();
		}
	}

	/**
	 * 刷新完成的方法
	 */
	public void onRefreshComplete(int updateCount, int totalCount) {
		// Clears refreshFlag, updates the counts, shows or hides the no-content view and collapses
		// the header.
		CMPLog.i(TAG, "onRefreshComplete更新" + updateCount + "总共"
				+ totalCount);
		refreshFlag = false;
		setUpdateAndTotal(updateCount, totalCount);
		if (getCurrentCount() == 0) {
			isShowLaodNocontent = true;
			invalidate();
		} else {
			isShowLaodNocontent = false;
			invalidate();
		}
		resetHeader();
		// The footer is refreshed and the list sent to the top only while the header still shows
		// or the footer count is hidden during a load.
		if (mRefreshView.getBottom() > 0
				|| (mRefreshBottomViewCount != null && (mRefreshBottomViewCount
						.getVisibility() == View.GONE))) {
			setBottomState(totalCount);
			invalidateViews();
			setSelection(0);
		}
	}

	/**
	 * Only collapses the header; refreshFlag stays set until onRefreshComplete.
	 */
	public void recoverRefresh() {
		resetHeader();
	}

	/**
	 * Hides only the spinner; text and isGetMoreFlag are left, so load-more waits for
	 * onGetMoreViewAfterRequest.
	 */
	public void recoverGetMore() {
		if (mRefreshBottomView != null || getFooterViewsCount() != 0) {
			mRefreshBottomViewProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置更新条数和总条数
	 */
	public void setUpdateAndTotal(int update, int total) {
		// startIndex becomes the current row count, e.g. 20 rows loaded gives 20 as the next
		// page's offset.
		totalCount = total;
		startIndex = getCurrentCount();
		invalidate();
		mRefreshViewCount.setText(getContext().getString(
				R.string.Schedule_all)
				+ totalCount
				+ getContext().getString(R.string.Schedule_count));
	}

	private void setTotalCount(int total) {
		totalCount = total;
		startIndex = getCurrentCount();
		invalidate();
	}

	/**
	 * Offset the caller passes to the next page request.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * 是否有刷新
	 */
	public void setIsHasRefresh(boolean is) {
		this.isHasRefresh = is;
	}

	/**
	 * 是否需要获取更多
	 */
	public void setIsHasGetMore(boolean is) {
		// Passing false raises the page size to 100000, so the footer is added only for totals
		// above that; true changes nothing.
		if (!is)
			C_iPageSize = 100000;
	}

	/**
	 * 是否是LBS得页面
	 */
	public void setIsLBS(boolean is) {
		this.isLBS = is;
	}

	/**
	 * Also clears the counts and removes the footer, as reStartListView does.
	 */
	public void setOnRefreshListener(
			OnRefreshListener onRefreshListener) {
		startIndex = 0;
		totalCount = 0;
		isShowLaodNocontent = false;
		if (mRefreshBottomView != null) {
			removeFooterView(mRefreshBottomView);
		}
		this.mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 重新开始list 当切换菜单
	 */
	public void reStartListView() {
		// Removing the footer lets the next qualifying invalidate inflate a fresh one.
		startIndex = 0;
		totalCount = 0;
		isShowLaodNocontent = false;
		if (mRefreshBottomView != null) {
			removeFooterView(mRefreshBottomView);
		}
	}

	/**
	 * Ties footer creation to redraw requests, including those from setUpdateAndTotal and
	 * setTotalCount.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		addRefreshBottomView();
	}

	/**
	 * 获取当前ListView中有效条目的总数
	 */
	private int getCurrentCount() {
		// The adapter count includes the header and, when attached, the footer: 20 rows plus both
		// gives 22, returned as 20.
		int count = getAdapter().getCount();
		if (mRefreshBottomView != null && getFooterViewsCount() != 0) {
			return count - 2;
		}
		return count - 1;
	}

	/**
	 * 用于自定义listview 点击事件
	 */
	private Rect mTouchFrame;

	/**
	 * Returns the index among on-screen children, not an adapter position, or INVALID_POSITION
	 * when no visible child contains the point.
	 */
	private int apointToPosition(int x, int y) {
		if (mTouchFrame == null) {
			mTouchFrame = new Rect();
		}
		final Rect frame = mTouchFrame;
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			// 子布局
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				// 拿到一个矩形的感应区域
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return i + 0;
				}
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * 设置下标位置
	 * 
	 * @param i
	 */
	public void setMSelection(int i) {
		// Posted with a 10 ms delay rather than applied at once.
		postDelayed(new MSelect(i), 10);
	}

	class MSelect implements Runnable {
		private int isVisible;

		public MSelect(int isV) {
			this.isVisible = isV;
		}

		@Override
		public void run() {
			RefreshListView.this.setSelection(isVisible);
		}
	}

	/**
	 * 刷新头部收起动画
	 */
	class RefreshTask implements Runnable {
		/**
		 * Last Scroller Y applied, so each frame applies only the change since the previous one.
		 */
		private int offset;

		@Override
		public void run() {
			// At the end, message 1 snaps the header fully hidden.
			if (scroll.isFinished()) {
				Message mes = new Message();
				mes.what = 1;
				handle.sendMessage(mes);
			} else {
				// Steps the collapse on the Handler's thread every 16 ms until the Scroller
				// finishes.
				scroll.computeScrollOffset();
				slipViewForShrikRUN(scroll.getCurrY());
				// The period of the refresh
				handle.postDelayed(this, 16);
			}
		}

		/**
		 * @param dictanceX
		 *            当前滚动的Y值
		 */
		private void slipViewForShrikRUN(int dictanceX) {
			// With height 200 and Y going from -30 to -50, the change is -20, so the header is set
			// to 180 px. Targets below 1 px are skipped.
			int xOffSet = dictanceX - offset;
			if (xOffSet <= 0) {
				// push up
				int dictanceY = mRefreshView.getHeight() + xOffSet;
				if (dictanceY >= 1) {
					mRefreshView.setPadding(
							mRefreshView.getPaddingLeft(),
							dictanceY - measureHeight,
							mRefreshView.getPaddingRight(),
							mRefreshView.getPaddingBottom());
				}
				offset = dictanceX;
			}
		}
	}

	/**
	 * Gets the first visible data row index, excluding the header.
	 */
	public interface OnScrollIndexListener {
		public void firstItem(int i);
	}

	public void setOnScrollIndexListener(OnScrollIndexListener l) {
		mOnScrollIndexListener = l;
	}
}
