/*
 * Fills a vertical LinearLayout with one view per adapter position and sends taps on them to the
 * listener. setAdapter links the adapter back to this layout, so the adapter's
 * notifyDataSetChanged rebuilds the rows.
 */
package com.dralaro.views.linearlayoutforlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows its adapter's rows (for short lists inside a ScrollView) and
 * reports row taps to OnItemClickListener.
 */
public class MyLinearLayoutForListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClicked(View view, Object item, int position);
	}

	private LinearLayoutBaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
		adapter.layout = this;
		bindViews();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	void bindViews() {
		// Each rebuild drops every row and asks the adapter for fresh views; no view is reused.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View view = adapter.getView(i);
			// Replaces any click listener the adapter set on the row. The item is read at tap time
			// from the adapter's current list.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClicked(view, adapter.getItem(position), position);
					}
				}
			});
			addView(view);
		}
	}
}
