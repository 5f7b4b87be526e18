/*
 * Changes the account password. save checks the three fields locally in a fixed order and reports
 * only the first failing check as a toast. When all checks pass, it sends the current and new
 * passwords with the cached token through UserUpdatePasswordAPI. The screen closes when the server
 * answers code 0.
 */
package com.dralaro.smart_neimenggu.user;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dralaro.apis.UserUpdatePasswordAPI;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Utils;
import com.dralaro.values.UserInfo;

public class UserPasswordActivity extends StyleSlidingBackAnimActivity {

	private Context context;
	private EditText ed_password;
	private EditText ed_aginPassword;
	private EditText ed_newPassword;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_user_updatepassword;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.bn_save).setOnClickListener(this);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_newPassword = (EditText) findViewById(R.id.ed_newPassword);
		ed_aginPassword = (EditText) findViewById(R.id.ed_aginPassword);
	}

	@Override
	public void init() {
		context = this;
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
		// Passwords are not trimmed, so spaces count toward the length and must match exactly.
		String str_password = ed_password.getText().toString();
		String str_newPassword = ed_newPassword.getText().toString();
		String str_aginPassword = ed_aginPassword.getText().toString();
		if(Utils.isEmpty(str_password))
			Utils.showToast(this, "当前密码不能为空");
		else if(Utils.isEmpty(str_newPassword))
			Utils.showToast(context, "新密码不能为空");
		else if(Utils.isEmpty(str_aginPassword))
			Utils.showToast(context, "确认新密码不能为空");
		else if(str_password.length() < 5 || str_password.length() > 12)
			Utils.showToast(this, "当前密码长度不正确，请输入5~12位密码");
		else if(str_newPassword.length() < 5 || str_newPassword.length() > 12)
			Utils.showToast(this, "新密码长度不正确，请输入5~12位密码");
		else if(!str_aginPassword.equals(str_newPassword))
			Utils.showToast(this, "二次密码输入不正确");
		else
		{
			// The token comes from the same "user" cache entry that the registration and nickname
			// screens write.
			ACache aCache = ACache.get(context, "user");
			UserInfo userInfo = (UserInfo) aCache.getAsObject("userInfo");
			new UserUpdatePasswordAPI(str_password, str_newPassword, userInfo.getToken(), new UserUpdatePasswordAPI.UserUpdatePasswordIF() {
				@Override
				public void isDone(int code) {
					// Any code other than 0 leaves the screen open and shows no message.
					if(code == 0)
					{
						Utils.showToast(context, "密码修改成功");
						finish();
					}
						
				}
			}).request();
		}
	}

}
