/*
 * Shows the signed-in user's own comments as a paged list that grows as the user scrolls and
 * reloads on pull-to-refresh. Every page is requested with the token from the cached user info,
 * and all results arrive in commentListIF. That callback appends the rows to infos and, while more
 * pages may exist, adds one tagged placeholder row at the end. When that placeholder scrolls into
 * view, onScroll requests the next page. The adapter binds each row with avatar preview, reply
 * lines and delete actions, and startDetail opens a screen chosen by the comment's type string.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralaro.apis.CommentDeleteAPI;
import com.dralaro.apis.CommentMyListAPI;
import com.dralaro.apis.PostDetailAPI;
import com.dralaro.apis.UnitDetailAPI;
import com.dralaro.db.New_DataBaseOperate;
import com.dralaro.dialog.LoadingProgressDialog;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.Cai_Null;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.AppInfo;
import com.dralaro.values.CommentBean;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.views.glide.GrildeCircleTransform;
import com.dralaro.views.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的评论
 */
public class CommentMyActivity extends StyleSlidingBackAnimActivity {
	private View progress;
	private Context mContext;
	/**
	 * Read once in init from the cached user info, then sent with every list and delete request.
	 */
	private String token;

	/**
	 * Adapter rows; when more pages may remain, the last entry is a blank CommentBean with tag
	 * set, which renders as a loading row.
	 */
	private List<CommentBean> infos;
	private MyAdapter myAdapter;
	private XListView lv_commentmore;
	// 分页
	private int page = 1;
	/**
	 * Page size; a response with fewer rows than this ends paging.
	 */
	private int count = 10;
	/**
	 * Set by updateData and cleared by the next response, which empties the list before adding the
	 * new rows.
	 */
	private boolean isRefresh;
	/**
	 * True once a short page has arrived; no placeholder is added while it holds.
	 */
	private boolean isAll;
	/**
	 * True only while a placeholder sits at the end and no next-page request is pending; onScroll
	 * clears it before requesting, so each page is fetched once.
	 */
	private boolean fAdd;
	private TextView tv_tisi;
	private ProgressBar progressBar;

	@Override
	public int layoutResID() {
		return R.layout.activity_commentmy;

	}

	@Override
	public void findView() {
		lv_commentmore = (XListView) findViewById(R.id.lv_commentmore);
		// Paging uses the scroll listener and the placeholder row, not the list's own load-more
		// footer.
		lv_commentmore.setPullLoadEnable(false);
		progress = findViewById(R.id.progress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_tisi = (TextView) findViewById(R.id.tv_tisi);

		findViewById(R.id.ib_back).setOnClickListener(this);
		lv_commentmore.setXListViewListener(ixListViewListener);
		lv_commentmore.setOnScrollListener(pauseOnScrollListener);
		lv_commentmore.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void init() {
		mContext = this;

		infos = new ArrayList<>();
		myAdapter = new MyAdapter();
		lv_commentmore.setAdapter(myAdapter);

		// The cached "userInfo" object must exist before this screen opens, because its token is
		// read here.
		UserInfo userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
		token = userInfo.getToken2();
		new CommentMyListAPI(token, page, count, commentListIF).request();

		lv_commentmore.setXListViewListener(ixListViewListener);
		lv_commentmore.setOnScrollListener(pauseOnScrollListener);
		lv_commentmore.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}

	// xlistview下拉刷新的监听
	XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			updateData();
		}

		@Override
		public void onLoadMore() {
		}
	};

