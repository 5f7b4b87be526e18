/*
 * Builds one TextView chip per Tag and places the chips left to right, starting a new row when the
 * next chip would pass the right edge. onMeasure and onLayout walk the children with the same rule
 * and the same gap between chips and rows, so the measured height matches the layout. Text colour
 * and background reach only chips made by later setTags calls.
 */
package com.dralaro.views.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its tags out as TextView chips in rows, wrapping to a new row when one is full.
 * setTagViewTextColorRes takes a colour value; setTagViewBackgroundRes a drawable resource.
 */
public class TagListView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TextView tagView, Tag tag);
	}

	private OnTagClickListener onTagClickListener;
	private Integer textColor;
	private int backgroundRes;
	private int gap;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap is 8dp, in px; chip padding is derived from it too.
		gap = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	public void setTagViewTextColorRes(int color) {
		textColor = color;
	}

	public void setTagViewBackgroundRes(int resId) {
		backgroundRes = resId;
	}

	/** Replaces the chips with one per tag. */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (final Tag tag : tags) {
			final TextView tv = new TextView(getContext());
			tv.setText(tag.getTitle());
			tv.setPadding(gap, gap / 2, gap, gap / 2);
			// A null colour or a 0 background leaves the TextView's default.
			if (textColor != null) {
				tv.setTextColor(textColor);
			}
			if (backgroundRes != 0) {
				tv.setBackgroundResource(backgroundRes);
			}
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(tv, tag);
					}
				}
			});
			addView(tv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A chip may be at most one row wide, and its height is unconstrained.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Example: width 300, gap 16 and chips of 120, 120 and 100. x goes 0, then 136, then
			// 272; the third chip would end at 372, so it starts a new row. The first chip of a
			// row never wraps, so no row is ever empty.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + gap;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the last row's top plus its tallest chip plus padding. The measured width
		// is always the full spec size.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Same rule as onMeasure, shifted by the padding. width is the right limit measured
			// from this view's own left.
			if (x > getPaddingLeft() && x + w > width) {
				x = getPaddingLeft();
				y += rowHeight + gap;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
