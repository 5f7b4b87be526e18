/*
 * Stand-in of the tile-map library for this project, written from its callers: a view that
 * scrolls and scales a map of setSize pixels, draws the tiles its BitmapProvider returns for the
 * visible part (plus the viewport padding) at the detail level that suits the scale, and lays out
 * marker views at coordinates in the units of defineBounds. Drag scrolls, pinch scales, a tap on
 * a marker goes to the MarkerTapListener.
 */
package com.qozix.tileview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevelManager;
import com.qozix.tileview.geom.CoordinateTranslater;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;

import java.util.HashMap;
import java.util.Map;

public class TileView extends ViewGroup implements GestureDetector.OnGestureListener {
    private static final int TILE_SIZE = 256;

    private final CoordinateTranslater coordinateTranslater = new CoordinateTranslater();
    private final DetailLevelManager detailLevelManager = new DetailLevelManager();
    private final MarkerLayout markerLayout;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /** Tiles drawn last time, by level data, column and row. */
    private Map<String, Bitmap> tiles = new HashMap<>();
    private final Rect tileRect = new Rect();
    private BitmapProvider bitmapProvider;
    private MarkerLayout.MarkerTapListener markerTapListener;
    private ValueAnimator animator;
    private int baseWidth, baseHeight, viewportPadding;
    private float scale = 1, minScale = 0, maxScale = 1;
    private boolean renderWhilePanning = true, panning, paused;

    public TileView(Context context) {
        this(context, null);
    }

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        markerLayout = new MarkerLayout(context);
        addView(markerLayout);
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Size of the map in pixels at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        coordinateTranslater.setSize(width, height);
        requestLayout();
        invalidate();
    }

    public void defineBounds(double left, double top, double right, double bottom) {
        coordinateTranslater.setBounds(left, top, right, bottom);
    }

    public CoordinateTranslater getCoordinateTranslater() {
        return coordinateTranslater;
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        tiles.clear();
        invalidate();
    }

    /** data: what the provider gets in each tile of this level. */
    public void addDetailLevel(float scale, Object data) {
        detailLevelManager.addDetailLevel(scale, data);
        invalidate();
    }

    public DetailLevelManager getDetailLevelManager() {
        return detailLevelManager;
    }

    public void setViewportPadding(int padding) {
        viewportPadding = padding;
    }

    public void setShouldRenderWhilePanning(boolean shouldRender) {
        renderWhilePanning = shouldRender;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minScale, Math.min(maxScale, scale));
        markerLayout.setScale(this.scale);
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    public void smoothScaleFromCenter(float scale) {
        final float from = this.scale, to = Math.max(minScale, Math.min(maxScale, scale));
        animate(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scaleAround(from + (to - from) * a.getAnimatedFraction(), getWidth() / 2f, getHeight() / 2f);
            }
        });
    }

    public void scrollToAndCenter(double x, double y) {
        scrollTo(centeredX(x), centeredY(y));
    }

    public void slideToAndCenter(double x, double y) {
        final int fromX = getScrollX(), fromY = getScrollY(), toX = centeredX(x), toY = centeredY(y);
        animate(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = a.getAnimatedFraction();
                scrollTo(Math.round(fromX + (toX - fromX) * f), Math.round(fromY + (toY - fromY) * f));
            }
        });
    }

    /** Scrolling stays within the map. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, contentWidth() - getWidth())),
                Math.max(0, Math.min(y, contentHeight() - getHeight())));
    }

    public void setMarkerAnchorPoints(Float anchorX, Float anchorY) {
        markerLayout.setAnchors(anchorX, anchorY);
    }

    public void setMarkerTapListener(MarkerLayout.MarkerTapListener listener) {
        markerTapListener = listener;
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        markerLayout.addMarker(view, coordinateTranslater.translateX(x), coordinateTranslater.translateY(y), anchorX, anchorY);
        return view;
    }

    public void moveMarker(View view, double x, double y) {
        markerLayout.moveMarker(view, coordinateTranslater.translateX(x), coordinateTranslater.translateY(y));
    }

    public void removeMarker(View view) {
        markerLayout.removeView(view);
    }

    /** No new tiles are read while paused. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    public void destroy() {
        pause();
        tiles.clear();
        markerLayout.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        markerLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        markerLayout.layout(0, 0, contentWidth(), contentHeight());
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Map.Entry<Float, Object> level = detailLevelManager.levelFor(scale);
        if (level == null || bitmapProvider == null) {
            return;
        }
        // a tile holds up to 256 x 256 pixels of its level's picture (the map at the level's scale)
        float zoom = scale / level.getKey(), size = TILE_SIZE * zoom;
        int columns = (int) Math.ceil(baseWidth * level.getKey() / TILE_SIZE);
        int rows = (int) Math.ceil(baseHeight * level.getKey() / TILE_SIZE);
        int firstColumn = Math.max(0, (int) ((getScrollX() - viewportPadding) / size));
        int lastColumn = Math.min(columns - 1, (int) ((getScrollX() + getWidth() + viewportPadding) / size));
        int firstRow = Math.max(0, (int) ((getScrollY() - viewportPadding) / size));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight() + viewportPadding) / size));
        boolean read = !paused && (renderWhilePanning || !panning);
        Map<String, Bitmap> drawn = new HashMap<>();
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                String key = level.getValue() + "/" + column + "/" + row;
                Bitmap bitmap = tiles.get(key);
                if (bitmap == null && read) {
                    bitmap = bitmapProvider.getBitmap(new Tile(column, row, level.getValue()), getContext());
                }
                if (bitmap != null) {
                    drawn.put(key, bitmap);
                    tileRect.set(Math.round(column * size), Math.round(row * size),
                            Math.round(column * size + bitmap.getWidth() * zoom), Math.round(row * size + bitmap.getHeight() * zoom));
                    canvas.drawBitmap(bitmap, null, tileRect, null);
                }
            }
        }
        tiles = drawn;
    }

    /** All touches are the map's: markers are found by position on a tap. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            panning = false;
            invalidate();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (animator != null) {
            animator.cancel();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        int x = (int) event.getX() + getScrollX(), y = (int) event.getY() + getScrollY();
        View marker = markerLayout.markerAt(x, y);
        if (marker != null && markerTapListener != null) {
            markerTapListener.onMarkerTap(marker, x, y);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
        panning = true;
        scrollBy(Math.round(distanceX), Math.round(distanceY));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent first, MotionEvent event, float velocityX, float velocityY) {
        return false;
    }

    private int contentWidth() {
        return Math.round(baseWidth * scale);
    }

    private int contentHeight() {
        return Math.round(baseHeight * scale);
    }

    private int centeredX(double x) {
        return Math.round(coordinateTranslater.translateX(x) * scale - getWidth() / 2f);
    }

    private int centeredY(double y) {
        return Math.round(coordinateTranslater.translateY(y) * scale - getHeight() / 2f);
    }

    /** Scales keeping the map point under (focusX, focusY) of the view in place. */
    private void scaleAround(float newScale, float focusX, float focusY) {
        float x = (getScrollX() + focusX) / scale, y = (getScrollY() + focusY) / scale;
        setScale(newScale);
        scrollTo(Math.round(x * scale - focusX), Math.round(y * scale - focusY));
    }

    private void animate(ValueAnimator.AnimatorUpdateListener step) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(step);
        animator.start();
    }
}
