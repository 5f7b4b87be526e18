/*
 * Shows, in a WebView with JavaScript enabled, the page whose address comes in the "url" intent
 * extra, and clears the WebView cache when the activity is destroyed.
 */
package com.dralaro.smart_neimenggu;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import com.dralaro.style.StyleAnimActivity;

public class QuanJingWebActivity extends StyleAnimActivity{

	private WebView wv_map;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_quanjing_map;
	}

	@Override
	public void init() {
		String url = getIntent().getStringExtra("url");
		wv_map.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void findView() {
		wv_map = (WebView)findViewById(R.id.wv_map);
		wv_map.getSettings().setJavaScriptEnabled(true); //支持js        
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true removes disk-cached files as well as in-memory ones, so nothing from this
		// page's cache is kept.
		wv_map.clearCache(true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		}
	}
	
}
