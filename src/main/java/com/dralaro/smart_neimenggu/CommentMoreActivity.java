/*
 * Shows a paged, pull-to-refresh list of comments for one target, given by the "type" and "rid"
 * Intent extras, and lets the user post, reply to, like, unlike and delete comments. Each
 * CommentListAPI response arrives in commentListIF, which appends the page to infos, swaps the
 * trailing loading row and advances page. Scrolling to the bottom requests the next page while
 * fAdd is set. updateData and userInfoChange reset page, isRefresh and isAll so that the next
 * response replaces the list. sendType and sendRid choose what the send button targets: the page's
 * own target by default, or a tapped comment for a reply.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralaro.apis.CommentDelSaygoodAPI;
import com.dralaro.apis.CommentDeleteAPI;
import com.dralaro.apis.CommentListAPI;
import com.dralaro.apis.CommentSaygoodAPI;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.Utils;
import com.dralaro.values.CommentBean;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.glide.GrildeCircleTransform;
import com.dralaro.views.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentMoreActivity extends StyleSlidingBackAnimActivity
		implements IRegistSuccess {
	private XListView lv_commentmore;
	private Context mContext;
	private RegistSuccessReceiver mReceiver;
	/**
	 * Loaded comments, plus one trailing placeholder bean whose tag flag is true while more pages
	 * remain; getView draws that placeholder as a progress row.
	 */
	private List<CommentBean> infos;
	private MyAdapter myAdapter;
	private EditText ed_comment;
	private Button bn_fasong;
	private String type;
	/**
	 * Defaults to -1 when the Intent has no "rid"; type and rid are passed unchanged to every list
	 * request, whatever the reply target is.
	 */
	private int rid;
	// 发送的目标：评论本身，或点过的那条评论（回复）
	private String sendType;
	private int sendRid;
	/**
	 * True only between a page arriving with more left and the scroll listener sending the next
	 * request; it is cleared first so repeated onScroll calls cannot send the same page twice.
	 */
	private boolean fAdd;
	/**
	 * page is the next 1-based page to request and count is the page size; with total 25, the
	 * first response leaves 10 comments plus the placeholder and sets page to 2.
	 */
	private int page = 1, count = 10;
	/**
	 * isAll is set once the loaded count equals the server total; isRefresh makes the next
	 * response replace the list instead of extending it.
	 */
	private boolean isAll, isRefresh;
	private UserInfo userInfo;
	private View progress;
	private ProgressBar progressBar;
	private TextView tv_tisi;
	private CommentTool commentTool;

	@Override
	public int layoutResID() {
		return R.layout.activity_commentmore;
	}

	@Override
	public void findView() {
		lv_commentmore = (XListView) findViewById(R.id.lv_commentmore);
		// Paging is driven by the scroll listener and the placeholder row rather than by
		// XListView's footer.
		lv_commentmore.setPullLoadEnable(false);// 关闭加载更多
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		progress = findViewById(R.id.progress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_tisi = (TextView) findViewById(R.id.tv_tisi);

		findViewById(R.id.ib_back).setOnClickListener(this);
		bn_fasong = (Button) findViewById(R.id.bn_faSong);
		bn_fasong.setOnClickListener(this);
		ed_comment.setOnClickListener(this);

		lv_commentmore.setXListViewListener(ixListViewListener);
		lv_commentmore.setOnScrollListener(pauseOnScrollListener);
		lv_commentmore.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void init() {
		mContext = this;
		register();
		// Called for its side effect of loading userInfo from the cache, so the first request
		// carries a token when the user is logged in.
		isLogin();
		type = getIntent().getStringExtra("type");
		rid = getIntent().getIntExtra("rid", -1);
		sendType = type;
		sendRid = rid;

		infos = new ArrayList<CommentBean>();
		myAdapter = new MyAdapter();
		lv_commentmore.setAdapter(myAdapter);
		String token = null;
		if (userInfo != null) {
			token = userInfo.getToken();
		}
		// First page request; a null token still lets a guest read the list.
		new CommentListAPI(token, type, rid, page, count, commentListIF)
				.request();

		commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {

			@Override
			public void isOK() {
				// After a successful send, the target goes back to the page's own target, so a
				// reply target is used for one send only.
				sendType = type;
				sendRid = rid;
				// Uses the same action that register() filters on, so this activity's own receiver
				// gets the broadcast as well as any other listeners.
				Intent sucIntent = new Intent(
						"com.dralaro.success."
								+ ConfigFiles.getConfigFiles().getAPPKEY());
				sendBroadcast(sucIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_back) {// 返回
			finish();
		} else if (id == R.id.ed_comment) { // 点击输入评论区域
			// A guest who taps the input is sent to login; the login-success broadcast later fills
			// userInfo.
			if (!isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (id == R.id.bn_faSong) {
			// The values of sendType and sendRid at the moment of the tap decide whether the text
			// is a comment on the page or a reply.
			commentTool.faSong(ed_comment, userInfo, sendType, sendRid);
		}
	}

	/**
	 * Binds rows straight from infos by position, which is why getItem and getItemId are never
	 * used for data.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MyAdapter() {
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The progress row is inflated fresh and has no tag, so the getTag() check below never
			// reuses a recycled placeholder view as a comment row.
			if (infos.get(position).isTag()) {// 正在加载
				convertView = layoutInflater.inflate(R.layout.item_progress,
						null);
				return convertView;
			} else {
				ViewHolder holder = null;
				if (convertView == null || convertView.getTag() == null) {
					convertView = layoutInflater.inflate(
							R.layout.view_comment_data, null);
					holder = new ViewHolder();
					holder.iv_icon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tv_del = (TextView) convertView
							.findViewById(R.id.tv_del);
					holder.iv_saygood = (ImageView) convertView
							.findViewById(R.id.iv_saygood);
					holder.tv_saygood = (TextView) convertView
							.findViewById(R.id.tv_saygood);
					holder.ll_allComment = (LinearLayout) convertView
							.findViewById(R.id.ll_allComment);
					holder.tv_commentNum = (TextView) convertView
							.findViewById(R.id.tv_commentNum);
					holder.tv_comment = (TextView) convertView
							.findViewById(R.id.tv_comment);
					holder.ll_otherComment = (LinearLayout) convertView
							.findViewById(R.id.ll_otherComment);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Every listener below captures this row's bean and is set again on each bind, so
				// a recycled view never acts on the comment it showed before.
				final CommentBean c = infos.get(position);
				// Without an avatar, the default image is shown and clicks are disabled so the
				// viewer is never opened with no image.
				if (c.getAuthorAvatar() != null) {
					Glide.with(CommentMoreActivity.this)
							.load(c.getAuthorAvatar())
							.transform(new GrildeCircleTransform(
									CommentMoreActivity.this))
							.placeholder(R.mipmap.morentu_touxiang2)
							.error(R.mipmap.morentu_touxiang2)
							.into(holder.iv_icon);
					holder.iv_icon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The viewer receives a one-item list opened at index 0.
							List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.setThumb_url(c.getAuthorAvatar());
							imageInfo.setFile_name(c.getAuthor());
							imageInfos.add(imageInfo);
							Intent intent = new Intent(mContext,
									BigPicActivity.class);
							intent.putExtra("index", 0);
							intent.putExtra("isLoction", false);
							intent.putExtra("infos", (Serializable) imageInfos);
							intent.putExtra("animType", 4);
							mContext.startActivity(intent);
						}
					});
					holder.iv_icon.setEnabled(true);
				} else {
					holder.iv_icon.setImageResource(R.mipmap.morentu_touxiang2);
					holder.iv_icon.setEnabled(false);
				}
				// A myfavor of 1 means the current user has liked this comment; the same flag
				// later decides between the like and unlike calls.
				if (c.getMyfavor() == 1) {
					holder.iv_saygood
							.setImageResource(R.mipmap.comment_icon9);
				} else {
					holder.iv_saygood
							.setImageResource(R.mipmap.comment_icon8);
				}
				holder.tv_name.setText(Cai_Null.setText(c.getAuthor()));
				holder.tv_time.setText(Cai_Null.setText(c.getCreatedAt()));
				holder.tv_saygood.setText(Cai_Null.setText(c.getSaygood() + ""));
				holder.tv_commentNum.setText(Cai_Null.setText(c
						.getCommentNum() + ""));
				holder.tv_comment.setText(Cai_Null.setText(c.getContent()));

				// 是否显示删除
				if (c.getMine() == 1) {// 是自己的
					holder.tv_del.setVisibility(View.VISIBLE);
					holder.tv_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// userInfo may still be null here, so login is checked again before
							// its token is used.
							if (!isLogin()) {
								startActivity(new Intent(mContext,
										LoginActivity.class));
							} else {
								int commentId = c.getId();
								new CommentDeleteAPI(userInfo.getToken(),
										commentId, new MyInterface.CommentDeleteIF() {

											@Override
											public void isDone(int code) {
												// A code of 0 means success; the list reloads from
												// page 1, and the commentUpdata broadcast lets other
												// screens refresh.
												if (code == 0) {
													updateData();
													Intent sucIntent = new Intent(
															"com.dralaro.commentUpdata.");
													sendBroadcast(sucIntent);
												}
											}
										}).request();
							}
						}
					});
				} else {
					holder.tv_del.setVisibility(View.GONE);
				}
				holder.iv_saygood.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isLogin()) {
							startActivity(new Intent(mContext,
									LoginActivity.class));
						} else {
							int commentId = c.getId();
							if (c.getMyfavor() != 1) {// 点赞
								new CommentSaygoodAPI(userInfo.getToken(),
										commentId, new MyInterface.CommentSaygoodIF() {

											@Override
											public void isDone(int code) {
												if (code == 0) {
													Utils.showToast(mContext,
															" 点赞成功");
													// The count and icon change locally only after the
													// server returns code 0, on whichever row shows this
													// comment; the list is not reloaded.
													c.setSaygood(c.getSaygood() + 1);
													c.setMyfavor(1);
													myAdapter.notifyDataSetChanged();
													Intent sucIntent = new Intent(
															"com.dralaro.commentUpdata.");
													sendBroadcast(sucIntent);
												}

											}
										}).request();
							} else {
								new CommentDelSaygoodAPI(userInfo.getToken(),
										commentId, new MyInterface.CommentDelSaygoodIF() {

											@Override
											public void isDone(int code) {
												if (code == 0) {
													// Mirrors the like path: the count and icon are
													// reverted only after the server returns 0.
													c.setSaygood(c.getSaygood() - 1);
													c.setMyfavor(0);
													myAdapter.notifyDataSetChanged();
													Intent sucIntent = new Intent(
															"com.dralaro.commentUpdata.");
													sendBroadcast(sucIntent);
												}

											}
										}).request();
							}
						}
					}
				});
				holder.ll_allComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								CommentOtherActivity.class);
						// putExtra only accepts this bean because CommentBean is Serializable or
						// Parcelable; the full reply thread opens in CommentOtherActivity.
						intent.putExtra("commentBean", c);
						startActivity(intent);
					}
				});

				holder.tv_comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// EditText 获取焦点
						ed_comment.requestFocus();
						// 调用系统输入法，弹出输入法界面
						InputMethodManager imm = (InputMethodManager) ed_comment
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Focuses the input and opens the keyboard so the user can type the reply
						// at once.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// The next send is a reply to this comment; the list keeps showing type and
						// rid.
						sendType = "comment";
						sendRid = c.getId();

					}
				});

				// Each nested reply is inflated as "author 回复 replyAuthor： content". The container
				// is cleared first because a recycled holder still holds the previous row's
				// replies.
				List<CommentBean> comments = c.getComments();
				if (comments != null) {
					holder.ll_otherComment.setVisibility(View.VISIBLE);
					holder.ll_otherComment.removeAllViews();
					for (CommentBean commentBean : comments) {
						View otherView = layoutInflater.inflate(
								R.layout.view_comment_other, null);
						TextView tv_commentOther = (TextView) otherView
								.findViewById(R.id.tv_commentOther);
						String text = commentBean.getAuthor() + " 回复 "
								+ commentBean.getReplyAuthor() + "： "
								+ commentBean.getContent();
						tv_commentOther.setText(text);
						holder.ll_otherComment.addView(otherView);
					}
				} else {
					// The container is also emptied when hidden, so stale replies cannot return
					// when the view is reused.
					holder.ll_otherComment.setVisibility(View.GONE);
					holder.ll_otherComment.removeAllViews();
				}
				return convertView;
			}
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_time;
			TextView tv_del;
			ImageView iv_saygood;
			TextView tv_saygood;
			LinearLayout ll_allComment;
			TextView tv_commentNum;
			TextView tv_comment;
			LinearLayout ll_otherComment;
		}
	}

	// ===================自定义拉动区域被监听===================
	XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Pull-down refresh reloads from page 1 and replaces the whole list.
			updateData();
		}

		@Override
		public void onLoadMore() {
		}
	};
	// ==================上拉到底部事件=======================
	AbsListView.OnScrollListener pauseOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The condition holds when the last row is visible. For example, with 11 rows (10 plus
			// the placeholder) and 6 visible, the next page is requested once firstVisibleItem
			// reaches 5.
			if (fAdd && firstVisibleItem >= totalItemCount - visibleItemCount) {
				fAdd = false;
				String token = null;
				if (userInfo != null) {
					token = userInfo.getToken();
				}
				// page was already advanced when the previous response was handled, so this
				// fetches the following page.
				new CommentListAPI(token, type, rid, page, count,
						commentListIF).request();
			}
		}
	};
	// ================点击每项事件================
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	// ===================评论列表数据接口监听=========================
	MyInterface.CommentListIF commentListIF = new MyInterface.CommentListIF() {
		@Override
		public void onPostExecute(List<CommentBean> result, int total) {
			if (result != null) {
				if (result.size() != 0) {
					progress.setVisibility(View.GONE);// 关闭圈圈
					// A refresh clears the old rows before the new page is added, so it replaces
					// the list rather than extending it.
					if (isRefresh) {
						lv_commentmore.setSelection(1);
						infos.clear();
						isRefresh = false;
					}
					// Drops the placeholder added after the previous page; when the list was just
					// cleared or is empty, nothing is removed.
					if (infos.size() != 0) {
						infos.remove(infos.size() - 1);// 移除最后一个
					}
					infos.addAll(result);

					// This is checked before a new placeholder is added, so only real comments are
					// counted. With total 25, the third page brings infos to 25 and stops paging.
					if (total == infos.size()) {// 是否加载全部完成
						isAll = true;
					}

					if (!isAll) {// 未加载全部项
						fAdd = true;
						CommentBean info = new CommentBean();// 正在加载更多
						info.setTag(true);
						infos.add(info);
						page++;
					}

					myAdapter.notifyDataSetChanged();
				} else {
					// An empty page hides the spinner and shows the no-data text, but keeps the
					// rows already loaded.
					progressBar.setVisibility(View.GONE);
					tv_tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// A null result with total 0 means there are no comments, so any old rows are
				// cleared.
				if (total == 0) {// 没有数据
					infos.clear();
					myAdapter.notifyDataSetChanged();
				}
				progressBar.setVisibility(View.GONE);
				tv_tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}
			// This runs for every response, so the pull-refresh header never keeps spinning.
			onLoad();
		}
	};

	private void onLoad() {
		lv_commentmore.stopRefresh();
		lv_commentmore.stopLoadMore();
		lv_commentmore.setRefreshTime(new CCM_DateTime().Datetime());
	}

	// ----------------判断是否已经登陆----------------------
	private boolean isLogin() {
		// The result is cached in the field: once userInfo is set this returns true without
		// reading the cache again, until userInfoChange reloads it.
		if (userInfo == null) {
			Object obj = ACache.get(this, "user").getAsObject("userInfo");
			if (obj != null) {
				userInfo = (UserInfo) obj;
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	// ==============监听登陆广播=====================
	/**
	 * 用于注册登陆成功的广播
	 */
	private void register() {
		// 实例化广播监听器
		mReceiver = new RegistSuccessReceiver(this);
		// 实例化意图过滤器并设置要过滤的广播
		IntentFilter fliter = new IntentFilter("com.dralaro.success."
				+ ConfigFiles.getConfigFiles().getAPPKEY());
		// 注册广播
		registerReceiver(mReceiver, fliter);
	}

	/**
	 * 取消注册的广播
	 */
	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	// -----------------实现接口-------------------
	@Override
	public void userInfoChange() {
		// Reloads the user from the cache, which may now be null, and fetches page 1 again with
		// the new token to replace the list.
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
		page = 1;
		isRefresh = true;
		isAll = false;
		String token = null;
		if (userInfo != null) {
			token = userInfo.getToken();
		}
		new CommentListAPI(token, type, rid, page, count, commentListIF)
				.request();
	}
	
	/**
	 * Like userInfoChange but keeps the current userInfo; it is used after pull-to-refresh and
	 * after a successful delete.
	 */
	private void updateData(){
		page = 1;
		isRefresh = true;
		isAll = false;
		String token = null;
		if (userInfo != null) {
			token = userInfo.getToken();
		}
		new CommentListAPI(token, type, rid, page, count, commentListIF)
				.request();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in init is removed here, before the activity is torn down.
		unRegister();
		super.onDestroy();
	}
}
