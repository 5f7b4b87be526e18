/*
 * Groups the callback interfaces that popups, receivers and screens use to hand results back. Each
 * interface has one to six methods, and none of them holds state. Several of them share the
 * isDone(int code) shape and differ only by type, so the interface a caller implements tells which
 * request has finished.
 */
package com.dralaro.interfaces;

import android.graphics.Bitmap;
import android.view.View;

import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.CommentBean;
import com.dralaro.values.UserInfo;
import com.dralaro.views.ObservableScrollView;

import java.util.List;

/**
 * Holder of the callback interfaces shared across the app.
 */
public class MyInterface {

	// 弹出列表: 关闭时 onListener, 选中某行时 item
	public interface PopupIF {
		void onListener();

		/**
		 * position is the index of the tapped row in the list handed to the popup. FilterPopup
		 * calls item before it dismisses, so item always comes before onListener.
		 */
		void item(int position);
	}

	// 图片列表下载
	public interface PicDownLoadIF {
		/**
		 * total is passed next to the list, so it can differ from result.size().
		 */
		void getInfo(int total, List<AssetsPicInfo> result);
	}

	// 图片上传完成 (PicUploadReceiver)
	public interface PicUploadIF {
		/**
		 * PicUploadReceiver passes -1 and false here when the broadcast lacks those extras.
		 */
		void onPicUploadSuccess(int type, boolean zujiFlag);
	}

	public interface RecycleItemClickListener {
		void onItemClick(View view, int position);
	}

	// 离线数据包下载结果
	public interface LiXianDataDownloadIF {
		void onDataDownloadSuccess(String appkey);

		void onDataDownloadFailed(String appkey);
	}

	// 评论列表
	public interface CommentListIF {
		void onPostExecute(List<CommentBean> result, int total);
	}

	// code 0 = 成功
	public interface CommentDeleteIF {
		void isDone(int code);
	}

	public interface CommentSaygoodIF {
		void isDone(int code);
	}

	public interface CommentDelSaygoodIF {
		void isDone(int code);
	}

	public interface CommentPostIF {
		void isDone(int code);
	}

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	// 地图标注详情的按钮
	public interface OnClickMarker {
		void ocPlayer(View v);

		void ocKuaiTui();

		void ocKuaiJing();

		void ocDetail(int index);

		void ocPic(int id);

		void ocQuanjing(String name);
	}

	public interface OnMoreClickInterface {
		void onMoreClick();
	}

	// 验证码: token 与图片
	public interface CaptchaIF {
		void toResult(String token, Bitmap bitmap);
	}

	// code 0 = 未注册, 1 = 已存在
	public interface CheckUserIF {
		void isDone(int code);
	}

	public interface RegistIF {
		void isDone(UserInfo result);
	}

	public interface LoginIF {
		void isDone(int code, UserInfo userInfo);
	}

	public interface ResetPasswordIF {
		void isDone(int code);
	}

	public interface UserTokenIF {
		void isDone(int code);
	}

	public interface UserResetIF {
		void isDone(int code);
	}
}
