/*
 * Sends the trimmed feedback text through FanKuiAPI, attaching the token of the cached signed-in
 * user when one is stored. Empty text stops with a hint. Code 0 from the server closes the screen,
 * and any other code turns the send button back on.
 */
package com.dralaro.smart_neimenggu;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralaro.apis.FanKuiAPI;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Utils;
import com.dralaro.values.UserInfo;

/**
 * 意见反馈: sends the typed text to the server (with the user's token when signed in).
 */
public class FanKuiActivity extends StyleSlidingBackAnimActivity {

	private EditText ed_fankui;
	private Button bn_send;

	@Override
	public int layoutResID() {
		return R.layout.activity_fankui;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		ed_fankui = (EditText) findViewById(R.id.ed_fankui);
		bn_send = (Button) findViewById(R.id.bn_send);
		bn_send.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_back) {
			finish();
		} else if (id == R.id.bn_send) {
			send();
		}
	}

	private void send() {
		String text = ed_fankui.getText().toString().trim();
		if (Utils.isEmpty(text)) {
			Utils.showToast(mContext, "请输入反馈内容");
			return;
		}
		String token = null;
		// The user comes from the "user" cache under the key "userInfo"; anything that is not a
		// UserInfo, including nothing, sends a null token.
		Object obj = ACache.get(this, "user").getAsObject("userInfo");
		if (obj instanceof UserInfo) {
			token = ((UserInfo) obj).getToken();
		}
		// One request at a time: the button comes back only if the send failed.
		bn_send.setEnabled(false);
		new FanKuiAPI(text, token, new FanKuiAPI.FanKuiIF() {
			@Override
			public void isDone(int code) {
				// Only 0 counts as accepted; every other code is treated as a failure.
				if (code == 0) {
					Utils.showToast(mContext, "感谢您的反馈");
					finish();
				} else {
					bn_send.setEnabled(true);
					Utils.showToast(mContext, "提交失败，请重试");
				}
			}
		}).request();
	}
}
