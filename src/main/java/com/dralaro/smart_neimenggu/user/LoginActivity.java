/*
 * Logs a user in with email and password, or through WeChat, QQ or Weibo via UMShareAPI. On
 * success it stores the UserInfo in the "user" cache, sends the success broadcast and closes.
 * Email login is gated by emailTag, which CheckUserNameAPI sets through checkUserIF, either when
 * the email field loses focus or when the registration or reset screen returns an email. Both
 * paths end in loginIF: code 0 calls TokenAPI with loginIF itself as the callback, and code 11
 * completes the login. The single lpd dialog built in init is shown before each attempt.
 */
package com.dralaro.smart_neimenggu.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.TokenAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.apis.UserSnsLoginAPI;
import com.dralaro.dialog.LoadingProgressDialog;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/*
 *	登录 页面
 * */

public class LoginActivity extends StyleSlidingBackAnimActivity {

	private Context context;
	private ACache aCache;
	private EditText ed_email, ed_password;
	private LoadingProgressDialog lpd;
	/**
	 * The last code from CheckUserNameAPI. Login proceeds only when it is 1, so it stays blocked
	 * until the email field has lost focus with a non-empty value (or was filled from registration
	 * or reset) and the check has returned 1.
	 */
	private int emailTag = 0;

	@Override
	public int layoutResID() {
		return R.layout.activity_login;
	}

