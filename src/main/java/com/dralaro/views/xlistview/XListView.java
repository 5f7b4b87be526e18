/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView and drives both through the
 * mRefreshing and mLoading flags. Dragging down while the first row is at the top grows the
 * header's inner row. Releasing at or past mRefreshHeight starts a refresh, holds the header at
 * that height and calls onRefresh; releasing short of it collapses the header. The footer starts a
 * load on a tap or when scrolling comes to rest at the end, and calls onLoadMore. The caller ends
 * each with stopRefresh or stopLoadMore. XListView stays the list's own scroll listener and
 * forwards events to the caller's.
 */
package com.dralaro.views.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a "load more" footer.
 * The header is always list position 0 (zero height unless pulled or refreshing).
 * The footer is a clickable row; it also loads more when scrolling stops at the end of the list.
 * Header and footer views are built in code.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新 / 加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 普通滚动监听, 另加头部高度变化时的 onXScrolling */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	/**
	 * Finger travel is divided by this, so a 180px drag grows the header by 100px.
	 */
	private static final float PULL_RATE = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	// 头部
	private LinearLayout mHeaderContent;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Header height at which a release starts a refresh, and at which the header is held while
	 * refreshing: 56dp, for example 112px at density 2.
	 */
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing;
	private float mLastY = -1;

	// 底部
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	private void initView(Context context) {
		// Registers this view through super so that the override of setOnScrollListener below does
		// not capture it. The caller's listener is kept separately and gets forwarded calls.
		super.setOnScrollListener(this);
		mRefreshHeight = dp(56);

		// 头部: 外层随内容高度, 内容高度 0 时不可见
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(dp(8), 0, 0, 0);
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		// The inner row starts at height 0, so the header takes no space until it is pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// As a non-selectable header it is always list position 0, ahead of the adapter's rows.
		addHeaderView(header, null, false);

		// 底部: 可点击的 "加载更多" 行
		LinearLayout footer = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, dp(12), 0, dp(12));
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		mFooterText = new TextView(context);
		mFooterText.setText("加载更多");
		mFooterText.setPadding(dp(8), 0, 0, 0);
		mFooterContent.addView(mFooterText);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Stays hidden, and startLoadMore refuses to run, until setPullLoadEnable(true), because
		// mEnablePullLoad starts false.
		mFooterContent.setVisibility(View.GONE);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling also drops a running refresh. mRefreshing is cleared first so that
			// setHeaderHeight hides the spinner.
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** 是否显示 "加载更多" 行 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		resetFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 结束刷新, 收起头部 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls change nothing.
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			resetFooter();
		}
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private void resetFooter() {
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoading ? "正在加载..." : "加载更多");
	}

	private void startLoadMore() {
		// A new onLoadMore comes only after stopLoadMore or setPullLoadEnable(false) clears
		// mLoading. No load starts during a refresh.
		if (!mEnablePullLoad || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		resetFooter();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// A push upward past zero gives a negative height, which is clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// An unchanged height returns early, skipping the relayout, the text update and the
		// onXScrolling call.
		if (lp.height == height) {
			return;
		}
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		// While refreshing, the header shows the spinner and the refreshing text. Otherwise it
		// shows the release text once the height reaches mRefreshHeight, and the pull text below
		// that.
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		if (mRefreshing) {
			mHeaderText.setText("正在刷新...");
		} else if (height >= mRefreshHeight) {
			mHeaderText.setText("松开刷新");
		} else {
			mHeaderText.setText("下拉刷新");
		}
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(mHeaderContent);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN never reached this view, the first event it does see seeds mLastY, so dy
		// is not measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// 在顶部下拉 (或已拉出头部时上推) 时改变头部高度
				if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || dy > 0)) {
					// Pushing up while the header is out shrinks it. setSelection(0) keeps the
					// header row at the top, and returning true keeps the list from scrolling on
					// this move.
					setHeaderHeight((int) (getHeaderHeight() + dy / PULL_RATE));
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				// A header at or past mRefreshHeight starts a refresh and a shorter one collapses.
				// During a refresh the header is left as it is.
				if (!mRefreshing && getHeaderHeight() > 0) {
					if (mEnablePullRefresh && getHeaderHeight() >= mRefreshHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在底部 (看到 "加载更多" 行) 时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getLastVisiblePosition() >= getAdapter().getCount() - 1) {
			// Because of the added header and footer, getAdapter() returns the wrapping adapter.
			// Its count-1 is the footer row, so coming to rest with that row visible means the end
			// was reached.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
