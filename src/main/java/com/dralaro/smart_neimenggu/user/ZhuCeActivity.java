/*
 * Registers a new account from an email, a nickname, a password and a captcha. init fetches a
 * captcha image together with its token. Leaving the email or nickname field starts a server
 * check, and its result code is kept in emailTag or nickTag. checkInfo validates the fields in
 * order and sends UserRegistAPI only if both stored codes are 0, passing along the latest captcha
 * token. A successful registration caches the returned UserInfo under "userInfo" and returns the
 * email to the caller.
 */
package com.dralaro.smart_neimenggu.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CaptchaAPI;
import com.dralaro.apis.CheckNickNameAPI;
import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.UserRegistAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.values.UserInfo;

public class ZhuCeActivity extends StyleSlidingBackAnimActivity {

	private EditText ed_email,ed_name,ed_password,ed_agin_pw,ed_yanzhengma;
	private ImageView iv_yanzhengma;
	/**
	 * Token of the captcha currently shown. It is replaced each time a new captcha arrives and is
	 * sent with the registration.
	 */
	private String yzmToken;
	/**
	 * Both tags start at 1, so registration is refused until the matching availability check has
	 * returned 0.
	 */
	private int emailTag = 1;
	private int nickTag = 1;
	private TextView tv_check_email, tv_check_nick;
	private Context context;
	private ACache aCache;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_zhuce;
	}

	@Override
	public void findView() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_check_email = (TextView) findViewById(R.id.tv_check_email);
		ed_email = (EditText) findViewById(R.id.ed_email);
		tv_check_nick = (TextView) findViewById(R.id.tv_check_nickName);
		ed_name = (EditText) findViewById(R.id.ed_nickName);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_agin_pw = (EditText) findViewById(R.id.ed_password_again);
		ed_yanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
		iv_yanzhengma = (ImageView) findViewById(R.id.iv_yanzhengma);
		TextView tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		LinearLayout ll_zhuce = (LinearLayout) findViewById(R.id.ll_zhuce);
		TextView tv_login = (TextView) findViewById(R.id.tv_login);
		iv_back.setOnClickListener(this);
		iv_yanzhengma.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		ll_zhuce.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		ed_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Mlog.d("check_email");
				// Runs only when the field loses focus. An empty field just hides the warning and
				// leaves emailTag as it was.
				if(!hasFocus)
				{
					String strEmail = ed_email.getText().toString();
					if(!strEmail.equals(""))
						new CheckUserNameAPI(strEmail, checkUserIF).request();
					else
						tv_check_email.setVisibility(View.GONE);
				}
			}
		});
		ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Mlog.d("check_nick");
				// Works like the email check, but feeds nickTag through checkNickIF.
				if(!hasFocus)
				{
					String strNick = ed_name.getText().toString();
					if(!strNick.equals(""))
						new CheckNickNameAPI(strNick, checkNickIF).request();
					else
						tv_check_nick.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void init() {
		context = this;
		aCache = ACache.get(getApplicationContext(), "user");
		new CaptchaAPI(captchaIF).request();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.tv_login:
			finish();
			break;
		case R.id.iv_yanzhengma:
			new CaptchaAPI(captchaIF).request();
			// The image stays hidden until captchaIF shows the new one, so it cannot be tapped
			// again in the meantime.
			iv_yanzhengma.setVisibility(View.GONE);
			break;
		case R.id.ll_zhuce:
			checkInfo();
			break;
		}
	}
	
	private void checkInfo()
	{
		String email = ed_email.getText().toString();
		if(Utils.isEmpty(email))
			Utils.showToast(this, "邮箱不能为空");
		else
		{
			String name = ed_name.getText().toString();
			if(Utils.isEmpty(name))
				Utils.showToast(this, "昵称不能为空");
			else
			{
				String password = ed_password.getText().toString();
				if(Utils.isEmpty(password))
					Utils.showToast(this, "密码不能为空");
				else
				{
					String agin_pw = ed_agin_pw.getText().toString();
					if(Utils.isEmpty(agin_pw))
						Utils.showToast(this, "二次密码不能为空");
					else
					{
						String yanzhengma = ed_yanzhengma.getText().toString();
						if(Utils.isEmpty(yanzhengma))
							Utils.showToast(this, "验证码不能为空");
						else
						{
							// emailTag and nickTag hold the codes from the most recent focus-loss
							// checks, not a check of the text currently in the fields.
							if(!Utils.isEmail(email))
								Utils.showToast(this, "邮箱格式有误");
							else if(emailTag != 0)
							{
								Utils.showToast(context, "此邮箱已存在，请更换邮箱重新申请");
							}
							else if(nickTag != 0)
							{
								Utils.showToast(context, "此昵称已存在，请更换昵称重新申请");
							}
							else if(password.length() < 5 || password.length() > 12)
								Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
							else if(!agin_pw.equals(password))
								Utils.showToast(this, "二次密码输入不正确");
							else
								new UserRegistAPI(context, email, password, name, yanzhengma, yzmToken, registIF).request();
						}
					}
				}
			}
		}
	}
	
	MyInterface.CaptchaIF captchaIF = new MyInterface.CaptchaIF() {
		@Override
		public void toResult(String token, Bitmap bitmap) {
			// Makes visible again the image that a refresh tap hid.
			iv_yanzhengma.setVisibility(View.VISIBLE);
			iv_yanzhengma.setImageBitmap(bitmap);
			yzmToken = token;
		}
	};
	
	MyInterface.RegistIF registIF = new MyInterface.RegistIF() {
		@Override
		public void isDone(UserInfo result) {
			int code = result.getCode();
			if(code == 0)
			{
				Utils.showToast(context, "注册成功");
				aCache.put("userInfo", result);
				Intent intent = new Intent();
				intent.putExtra("email", ed_email.getText().toString());
				// The caller receives result code 1, with the entered email in the "email" extra.
				setResult(1,intent);
				finish();
			}
			else if(code == 3)
			{
				Utils.showToast(context, "验证码错误");
				ed_yanzhengma.setText("");
			}
			else
			{
				Utils.showToast(context, "注册失败,请重新申请");
				// Any other code keeps the email but clears the nickname, both password fields and
				// the captcha.
				ed_name.setText("");
				ed_password.setText("");
				ed_agin_pw.setText("");
				ed_yanzhengma.setText("");
			}
		}
	};
	
	MyInterface.CheckUserIF checkUserIF = new MyInterface.CheckUserIF() {
		@Override
		public void isDone(int code) {
			// The code is stored before the branch, so a value other than 0 or 1 still blocks
			// registration but leaves the warning unchanged.
			emailTag = code;
			if(code == 0)
			{
				tv_check_email.setVisibility(View.GONE);
			}
			else if(code == 1)
			{
				tv_check_email.setVisibility(View.VISIBLE);
			}
		}
	};
	
	MyInterface.CheckUserIF checkNickIF = new MyInterface.CheckUserIF() {
		@Override
		public void isDone(int code) {
			nickTag = code;
			if(code == 0)
			{
				tv_check_nick.setVisibility(View.GONE);
			}
			else if(code == 1)
			{
				tv_check_nick.setVisibility(View.VISIBLE);
			}
		}
	};
}
