/*
 * Gives every RecyclerView item space px on its left, right and bottom. Items in the first row
 * also get space on top; a row's size is the layout manager's span count, which is 1 for anything
 * but the two grid managers.
 */
package com.dralaro.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even spacing between RecyclerView items: space (px) left, right and below every item, and
 * above the items of the first row.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private final int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
		int spanCount = 1;
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		if (lm instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) lm).getSpanCount();
		} else if (lm instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
		}
		int position = parent.getChildAdapterPosition(view);
		// With 3 spans, positions 0–2 get top space and position 3 onward gets none. A view with
		// no adapter position (-1) gets none.
		outRect.top = position >= 0 && position < spanCount ? space : 0;
	}
}
