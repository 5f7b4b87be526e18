/*
 * Posts a comment typed into an EditText through CommentPostAPI, with a loading dialog shown while
 * the request runs, and calls back CommentToolIF.isOK when the server answers with code 0. The
 * keyboard is hidden right after the request is started, without waiting for the answer.
 */
package com.dralaro.smart_neimenggu.shared;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.dialog.LoadingProgressDialog;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.utils.Utils;
import com.dralaro.values.UserInfo;

public class CommentTool {
	
	private CommentToolIF callback;
	private Context mContext;
	LoadingProgressDialog lpd;
	
	public CommentTool(Context mContext,CommentToolIF callback){
		this.mContext = mContext;
		this.callback = callback;
	}
	
	public void faSong(final EditText ed_comment,UserInfo userInfo,String type,int id){
		String str_comment = ed_comment.getText().toString().trim();
		if (Utils.isEmpty(str_comment)) {
			Utils.showToast(mContext, "评论内容不能为空");
			return;
		}

		// The dialog is built on first use and reused by later posts from the same instance.
		if(lpd == null){
			lpd = new LoadingProgressDialog();
			lpd.setMessage("正在发表评论,请稍等...");
			lpd.create(mContext, 0);
		}
		lpd.show();

		new CommentPostAPI(userInfo.getToken(),type, id,
				str_comment, new MyInterface.CommentPostIF() {
					@Override
					public void isDone(int code) {
						lpd.cancel();
						if (code == 0) {
							Utils.showToast(mContext, "评论发表成功");
							// On success the input is cleared before the caller's callback runs;
							// on failure the text stays for another try.
							ed_comment.setText("");
							callback.isOK();
						} else {
							Utils.showToast(mContext, "评论发表失败");
						}
					}
				}).request();

		// 隐藏掉输入法键盘挡
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_comment.getWindowToken(), 0);
	}
	
	public interface CommentToolIF{
		 void isOK();
	}
	
}
