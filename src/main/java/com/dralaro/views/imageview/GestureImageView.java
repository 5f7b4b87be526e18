/*
 * Shows a drawable through two matrices: mBase fits it, centred, inside the padded view, and mUser
 * adds the user's zoom and pan on top. A new drawable or a size change resets both. Pinch, double
 * tap and drag edit mUser, and apply then shifts it so a picture larger than the view leaves no
 * gap at an edge while a smaller one stays centred. apply finally installs mBase followed by
 * mUser. getScale reads mUser's x scale, so 1 means the fitted size.
 */
package com.dralaro.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be pinch-zoomed (1x to 4x), dragged when zoomed and double-tapped to zoom.
 * The picture is fitted to the view; a single tap goes to the OnClickListener.
 * While zoomed it scrolls horizontally itself, so a ViewPager only takes the swipe at the edges.
 */
public class GestureImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix mBase = new Matrix(); // 适应视图
	private final Matrix mUser = new Matrix(); // 用户缩放和拖动
	/**
	 * Scratch matrix for the product mBase then mUser; imageRect and apply reuse it, and apply
	 * installs it as the image matrix.
	 */
	private final Matrix mDraw = new Matrix();
	private final RectF mRect = new RectF();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Without MATRIX scale type, setImageMatrix would not affect drawing.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture, so
				// taps, double taps and scrolls are seen.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float error, so a scale that is meant to be 1 counts as
				// unzoomed.
				if (getScale() > 1.01f) {
					mUser.reset();
					apply();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1.01f) {
					mUser.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScaleDetector == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// Taps and drags are not fed to the gesture detector while a pinch is in progress.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// A parent such as ViewPager asks this before taking a swipe. It gets true only while
		// zoomed and while part of the picture is still off screen on that side, with a 1px
		// tolerance.
		if (getScale() <= 1.01f || !imageRect()) {
			return false;
		}
		// direction < 0: 向左还能看 (图片左边在视图外)
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		return direction < 0 ? mRect.left < -1f : mRect.right > vw + 1f;
	}

	/** 当前相对适应大小的缩放倍数 */
	private float getScale() {
		float[] v = new float[9];
		mUser.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float fx, float fy) {
		float scale = getScale();
		// At scale 3 with factor 2, the target is capped at 4, so mUser is scaled by 4/3 about the
		// focus point. Zooming out stops at 1.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mUser.postScale(target / scale, target / scale, fx, fy);
		apply();
	}

	/** 图片重新适应视图 */
	private void reset() {
		if (mUser == null) {
			return; // 父类构造时
		}
		mUser.reset();
		mBase.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or with a drawable that has no intrinsic size, mBase stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private boolean imageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.set(mBase);
		mDraw.postConcat(mUser);
		mDraw.mapRect(mRect);
		return true;
	}

	/** 限制拖动范围后设置矩阵 */
	private void apply() {
		if (imageRect()) {
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			// Example: a picture 200px wide in a 300px view gets dx = 50 - left, which centres it.
			// A wider picture is only moved far enough to close a gap at its left or right edge.
			if (mRect.width() <= vw) {
				dx = (vw - mRect.width()) / 2 - mRect.left;
			} else if (mRect.left > 0) {
				dx = -mRect.left;
			} else if (mRect.right < vw) {
				dx = vw - mRect.right;
			}
			if (mRect.height() <= vh) {
				dy = (vh - mRect.height()) / 2 - mRect.top;
			} else if (mRect.top > 0) {
				dy = -mRect.top;
			} else if (mRect.bottom < vh) {
				dy = vh - mRect.bottom;
			}
			mUser.postTranslate(dx, dy);
			mDraw.set(mBase);
			mDraw.postConcat(mUser);
		} else {
			mDraw.reset();
		}
		setImageMatrix(mDraw);
	}
}
