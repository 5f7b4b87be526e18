/*
 * Lets the user pick male or female, keeping the choice in the cached UserInfo object until save
 * sends it with UserUpdateAPI. On code 0 the changed object is written back to the "user" cache,
 * and the success broadcast tells listening screens such as GeRenActivity to redraw.
 */
package com.dralaro.smart_neimenggu.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralaro.apis.UserUpdateAPI;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;

public class UserGenderActivity extends StyleSlidingBackAnimActivity {

	private Context context;
	private ACache aCache;
	private UserInfo userInfo;
	private ImageView iv_nan, iv_nv;

	@Override
	public int layoutResID() {
		return R.layout.activity_user_gender;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button bn_save = (Button) findViewById(R.id.bn_save);

		RelativeLayout rl_nan = (RelativeLayout) findViewById(R.id.rl_nan);
		RelativeLayout rl_nv = (RelativeLayout) findViewById(R.id.rl_nv);
		iv_nan = (ImageView) findViewById(R.id.iv_nan);
		iv_nv = (ImageView) findViewById(R.id.iv_nv);

		ib_back.setOnClickListener(this);
		bn_save.setOnClickListener(this);
		rl_nan.setOnClickListener(this);
		rl_nv.setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;
		aCache = ACache.get(context, "user");
		userInfo = (UserInfo) aCache.getAsObject("userInfo");
		// Only gender 1 or 2 shows a mark; 0 or any other value leaves both marks in their layout
		// state.
		switch (userInfo.getGender()) {
		case 1:
			iv_nan.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_nv.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if (mid == R.id.ib_back) {
			this.finish();
		} else if (mid == R.id.bn_save) {
			save();
		} else if (mid == R.id.rl_nan) {
			iv_nan.setVisibility(View.VISIBLE);
			iv_nv.setVisibility(View.GONE);
			// The choice changes only the in-memory object. Nothing is written to the cache or
			// sent until save.
			userInfo.setGender(1);
		} else if (mid == R.id.rl_nv) {
			iv_nan.setVisibility(View.GONE);
			iv_nv.setVisibility(View.VISIBLE);
			userInfo.setGender(2);
		}
	}

	/*
	 * 将性别信息保存到服务端
	 */
	private void save() {
		// The current gender goes out with the user's token. Any code other than 0 leaves the
		// screen open without a message and the cache untouched.
		new UserUpdateAPI(null, userInfo.getGender(), userInfo.getToken(),
				new UserUpdateAPI.UserUpdateIF() {

					@Override
					public void isDone(int code) {
						if (code == 0) {
							Utils.showToast(context, "性别修改成功");
							// The cache is written before the broadcast so that receivers
							// reloading UserInfo see the new gender.
							aCache.put("userInfo", userInfo);
							Intent sucIntent = new Intent(
									"com.dralaro.success."
											+ ConfigFiles.getConfigFiles()
													.getAPPKEY());
							sendBroadcast(sucIntent);
							finish();
						}
					}
				}).request();
	}
}
