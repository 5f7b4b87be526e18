package com.dralaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 地图底部的横向画廊 (layout_main_detail, layout_main_route): one card per place or route.
 */
public class MaxGallery extends Gallery {

	public MaxGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
