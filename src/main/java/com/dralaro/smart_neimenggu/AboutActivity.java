/*
 * Shows the app's label and version name, read from the package manager; the back button closes
 * the screen.
 */
package com.dralaro.smart_neimenggu;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dralaro.style.StyleSlidingBackAnimActivity;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends StyleSlidingBackAnimActivity {

	private TextView tv_app_name, tv_version;

	@Override
	public int layoutResID() {
		return R.layout.activity_about;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	public void init() {
		PackageManager pm = getPackageManager();
		tv_app_name.setText(getApplicationInfo().loadLabel(pm));
		try {
			String verName = pm.getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("版本 v" + verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
