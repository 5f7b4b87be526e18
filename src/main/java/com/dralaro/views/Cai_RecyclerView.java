package com.dralaro.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A horizontal RecyclerView strip that calls OnMoreLeftScroll.onMore() when the user drags on
 * past its right end (by at least 60dp after the end was reached) and lets go.
 */
public class Cai_RecyclerView extends RecyclerView {

	public interface OnMoreLeftScroll {
		void onMore();
	}

	private OnMoreLeftScroll onMore;
	/** x where the drag reached the end of the strip, NaN while it has not. */
	private float endX = Float.NaN;

	public Cai_RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMore(OnMoreLeftScroll onMore) {
		this.onMore = onMore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			endX = Float.NaN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(endX) && !canScrollHorizontally(1)) {
				endX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (onMore != null && !Float.isNaN(endX)
					&& endX - ev.getX() > 60 * getResources().getDisplayMetrics().density) {
				onMore.onMore();
			}
			endX = Float.NaN;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
