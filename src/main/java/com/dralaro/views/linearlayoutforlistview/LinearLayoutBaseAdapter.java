package com.dralaro.views.linearlayoutforlistview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Adapter of a MyLinearLayoutForListView: one view per element of the caller's (live) list.
 * notifyDataSetChanged() makes the layout rebuild its rows.
 */
public abstract class LinearLayoutBaseAdapter {
	private List<? extends Object> list;
	MyLinearLayoutForListView layout;

	public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public abstract View getView(int position);

	public void notifyDataSetChanged() {
		if (layout != null) {
			layout.bindViews();
		}
	}
}
