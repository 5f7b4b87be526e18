package com.dralaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.smart_neimenggu.R;

/**
 * ListView whose current section title stays pinned at the top and is pushed up by the next one.
 * The pinned header is built here: one TextView with the id R.id.group_title. The adapter (a
 * PinnedHeaderAdapter) fills it; configureHeaderView is called with the first visible row.
 */
public class PinnedHeaderListView extends ListView {

	/** 提供分组标题的适配器 */
	public interface PinnedHeaderAdapter {
		/** 0 不显示, 1 显示在顶部, 2 被下一组的标题往上推 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private final TextView mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setId(R.id.group_title);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		mHeaderView.setPadding(pad, pad / 3, pad, pad / 3);
		mHeaderView.setBackgroundColor(getResources().getColor(R.color.bg_huibai));
		mHeaderView.setTextColor(getResources().getColor(R.color.text_juhuang));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		configureHeaderView(getFirstVisiblePosition());
	}

	/** Shows, hides or pushes the pinned header for the first visible row. */
	public void configureHeaderView(int position) {
		if (mAdapter == null || getAdapter().getCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		if (state == 0) {
			mHeaderVisible = false;
			return;
		}
		mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		View first = getChildAt(0);
		if (state == 2 && first != null && first.getBottom() < height) {
			y = first.getBottom() - height;
		}
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
		}
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
