/*
 * Lets the signed-in user change their nickname. init loads the cached UserInfo from the "user"
 * ACache and puts its nickname in the field. Saving sends the trimmed text with the cached token
 * through UserUpdateAPI. On success the new nickname is written back to the same cache entry, a
 * broadcast is sent and the screen closes.
 */
package com.dralaro.smart_neimenggu.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dralaro.apis.UserUpdateAPI;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;

public class UserNickActivity extends StyleSlidingBackAnimActivity {

	private Context context;
	private EditText ed_nick;
	private UserInfo userInfo;
	private ACache aCache;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_user_nick;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button bn_save = (Button) findViewById(R.id.bn_save);
		ed_nick = (EditText) findViewById(R.id.ed_nick);
		ib_back.setOnClickListener(this);
		bn_save.setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;
		aCache = ACache.get(context, "user");
		// Uses ed_nick, so findView must already have run before init.
		userInfo = (UserInfo) aCache.getAsObject("userInfo");
		ed_nick.setText(userInfo.getNickname());
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if (mid == R.id.ib_back) {
			finish();
		}else if (mid == R.id.bn_save) {
			save();
		}
	}

	private void save() {
		final String strSave = ed_nick.getText().toString().trim();
		if(Utils.isEmpty(strSave))
			Utils.showToast(this, "昵称不能为空");
		else
		{
			// Trimmed input equal to the stored name closes the screen without a request; for
			// example "  Tom " against a stored "Tom".
			if(userInfo.getNickname().equals(strSave))
			{
				finish();
				return;
			}
			
			new UserUpdateAPI(strSave, 0, userInfo.getToken(), new UserUpdateAPI.UserUpdateIF() {
				@Override
				public void isDone(int code) {
					if(code == 0)
					{
						Utils.showToast(context, "昵称修改成功");
						// The cached copy changes only after code 0, so a failed request leaves
						// the stored nickname as it was.
						userInfo.setNickname(strSave);
						aCache.put("userInfo", userInfo);
						// The action is "com.dralaro.success." followed by the configured app key.
						Intent sucIntent = new Intent("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
						sendBroadcast(sucIntent);
						finish();
					}
					else
						Utils.showToast(context, "昵称修改失败");
				}
			}).request();
		}
	}

}
