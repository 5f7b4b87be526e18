/*
 * Draws the letters A–Z in 26 equal bands stacked down the view and turns touches into letter
 * picks. onTouchEvent maps the finger's y to a band, keeps it in mChoose and reports the letter;
 * onDraw paints that band in the highlight colour. Lifting the finger clears the pick.
 */
package com.dralaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dralaro.smart_neimenggu.R;

/**
 * Vertical A-Z letter bar. Touching or sliding over it reports the letter under the finger.
 */
public class BladeView extends View {

	/** 点到的字母 */
	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private OnItemClickListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the highlighted letter, -1 while no finger is down. Comparing with it means a slide
	 * that stays inside one band reports its letter once.
	 */
	private int mChoose = -1;

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length();
		mPaint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.6f));
		for (int i = 0; i < LETTERS.length(); i++) {
			mPaint.setColor(getResources().getColor(i == mChoose ? R.color.text_juhuang : R.color.huise_text));
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 1) - h * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
		} else {
			// For a 520px tall view each band is 20px. A y of 130 gives 130/520*26 = 6.5,
			// truncated to 6, which is "G". A y outside the view gives an index outside 0..25,
			// which is ignored.
			int index = (int) (event.getY() / getHeight() * LETTERS.length());
			if (index != mChoose && index >= 0 && index < LETTERS.length()) {
				mChoose = index;
				if (mListener != null) {
					mListener.onItemClick(LETTERS.substring(index, index + 1));
				}
			}
		}
		invalidate();
		return true;
	}
}
