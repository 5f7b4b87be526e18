/*
 * Stand-in of the tile-map library for this project, written from its callers: the layer of a
 * TileView that lays out marker views at their map pixels times the scale, moved by their anchor
 * (a fraction of the marker's own size).
 */
package com.qozix.tileview.markers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MarkerLayout extends ViewGroup {

    public interface MarkerTapListener {
        void onMarkerTap(View view, int x, int y);
    }

    private float scale = 1, anchorX = -0.5f, anchorY = -1f;

    public MarkerLayout(Context context) {
        super(context);
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public void setAnchors(Float anchorX, Float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        requestLayout();
    }

    /** x, y: pixels of the map at scale 1; null anchors take the layout's. */
    public void addMarker(View view, int x, int y, Float anchorX, Float anchorY) {
        addView(view, new Params(x, y, anchorX, anchorY));
    }

    public void moveMarker(View view, int x, int y) {
        Params params = (Params) view.getLayoutParams();
        params.x = x;
        params.y = y;
        requestLayout();
    }

    /** The topmost marker drawn over (x, y) of this layer, or null. */
    public View markerAt(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            Params p = (Params) v.getLayoutParams();
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            int left = Math.round(p.x * scale + (p.anchorX != null ? p.anchorX : anchorX) * w);
            int top = Math.round(p.y * scale + (p.anchorY != null ? p.anchorY : anchorY) * h);
            v.layout(left, top, left + w, top + h);
        }
    }

    private static class Params extends LayoutParams {
        int x, y;
        Float anchorX, anchorY;

        Params(int x, int y, Float anchorX, Float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