	@Override
	public void findView() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_password = (EditText) findViewById(R.id.ed_password);
		TextView tv_fPassword = (TextView) findViewById(R.id.tv_fPassword);
		LinearLayout ll_login = (LinearLayout) findViewById(R.id.ll_login);
		Button bn_zhuce = (Button) findViewById(R.id.bn_zhuce);
		LinearLayout ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		LinearLayout ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		LinearLayout ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);

		// The WeChat row is hidden when the weixian boolean resource is false, so that platform
		// cannot be chosen.
		if (!getResources().getBoolean(R.bool.weixian)) {
			ll_weixin.setVisibility(View.GONE);
		}

		iv_back.setOnClickListener(this);
		tv_fPassword.setOnClickListener(this);
		ll_login.setOnClickListener(this);
		bn_zhuce.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);

		// 失去焦点时去验证邮箱
		ed_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Mlog.d("check_email");
				// The check is sent only when focus is lost with a non-empty value; its answer
				// comes back through checkUserIF.
				if (!hasFocus) {
					String strEmail = ed_email.getText().toString();
					if (!strEmail.equals("")) {
						new CheckUserNameAPI(strEmail, checkUserIF).request();
					}
				}
			}
		});
	}

	@Override
	public void init() {
		context = this;
		// Uses the same "user" cache name as the profile screens, so the UserInfo stored here is
		// what they load.
		aCache = ACache.get(context, "user");
		// The dialog is created once here and reused for every login attempt.
		setLpd();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int mid = v.getId();
		if (mid == R.id.iv_back) {
			finish();
		} else if (mid == R.id.tv_fPassword) {// 忘记密码
			intent = new Intent(context, FindPasswordActivity.class);
			// Forgot-password and registration both use request code 1, so onActivityResult
			// handles the email they return in the same way.
			startActivityForResult(intent, 1);
		} else if (mid == R.id.ll_login) {// 登录
			checkInfo();
		} else if (mid == R.id.bn_zhuce) {// 注册
			intent = new Intent(context, ZhuCeActivity.class);
			startActivityForResult(intent, 1);
		} else if (mid == R.id.ll_weixin) {
			// The number is the type sent to UserSnsLoginAPI, and it also chooses which fields
			// onComplete reads.
			login(SHARE_MEDIA.WEIXIN, 20001);
		} else if (mid == R.id.ll_qq) {
			login(SHARE_MEDIA.QQ, 20003);
		} else if (mid == R.id.ll_weibo) {
			login(SHARE_MEDIA.SINA, 20002);
		}
	}

	/*
	 * 验证输入信息是不正确
	 * */
	private void checkInfo() {
		// The checks run in order: email non-empty, password non-empty, email format, emailTag,
		// then password length. Only the first failure is shown.
		String email = ed_email.getText().toString();// 我的邮箱

		if (!Utils.isEmpty(email)) {// 判断是不是空
			String password = ed_password.getText().toString();// 我的独立密码
			if (!Utils.isEmpty(password)) {
				if (Utils.isEmail(email)) {// 判断是不合邮箱地址

					// emailTag must be exactly 1. The default 0, or any other check code, is
					// reported as a nonexistent email.
					if (emailTag == 1) {
						// Length is counted in chars, 5 to 12 inclusive: "abcd" is rejected, while
						// "abcde" or any 12-char password passes.
						if (password.length() >= 5 && password.length() <= 12) {
							lpd.show();
							new UserLoginAPI(email, password, loginIF).request();
						} else {
							Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
						}
					} else {
						Utils.showToast(context, "此邮箱不存在");
					}
				} else {
					// 提示 邮箱格式不正确
					Utils.showToast(this, "邮箱格式有误");
				}
			} else {
				// 提示 密码不能为空
				Utils.showToast(this, "密码不能为空");
			}

		} else {
			// 提示 邮箱不能未空
			Utils.showToast(this, "邮箱不能为空");
		}
	}

	private MyInterface.LoginIF loginIF = new MyInterface.LoginIF() {

		@Override
		public void isDone(int code, UserInfo userInfo) {
			// Code 0 keeps the dialog open and passes this same listener to TokenAPI, so
			// TokenAPI's answer re-enters isDone.
			if (code == 0) {
				Mlog.d("code = 0");
				new TokenAPI(userInfo, this).request();
			} else if (code == 11) {
				lpd.cancel();
				Utils.showToast(context, "登录成功");
				// The cache is written before the broadcast so that receivers reloading UserInfo
				// see the new login.
				aCache.put("userInfo", userInfo);
				Intent sucIntent = new Intent(
						"com.dralaro.success."
								+ ConfigFiles.getConfigFiles().getAPPKEY());
				sendBroadcast(sucIntent);
				finish();
			} else {
				// Any other code clears only the password, keeping the email and its emailTag.
				lpd.cancel();
				Utils.showToast(context, "登录失败,请重新登录");
				ed_password.setText("");
			}
		}
	};

	// 验证用户名
	MyInterface.CheckUserIF checkUserIF = new MyInterface.CheckUserIF() {

		@Override
		public void isDone(int code) {
			emailTag = code;
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 1:
			// Result code 1 from either screen carries the email to prefill. It is checked at once
			// here, because the focus listener only checks when the field loses focus.
			if (resultCode == 1) {
				ed_email.setText(data.getStringExtra("email"));
				new CheckUserNameAPI(data.getStringExtra("email"), checkUserIF).request();
			}
			break;
		}

		// Forwarded for every request code so the social SDK receives its own authorization
		// results.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);// 友盟
	}

	/**
	 * 
	 * 方法: 三方登录 参数: type 类型 业务: 获取正确的信息，并请求接口，进行登录
	 */
	private void login(SHARE_MEDIA platform, final int type) {
		// Shown before authorization starts. onError and onCancel close it, while onComplete
		// leaves closing to loginIF.
		lpd.show();
		UMShareAPI.get(context).getPlatformInfo((Activity) context, platform,
				new UMAuthListener() {

					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						lpd.cancel();
						Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> info) {
						Toast.makeText(context, "成功了", Toast.LENGTH_LONG).show();
						Mlog.d("三方登录  info  ：" + info.keySet());

						// WeChat's gender value is passed unchanged. Weibo and QQ map theirs to
						// "1" for male and "2" for anything else; for example, Weibo "f" and QQ
						// "女" both give "2".
						String gender = "";
						switch (type) {
						case 20001:// 微信
							// WeChat sends unionid as the account id, while Weibo and QQ send uid.
							new UserSnsLoginAPI(info.get("unionid").toString(),
									info.get("access_token").toString(), info
											.get("profile_image_url")
											.toString(), type, info.get(
											"screen_name").toString(), info.get(
											"gender").toString(), loginIF)
									.request();

							break;
						case 20002:// 微博
							if (info.get("gender").equals("m")) {// 男
								gender = "1";
							} else {
								gender = "2";
							}
							new UserSnsLoginAPI(info.get("uid").toString(),
									info.get("access_token").toString(), info
											.get("profile_image_url")
											.toString(), type, info.get(
											"screen_name").toString(), gender,
									loginIF).request();
							break;
						case 20003:// QQ
							if (info.get("gender").equals("男")) {// 男
								gender = "1";
							} else {
								gender = "2";
							}
							new UserSnsLoginAPI(info.get("uid").toString(),
									info.get("access_token").toString(), info
											.get("profile_image_url")
											.toString(), type, info.get(
											"screen_name").toString(), gender,
									loginIF).request();
							break;
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						lpd.cancel();
						Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();

					}
				});

	}

	/*
	 * 设置 等待窗
	 * */
	private void setLpd() {
		lpd = new LoadingProgressDialog();
		lpd.setMessage("正在登录中，请稍等...");
		lpd.create(context, 0);
	}

}
