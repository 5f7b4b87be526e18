/*
 * Drives password recovery by email in two steps: requesting a verification code, then submitting
 * the code with a new password. Both steps first ask CheckUserNameAPI about the email, where code
 * 0 means the email is not registered and stops the flow. Each later request starts only inside
 * the previous one's callback: the code request calls ResetPasswordAPI, and the reset calls
 * UserTokenAPI with email and code, then UserResetAPI. A successful reset returns result 1 with
 * the email to the caller and closes the screen.
 */
package com.dralaro.smart_neimenggu.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.ResetPasswordAPI;
import com.dralaro.apis.UserResetAPI;
import com.dralaro.apis.UserTokenAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.Utils;

public class FindPasswordActivity extends StyleSlidingBackAnimActivity {

	private ImageView iv_back;
	private Button bn_yanzhengma;
	private EditText ed_email, ed_yanzhengma, ed_newPassword, ed_aginPassword;
	private LinearLayout ll_wancheng;
	private Context context;

	@Override
	public int layoutResID() {
		return R.layout.activity_find_password;
	}

	@Override
	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bn_yanzhengma = (Button) findViewById(R.id.bn_yanzhengma);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_yanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
		ed_newPassword = (EditText) findViewById(R.id.ed_password);
		ed_aginPassword = (EditText) findViewById(R.id.ed_password_again);
		ll_wancheng = (LinearLayout) findViewById(R.id.ll_wancheng);

		iv_back.setOnClickListener(this);
		bn_yanzhengma.setOnClickListener(this);
		ll_wancheng.setOnClickListener(this);
	}

	@Override
	public void init() {

		context = this;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bn_yanzhengma:
			yanZhengMa();
			break;
		case R.id.ll_wancheng:
			checkInfo();
			break;
		}
	}

	// 获取验证码
	private void yanZhengMa() {

		// The email is not trimmed, so surrounding spaces reach the empty and format checks
		// unchanged.
		final String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
			return;
		}
		// A badly formed email only shows a toast; no request is sent.
		if (!Utils.isEmail(email)) {
			Utils.showToast(this, "邮箱格式有误");
		} else {
			new CheckUserNameAPI(email, new MyInterface.CheckUserIF() {

				@Override
				public void isDone(int code) {
					if (code == 0) {// 成功则说明邮箱未被注册
						Toast.makeText(context, "此邮箱并未被注册", Toast.LENGTH_LONG)
								.show();
					} else {// 失败则说明用户名已存在，ok

						new ResetPasswordAPI(email, new MyInterface.ResetPasswordIF() {

							@Override
							public void isDone(int code) {
								if (code == 0) {
									Toast.makeText(context, "验证码发送成功",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "密码重置失败",
											Toast.LENGTH_LONG).show();
								}
							}
						}).request();
					}
				}
			}).request();
		}
	}

	// 检查信息是否填写完善
	private void checkInfo() {
		// Every field is checked for emptiness first, in order, so only the first empty field is
		// reported before any format check runs.
		final String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
			return;
		}
		final String yanzhengma = ed_yanzhengma.getText().toString();
		if (Utils.isEmpty(yanzhengma)) {
			Utils.showToast(this, "验证码不能为空");
			return;
		}

		final String password = ed_newPassword.getText().toString();
		if (Utils.isEmpty(password)) {
			Utils.showToast(this, "密码不能为空");
			return;
		}
		String agin_pw = ed_aginPassword.getText().toString();
		if (Utils.isEmpty(agin_pw)) {
			Utils.showToast(this, "二次密码不能为空");
			return;
		}
		if (!Utils.isEmail(email)) {
			Utils.showToast(this, "邮箱格式有误");
		} else if (password.length() < 5 || password.length() > 12) {
			Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
		} else if (!agin_pw.equals(password)) {
			Utils.showToast(this, "二次密码输入不正确");
		} else {
			new CheckUserNameAPI(email, new MyInterface.CheckUserIF() {

				@Override
				public void isDone(int code) {
					if (code == 0) {// 成功则说明邮箱未被注册
						Toast.makeText(context, "此邮箱并未被注册", Toast.LENGTH_LONG)
								.show();
					} else {// 失败则说明用户名已存在，ok
						new UserTokenAPI(email, yanzhengma, new MyInterface.UserTokenIF() {

							@Override
							public void isDone(int code) {
								// The new password is sent only if the email and code first pass
								// UserTokenAPI; a failure there shows the same message as a failed
								// reset.
								if (code == 0) {// 获取token成功
									new UserResetAPI(email, yanzhengma,
											password, new MyInterface.UserResetIF() {

												@Override
												public void isDone(int resetCode) {
													if (resetCode == 0) {
														Intent data = new Intent();
														data.putExtra("email",email);
														// Result code 1 with the email extra lets the
														// calling screen take the email back after this
														// screen closes.
														setResult(1, data);
														finish();
														Toast.makeText(context, "密码重置成功", Toast.LENGTH_LONG).show();
													} else {
														Toast.makeText(context,"密码重置失败，请检查验证码是否正确",Toast.LENGTH_LONG).show();
													}
												}
											}).request();

								} else {// 获取token失败
									Toast.makeText(context, "密码重置失败，请检查验证码是否正确", Toast.LENGTH_LONG).show();
								}
							}
						}).request();
					}
				}
			}).request();
		}
	}

}
