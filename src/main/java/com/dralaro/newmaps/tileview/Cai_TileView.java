/*
 * Extends the tiled map view with a tap listener and a way to frame a set of markers. onMeasure
 * records the measured size, and scrollToCenterWithMarkers uses it to pick the scale of 1, 0.5 or
 * 0.25 at which the markers' bounding box fits. It then centers on the middle of that box through
 * frameTo. A single tap notifies the listener before the base class handles it.
 */
package com.dralaro.newmaps.tileview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dralaro.newmaps.beans.ViewPointBean;
import com.qozix.tileview.TileView;

import java.util.List;

public class Cai_TileView extends TileView {
	/**
	 * Optional; while it is null, taps go only to the base class.
	 */
	private TileViewListener tileViewListener;

	public Cai_TileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Cai_TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Cai_TileView(Context context) {
		super(context);
	}

	public void setTileViewListener(TileViewListener tileViewListener) {
		this.tileViewListener = tileViewListener;
	}

	public interface TileViewListener {
		void onTileViewListener();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (tileViewListener != null) {
			tileViewListener.onTileViewListener();
		}
		return super.onSingleTapUp(event);
	}
    
	
	 /**
	  * These stay zero until the first measure pass, so framing markers before layout compares
	  * them against a zero-sized view.
	  */
	 private int windowWidth,windowHeight;
	 @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    windowWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		 	windowHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	 
	 /**
	  * 根据弹出数据计算中心点
	  * @param viewPointBeanList 需要弹窗的数据
	  * 
	  */
	public void scrollToCenterWithMarkers(List<ViewPointBean> viewPointBeanList) {
		// The list must hold at least one bean, because get(0) seeds the box; index 1 of each
		// point is y and index 0 is x. The box starts as a single point, so bottom never exceeds
		// top and the else-if branches still find both extremes.
		double top = viewPointBeanList.get(0).getPoint()[1],
		bottom = viewPointBeanList.get(0).getPoint()[1],
		left = viewPointBeanList.get(0).getPoint()[0],
		right = viewPointBeanList.get(0).getPoint()[0];
		for (int i = 1; i < viewPointBeanList.size(); i++) {
			double t = viewPointBeanList.get(i).getPoint()[1];
			double l = viewPointBeanList.get(i).getPoint()[0];
			if(t>top) {top = t;}else if(t<bottom){bottom = t;}
			if(l>right) {right = l;}else if(l<left) {left = l;}
		}

		double h = top - bottom;
		double w = right - left;

		double leftNow = getCoordinateTranslater().translateAbsoluteToRelativeX(
				0);
		double topNow = getCoordinateTranslater().translateAbsoluteToRelativeY(
				0);
		double bottomNow1 = getCoordinateTranslater()
				.translateAndScaleAbsoluteToRelativeY(windowHeight, 1);
		double rightNow1 = getCoordinateTranslater()
				.translateAndScaleAbsoluteToRelativeX(windowWidth, 1);
		
		// Scale 1 is chosen only if both view extents at that scale, in relative coordinates,
		// exceed the box. For example, a 0.2 by 0.1 box against a view spanning 0.3 by 0.25 keeps
		// scale 1. If 0.5 does not fit either, 0.25 is used without a further check.
		if (Math.abs(bottomNow1 - topNow) > h
				&& Math.abs(rightNow1 - leftNow) > w) {
			setScale(1);
		} else {
			double bottomNow2 = getCoordinateTranslater()
					.translateAndScaleAbsoluteToRelativeY(windowHeight, 0.5f);
			double rightNow2 = getCoordinateTranslater()
					.translateAndScaleAbsoluteToRelativeX(windowWidth, 0.5f);
			if (Math.abs(bottomNow2 - topNow) > h
					&& Math.abs(rightNow2 - leftNow) > w) {
				setScale(0.5f);
			} else {
				setScale(0.25f);
			}
		}
		frameTo((right + left) / 2, (top + bottom) / 2);
	}
	
	/**
	 * Posts the scroll to the view's message queue instead of running it inline, so it runs after
	 * the current call, including the scale change, has returned.
	 */
	public void frameTo(double x,double y) {
	    post(new Runnable() {
			@Override
			public void run() {
				scrollToAndCenter(x,y);
			}
		});
	}	
	
}
