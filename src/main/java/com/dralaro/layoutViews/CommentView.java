/*
 * Builds a comment section for one record, identified by type and rid, as a plain view that a
 * screen embeds through getView. The constructor inflates an empty container and shows a
 * no-comment placeholder, then onRestart fetches comments with the current token and replaces the
 * container's children with one row per comment. Each row handles its own avatar zoom, like
 * toggling, deletion and thread opening. A successful delete, or any outside call to onRestart,
 * rebuilds the whole list. The stored userInfo, replaced on each onRestart, supplies the token for
 * every later tap.
 */
package com.dralaro.layoutViews;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.CommentDelSaygoodAPI;
import com.dralaro.apis.CommentDeleteAPI;
import com.dralaro.apis.CommentListAPI;
import com.dralaro.apis.CommentSaygoodAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.BigPicActivity;
import com.dralaro.smart_neimenggu.CommentMoreActivity;
import com.dralaro.smart_neimenggu.CommentOtherActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Utils;
import com.dralaro.values.CommentBean;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.glide.GrildeCircleTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentView {

	private Context mContext;
	private View view;
	private LinearLayout ll_comment;
	private UserInfo userInfo;
	private String type;
	private int rid;
	/**
	 * When true, a loaded list ends without the "more" row and commentIF.hasData(true) is called
	 * instead; the four-argument constructor leaves it false.
	 */
	private boolean isNew;

	public CommentView(Context context, String type, int rid, UserInfo userInfo, boolean isNew, CommentIF commentIF) {
		this.mContext = context;
		this.userInfo = userInfo;
		this.type = type;
		this.rid = rid;
		this.isNew = isNew;
		this.commentIF = commentIF;

		view = LayoutInflater.from(context).inflate(R.layout.view_comment_linearlayout, null);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		// The placeholder is shown first, so the container is never empty before the list callback
		// replaces its children.
		ll_comment.addView(noComment());

		onRestart(userInfo);
	}

	/**
	 * Stays null with the four-argument constructor; it is only used when isNew is true, which
	 * that constructor never sets.
	 */
	private CommentIF commentIF;

	public interface CommentIF {
		void hasData(boolean have);
	}

	public CommentView(Context context, String type, int rid, UserInfo userInfo) {
		this.mContext = context;
		this.userInfo = userInfo;
		this.type = type;
		this.rid = rid;

		view = LayoutInflater.from(context).inflate(R.layout.view_comment_linearlayout, null);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		ll_comment.addView(noComment());

		onRestart(userInfo);
	}

	public View getView() {
		return view;
	}

	private View noComment() {
		return LayoutInflater.from(mContext).inflate(R.layout.view_comment_nodata, null);
	}

	/**
	 * Inflates one comment row and binds its fields; the listeners close over the bean c and
	 * mutate it, so a row's later taps see its updated like state.
	 */
	private View commentItem(final CommentBean c) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_comment_data, null);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
		final ImageView iv_saygood = (ImageView) view.findViewById(R.id.iv_saygood);
		final TextView tv_saygood = (TextView) view.findViewById(R.id.tv_saygood);

		LinearLayout ll_allComment = (LinearLayout) view.findViewById(R.id.ll_allComment);
		TextView tv_commentNum = (TextView) view.findViewById(R.id.tv_commentNum);
		TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);

		// With an avatar, the icon loads it as a circle and is tappable; without one, a default
		// image is set and taps are disabled.
		if (c.getAuthorAvatar() != null) {
			Glide.with(mContext).load(c.getAuthorAvatar()).transform(new GrildeCircleTransform(mContext))
					.placeholder(R.mipmap.morentu_pic_touxiang).error(R.mipmap.morentu_pic_touxiang).into(iv_icon);

			iv_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// BigPicActivity receives a single-image list, so index 0 is the only valid
					// position.
					List<ImageInfo> imageInfos = new ArrayList<>();
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setThumb_url(c.getAuthorAvatar());
					imageInfo.setFile_name(c.getAuthor());
					imageInfos.add(imageInfo);

					Intent intent = new Intent(mContext, BigPicActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("isLoction", false);
					intent.putExtra("infos", (Serializable) imageInfos);
					intent.putExtra("animType", 4);
					mContext.startActivity(intent);
				}
			});
			iv_icon.setEnabled(true);
		} else {
			iv_icon.setImageResource(R.mipmap.morentu_touxiang2);
			iv_icon.setEnabled(false);
		}

		// Only the liked icon is set here; an unliked row keeps the layout's default icon.
		if (c.getMyfavor() == 1) {
			iv_saygood.setImageResource(R.mipmap.comment_icon9);
		}
		tv_name.setText(Cai_Null.setText(c.getAuthor()));
		tv_time.setText(Cai_Null.setText(c.getCreatedAt()));
		tv_saygood.setText(Cai_Null.setText(c.getSaygood() + ""));
		tv_commentNum.setText(Cai_Null.setText(c.getCommentNum() + ""));
		tv_comment.setText(Cai_Null.setText(c.getContent()));

		// The delete button is made visible only for the viewer's own comments.
		if (c.getMine() == 1) {
			tv_del.setVisibility(View.VISIBLE);
			tv_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int commentId = c.getId();
					new CommentDeleteAPI(userInfo.getToken(), commentId, new MyInterface.CommentDeleteIF() {

						@Override
						public void isDone(int code) {
							// A result code of 0 counts as success, and the list is reloaded
							// rather than this single row being removed.
							if (code == 0)
								onRestart(userInfo);

						}
					}).request();

				}
			});
		}

		iv_saygood.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while logged out opens the login screen and sends no request.
				if (userInfo == null) {
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				} else {
					int commentId = c.getId();
					// Toggles based on the bean's current state: a count of 5 becomes 6 with
					// myfavor 1 after a like, then returns to 5 with myfavor 0 after an unlike;
					// the count and icon change only when the call returns code 0.
					if (c.getMyfavor() != 1) {
						new CommentSaygoodAPI(userInfo.getToken(), commentId, new MyInterface.CommentSaygoodIF() {

							@Override
							public void isDone(int code) {
								if (code == 0) {
									Utils.showToast(mContext, " 点赞成功");
									c.setSaygood(c.getSaygood() + 1);
									c.setMyfavor(1);
									tv_saygood.setText(c.getSaygood() + "");
									iv_saygood.setImageResource(R.mipmap.comment_icon9);
								}
							}
						}).request();
					} else {
						new CommentDelSaygoodAPI(userInfo.getToken(), commentId, new MyInterface.CommentDelSaygoodIF() {

							@Override
							public void isDone(int code) {
								if (code == 0) {
									c.setSaygood(c.getSaygood() - 1);
									c.setMyfavor(0);
									tv_saygood.setText(c.getSaygood() + "");
									iv_saygood.setImageResource(R.mipmap.comment_icon8);
								}
							}
						}).request();
					}
				}
			}
		});

		ll_allComment.setTag(c);
		ll_allComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole bean is passed as an extra, so the thread screen opens without
				// refetching this comment.
				Intent intent = new Intent(mContext, CommentOtherActivity.class);
				intent.putExtra("commentBean", c);
				mContext.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Builds the trailing row that opens the full comment list for the same type and rid.
	 */
	private View commentMore() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_comment_more, null);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentMoreActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("rid", rid);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Stores the given user so later taps use its token, then requests comments; a null user sends
	 * a null token.
	 */
	public void onRestart(UserInfo userInfo) {
		this.userInfo = userInfo;
		String token = null;
		if (userInfo != null) {
			token = userInfo.getToken();
		}
		new CommentListAPI(token, type, rid, 1, 3, new MyInterface.CommentListIF() {

			@Override
			public void onPostExecute(List<CommentBean> result, int total) {
				// A nonzero total clears the container and adds one row per returned comment; a
				// total of 0 restores the no-comment placeholder.
				if (total != 0) {
					ll_comment.removeAllViews();
					for (CommentBean c : result) {
						ll_comment.addView(commentItem(c));
					}
					if (!isNew) {
						ll_comment.addView(commentMore());
					} else {
						commentIF.hasData(true);

					}

				} else {
					ll_comment.removeAllViews();
					ll_comment.addView(noComment());
				}
			}
		}).request();
	}

}