	AbsListView.OnScrollListener pauseOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last row is on screen; e.g. 11 rows with 5 visible fire once the first
			// visible index reaches 6. page was already advanced when the placeholder was added.
			if (fAdd && firstVisibleItem >= totalItemCount - visibleItemCount) {
				fAdd = false;
				new CommentMyListAPI(token, page, count, commentListIF).request();
			}
		}
	};

	private void onLoad() {
		// Runs after every response, full or empty, so the pull-to-refresh indicator always stops.
		lv_commentmore.stopRefresh();
		lv_commentmore.stopLoadMore();
		lv_commentmore.setRefreshTime(new CCM_DateTime().Datetime());
	}

	private void updateData() {
		// A refresh restarts paging. The list itself is cleared only when the response arrives,
		// so the old rows stay visible until then.
		page = 1;
		isRefresh = true;
		isAll = false;
		new CommentMyListAPI(token, page, count, commentListIF).request();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	/** 评论数据回调接口 */
	CommentMyListAPI.CommentMyListIF commentListIF = new CommentMyListAPI.CommentMyListIF() {
		@Override
		public void onPostExecute(List<CommentBean> result, int total) {
			if (result != null) {
				if (result.size() != 0) {
					progress.setVisibility(View.GONE);
					// 判断是否刷新 刷新清空列表
					if (isRefresh) {
						// Moves the list back to position 1 before its contents are replaced.
						lv_commentmore.setSelection(1);
						infos.clear();
						isRefresh = false;
					}
					// This last row is the placeholder from the previous full page; it is removed
					// so it ends up only after the new rows. After a refresh the list was just
					// cleared, so nothing is removed.
					if (infos.size() != 0) {
						infos.remove(infos.size() - 1);
					}
					// 添加数据集合
					infos.addAll(result);
					// With count 10, a 10-row page gives 11 rows (placeholder included) and page
					// 2. A following 4-row page drops the placeholder, leaving 14 rows and isAll
					// true.
					if (result.size() < count) {
						isAll = true;
					}
					if (!isAll) {
						fAdd = true;
						CommentBean info = new CommentBean();
						info.setTag(true);
						infos.add(info);
						page++;
					}
					myAdapter.notifyDataSetChanged();

				} else {
					// An empty page ends paging here: the spinner is hidden, the no-data text is
					// set and a toast is shown. The progress view is not hidden in this branch.
					noMore();
					progressBar.setVisibility(View.GONE);
					tv_tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
				}
			} else {
				noMore();
				progressBar.setVisibility(View.GONE);
				tv_tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			onLoad();
		}

		// An empty or null page: a refresh empties the list, a next page drops the placeholder.
		private void noMore() {
			if (isRefresh) {
				infos.clear();
				isRefresh = false;
			} else if (infos.size() != 0 && infos.get(infos.size() - 1).isTag()) {
				infos.remove(infos.size() - 1);
			}
			myAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 我说 适配器
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Built from mContext, so the adapter must be created after init has set it.
		 */
		private LayoutInflater layoutInflater = LayoutInflater.from(mContext);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// The count includes the placeholder row when one is present.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Placeholder rows are inflated fresh and carry no ViewHolder tag.
			if (infos.get(position).isTag()) {
				convertView = layoutInflater.inflate(R.layout.item_progress, null);
			} else {
				ViewHolder holder = null;
				// A recycled view may be a placeholder with no tag, so a missing tag forces a new
				// comment row instead of reuse.
				if (convertView == null || (holder = (ViewHolder) convertView.getTag()) == null) { // 缓存无实体,缓存无标记对象
					convertView = layoutInflater.inflate(R.layout.view_comment_data, null);
					holder = new ViewHolder();
					holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
					holder.iv_saygood = (ImageView) convertView.findViewById(R.id.iv_saygood);
					holder.tv_saygood = (TextView) convertView.findViewById(R.id.tv_saygood);
					holder.ll_allComment = (LinearLayout) convertView.findViewById(R.id.ll_allComment);
					holder.tv_commentNum = (TextView) convertView.findViewById(R.id.tv_commentNum);
					holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
					holder.ll_otherComment = (LinearLayout) convertView.findViewById(R.id.ll_otherComment);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final CommentBean c = infos.get(position);

				// 头像
				if (c.getAuthorAvatar() != null) {
					Glide.with(CommentMyActivity.this)
							.load(c.getAuthorAvatar())
							.transform(new GrildeCircleTransform(CommentMyActivity.this))
							.placeholder(R.mipmap.morentu_touxiang2)
							.error(R.mipmap.morentu_touxiang2)
							.crossFade()
							.into(holder.iv_icon);
					holder.iv_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 预览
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
					holder.iv_icon.setEnabled(true);
					
				} else {
					holder.iv_icon.setImageResource(R.mipmap.morentu_touxiang2);
					holder.iv_icon.setEnabled(false);
				}

				// A myfavor of 1 selects comment_icon9; any other value selects comment_icon8.
				if (c.getMyfavor() == 1) {
					holder.iv_saygood.setImageResource(R.mipmap.comment_icon9);
				} else {
					holder.iv_saygood.setImageResource(R.mipmap.comment_icon8);
				}
				holder.tv_name.setText(Cai_Null.setText(c.getAuthor()));
				holder.tv_time.setText(Cai_Null.setText(c.getCreatedAt()));
				holder.tv_saygood.setText(Cai_Null.setText("" + c.getSaygood()));
				holder.tv_commentNum.setText(Cai_Null.setText("" + c.getCommentNum()));
				holder.tv_comment.setText(Cai_Null.setText(c.getContent()));

				// Listeners are set again on every bind because recycled views still hold the ones
				// from their earlier rows.
				holder.ll_allComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CommentOtherActivity.class);
						intent.putExtra("commentBean", c);
						startActivity(intent);
					}
				});

				// Only rows with mine == 1 show delete. A result code of 0 reloads from page 1
				// through updateData, so the deleted row disappears.
				if (c.getMine() == 1) {
					holder.tv_del.setVisibility(View.VISIBLE);
					holder.tv_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int commentId = c.getId();
							new CommentDeleteAPI(token, commentId, new MyInterface.CommentDeleteIF() {
								@Override
								public void isDone(int code) {
									if (code == 0) {// 成功刷新当前评论
										updateData();
									}
								}
							}).request();
						}
					});

				} else {
					holder.tv_del.setVisibility(View.GONE);
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDetail(c);
					}
				});

				List<CommentBean> otherComments = c.getComments();
				// Old reply views are removed first because a recycled row may still hold the
				// previous comment's replies. Each reply reads "author 回复 replyAuthor： content".
				if (otherComments != null) {
					// 显示动态
					holder.ll_otherComment.setVisibility(View.VISIBLE);
					holder.ll_otherComment.removeAllViews();
					for (CommentBean commentBean : otherComments) {
						View view = layoutInflater.inflate(R.layout.view_comment_other, null);
						TextView tv_commentOther = (TextView) view.findViewById(R.id.tv_commentOther);
						String str = commentBean.getAuthor() + " 回复 " + commentBean.getReplyAuthor() + "： " + commentBean.getContent();
						tv_commentOther.setText(str);
						holder.ll_otherComment.addView(view);
					}
				} else {
					holder.ll_otherComment.setVisibility(View.GONE);
					holder.ll_otherComment.removeAllViews();
				}

			}
			return convertView;
		}

		// 点击跳转事件
		private void startDetail(CommentBean c) {
			// Shows a loading dialog, then branches on the comment type. "app" opens its screen at
			// once. "unit" and "post" first fetch details and close the dialog in OnNext or
			// onFailed. The other handled types close it right away.
			final LoadingProgressDialog lpd = new LoadingProgressDialog();
			lpd.create(mContext, 0);
			lpd.show();
			// 跳转到联述
			if (c.getType().equals("app")) {
				Intent intent = new Intent();
				intent.setClass(mContext, CityLianshuActivity.class);
				intent.putExtra("appKey", c.getAppKey());
				intent.putExtra("appId", c.getAppId() + "");
				startActivity(intent);
				lpd.cancel();
			}
			// 机构
			if (c.getType().equals("unit")) {
				// The fetched unit_type decides the screen: 1 opens UnitJqActivity, any other
				// value opens UnitDetailActivity.
				new UnitDetailAPI(1, c.getAppKey(), c.getRid(), new OnNetRequestListener() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void OnNext(int taskTag, Object data, int total) {
						UnitDetailInfo detailInfo = (UnitDetailInfo) data;

						if (detailInfo.getUnit_type() == 1) {
							Intent intent = new Intent(mContext, UnitJqActivity.class);
							intent.putExtra("unitId", detailInfo.getUnit_id());
							intent.putExtra("appkey", c.getAppKey());
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, UnitDetailActivity.class);
							intent.putExtra("unitId", detailInfo.getUnit_id());
							intent.putExtra("appkey", c.getAppKey());
							startActivity(intent);
						}
						lpd.cancel();
					}

					@Override
					public void onFailed(String msg) {
						lpd.cancel();
					}
				}).request();
			}
			// 服务
			if (c.getType().equals("post")) {
				// Opens the post detail screen with type 4 and the fetched post's id, url, title,
				// brief and title image URL.
				new PostDetailAPI(1, c.getAppKey(), c.getRid(), new OnNetRequestListener() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void OnNext(int taskTag, Object data, int total) {
						PostInfo postInfo = (PostInfo) data;

						Intent intent = new Intent(mContext, PostDetailActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("rid", postInfo.getId());
						intent.putExtra("url", postInfo.getUrl());
						intent.putExtra("titleStr", postInfo.getTitle());
						intent.putExtra("contentStr", postInfo.getBrief());
						intent.putExtra("appkey", c.getAppKey());
						intent.putExtra("picUrl", postInfo.getTitleImageInfo().getUrl());
						startActivity(intent);
						lpd.cancel();
					}

					@Override
					public void onFailed(String msg) {
						lpd.cancel();
					}
				}).request();
			}
			// 观点
			if (c.getType().equals("point")) {
				AppInfo appInfo = new AppInfo();
				appInfo.setAppKey(c.getAppKey());
				appInfo.setId(c.getAppId());
				appInfo.setTitle(c.getAppTitle());
				appInfo.setBrief(c.getAppBrief());
				lpd.cancel();
			}
			// 相册
			if (c.getType().equals("image")) {
				lpd.cancel();
			}
		}

		// 观点使用的主题index
		private int getIndex(String rid) {
			// Reads id and name from the "viewpoints" table for type 1 in data.db. Returns the
			// position of the row whose id equals rid, or 0 when none matches; rid must not be
			// null.
			SQLiteDatabase openOrCreateDatabase = mContext.openOrCreateDatabase("data.db", mContext.MODE_PRIVATE, null);
			String[] columns = new String[] { "id", "name" };
			List<HashMap<String, String>> SelectList_Viewpointrecommand = New_DataBaseOperate.SelectList(openOrCreateDatabase, "viewpoints", columns, "type=?", new String[] { 1 + "" }, null);
			for (int i = 0; i < SelectList_Viewpointrecommand.size(); i++) {
				if (rid.equals(SelectList_Viewpointrecommand.get(i).get("id"))) {
					return i;
				}
			}
			return 0;
		}

		/**
		 * Cached as the view tag on comment rows only, never on placeholder rows.
		 */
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

}
