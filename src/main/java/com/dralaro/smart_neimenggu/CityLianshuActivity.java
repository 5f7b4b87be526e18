/*
 * Shows a city detail page in a list with a zooming header, loaded by a FaceInfoAPI request
 * started in init. Its callback stores the returned CityFaceInfo, sets the share content and calls
 * initView, which fills the header image and like count and sets a one-row adapter showing the
 * intro view with the comment view inside it. The userInfo field is loaded lazily from the "user"
 * ACache by isLogin. Two broadcast receivers reload it and restart the comment view. They are
 * registered in init and unregistered in onDestroy.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.FaceInfoAPI;
import com.dralaro.layoutViews.CommentView;
import com.dralaro.layoutViews.LianShuJianJieCityView;
import com.dralaro.services.DataUpdataReceiver;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_neimenggu.shared.CommentTool;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.UMengShareUtil;
import com.dralaro.utils.Utils;
import com.dralaro.values.CityFaceInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.dralaro.views.PullZoomListView;

public class CityLianshuActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess {

	private ImageView ib_back, ib_fenxiang;// 分享，返回按钮
	private PullZoomListView lv_liangshu;// 下拉缩放列表
	private EditText ed_comment;// 评论输入
	private UserInfo userInfo;

	/**
	 * True while the title bar has its opaque style, so onScroll recolours the bar only when the
	 * first visible item crosses between 0 and 1, not on every scroll event.
	 */
	private boolean bgTag = false;

	private ImageView iv_bg;// 顶部头图

	private LianShuJianJieCityView jianJieView;
	private View progress;// 界面等待条
	private CommentTool commentTool;
	private CommentView commentView;

	private DataUpdataReceiver cReceiver;
	private RegistSuccessReceiver mReceiver;
	private Context mContext;

	private ProgressBar progressBar;
	private TextView tisi;

	/**
	 * Null until the FaceInfoAPI callback delivers data; the send button checks this before
	 * reading the app id.
	 */
	private CityFaceInfo cityFaceInfo;

	/**
	 * Taken from the intent extras, or from ConfigFiles when no "appKey" extra was passed.
	 */
	private String appkey;
	private String appId;

	private TextView tv_title;
	private RelativeLayout rl_title;

	private TextView tv_dianzan;// 点赞数量
	private LinearLayout ll_dianzan;// 点赞布局

	private UMengShareUtil uMengShareUtil;// 分享

	// 初始化布局
	@Override
	public int layoutResID() {

		return R.layout.activity_city_lianshu;
	}

	// 组件初始化
	@Override
	public void findView() {
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		ib_fenxiang = (ImageView) findViewById(R.id.ib_fenxiang);
		ib_fenxiang.setOnClickListener(this);

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title = (TextView) findViewById(R.id.tv_title);

		lv_liangshu = (PullZoomListView) findViewById(R.id.lv_liangshu);
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);

		ed_comment.setOnEditorActionListener(editorActionListener);

		progress = findViewById(R.id.progress);// 等待进度条

		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Inflated without a parent and handed to the list as its top view, so the header image
		// and like views are looked up in this header, not in the activity layout.
		View childHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_city_lianshu, null);

		lv_liangshu.setTopView(childHeaderView);

		lv_liangshu.setOnRefreshListener(new PullZoomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}
		});

		iv_bg = (ImageView) childHeaderView.findViewById(R.id.iv_bg);
		tv_dianzan = (TextView) childHeaderView.findViewById(R.id.tv_dianzan);
		ll_dianzan = (LinearLayout) childHeaderView.findViewById(R.id.ll_dianzan);
		ll_dianzan.setOnClickListener(this);

		// 根据列表首项切换标题栏的配色
		lv_liangshu.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with bgTag false, scrolling until firstVisibleItem is 1 sets the grey
				// background, dark icons and dark title. Scrolling back until it is 0 restores the
				// transparent background and white icons and text.
				if (bgTag) {
					if (firstVisibleItem == 0) {
						bgTag = false;
						Mlog.d("1");
						rl_title.setBackgroundColor(getResources().getColor(R.color.touming));
						ib_back.setImageResource(R.mipmap.icon_back_bai);
						ib_fenxiang.setImageResource(R.mipmap.icon_fenxiang_bai);
						tv_title.setTextColor(getResources().getColor(R.color.baise));
					}
				} else {
					if (firstVisibleItem == 1) {
						bgTag = true;
						Mlog.d("2");
						rl_title.setBackgroundColor(getResources().getColor(R.color.bg_huibai));
						ib_back.setImageResource(R.mipmap.icon_back_hei);
						ib_fenxiang.setImageResource(R.mipmap.icon_fenxiang_hei);
						tv_title.setTextColor(getResources().getColor(R.color.heise_text));
					}
				}
			}
		});

	}

	// 初始化数据
	@Override
	public void init() {
		mContext = this;

		// Receivers registered here are released in unRegister from onDestroy.
		register();

		appkey = getIntent().getStringExtra("appKey");
		appId = getIntent().getStringExtra("appId");

		// Only appkey is checked. If the intent carries "appKey" without "appId", appId stays
		// null. With no extras, the app id from config is turned into a String by appending "".
		if (appkey == null) {
			appkey = ConfigFiles.getConfigFiles().getDS();
			appId = ConfigFiles.getConfigFiles().getDS_ID() + "";
		}
		// The answer arrives in apiIF.Data, which is the only caller of initView.
		new FaceInfoAPI(appkey, apiIF).request();

		// After CommentTool reports success, the comment view, if already built, is restarted with
		// the current user.
		commentTool = new CommentTool(this, new CommentTool.CommentToolIF() {

			@Override
			public void isOK() {
				if (commentView != null) {
					commentView.onRestart(userInfo);
				}
			}
		});
		uMengShareUtil = new UMengShareUtil(this);
	}

	// 顶部view数据
	private void initView() {
		// 顶部头图
		Glide.with(this).load(cityFaceInfo.getDetail().getTitleImageUrl()).into(iv_bg);
		// Only reached from the data callback, so cityFaceInfo is set here.
		tv_dianzan.setText(Utils.dianZan(cityFaceInfo.getAppInfo().getSaygood()));
		// 脸书简介信息
		jianJieView = new LianShuJianJieCityView(this, appkey, appId);
		jianJieView.setView(cityFaceInfo.getDetail().getDetailUrl());

		// Called for its side effect of loading userInfo from the cache. With no cached user,
		// CommentView receives null.
		isLogin();
		commentView = new CommentView(mContext, "app", cityFaceInfo.getAppInfo().getId(), userInfo);
		jianJieView.setComment(commentView.getView());
		lv_liangshu.setAdapter(new MyAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			CityLianshuActivity.this.finish();
			break;
		case R.id.ll_dianzan:

			// Liking needs a login. On success, the count shown is the saygood value returned by
			// the request, and the like layout stops taking clicks. On failure, the returned
			// message is toasted.
			if (isLogin()) {

				new DianZanAPI(cityFaceInfo.getAppInfo().getId(), null, "4", userInfo.getToken(),
						new DianZanAPI.DianzaiIF() {

					@Override
					public void isDone(boolean isOK, String msg, int saygood) {
						if (isOK) {
							Utils.showToast(mContext, "点赞成功");
							tv_dianzan.setText(Utils.dianZan(saygood));
							ll_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}).request();
			} else
				startActivity(new Intent(mContext, LoginActivity.class));

			break;
		case R.id.ib_fenxiang:
			uMengShareUtil.openShare();

			break;
		case R.id.bn_faSong:
			// Needs the app id from the loaded data, so the click does nothing before the callback
			// has filled cityFaceInfo.
			if (cityFaceInfo != null)
				commentTool.faSong(ed_comment, userInfo, "app", cityFaceInfo.getAppInfo().getId());
			break;
		case R.id.ed_comment:
			// A tap on the input box while logged out opens the login screen.
			if (!isLogin()) {
				startActivity(new Intent(CityLianshuActivity.this, LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reports exactly one row and returns the same intro view for it, ignoring convertView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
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
			return jianJieView.getView();
		}
	}

	/**
	 * 判断用户是否登录
	 */
	public boolean isLogin() {
		// Once userInfo is set, this returns true without reading the cache again. Only the two
		// receivers reassign it after that.
		boolean isLogin = false;
		if (userInfo == null) {
			ACache aCache = ACache.get(this, "user");
			Object object = aCache.getAsObject("userInfo");
			if (object != null) {
				userInfo = (UserInfo) object;
				isLogin = true;
			} else
				isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Logs the action id and returns false, so the action is not consumed and the editor's default
	 * handling still runs.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Mlog.d("actionId = " + actionId);
			return false;
		}
	};

	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		// The action name is this prefix plus the configured APPKEY. The receiver is given this
		// activity, whose IRegistSuccess callback is userInfoChange.
		IntentFilter fliter = new IntentFilter("com.dralaro.success." + ConfigFiles.getConfigFiles().getAPPKEY());
		registerReceiver(mReceiver, fliter);

		cReceiver = new DataUpdataReceiver(new DataUpdataReceiver.UpdataIF() {

			@Override
			public void isUpdata() {
				// Re-reads the cached user, which may now be null, and restarts the comment view
				// only if initView has already built it.
				userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
				if (commentView != null) {
					commentView.onRestart(userInfo);
				}
			}
		});

		// A fixed action string, unlike the app-key-specific filter above.
		IntentFilter fliter2 = new IntentFilter("com.dralaro.commentUpdata.");
		registerReceiver(cReceiver, fliter2);

	}

	/**
	 * 反向注册receiver
	 */
	private void unRegister() {
		// The null checks skip receivers that register never created.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (cReceiver != null)
			unregisterReceiver(cReceiver);
	}

	@Override
	public void userInfoChange() {
		// Same reload as the comment-update receiver: replace userInfo from the cache and restart
		// the comment view if it exists.
		ACache aCache = ACache.get(this, "user");
		userInfo = (UserInfo) aCache.getAsObject("userInfo");
		if (commentView != null) {
			commentView.onRestart(userInfo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	private FaceInfoAPI.FaceInfoApiIF apiIF = new FaceInfoAPI.FaceInfoApiIF() {

		@Override
		public void Data(CityFaceInfo cityFaceInfo) {

			// Null data hides only the spinner and shows the no-data text and a toast. No adapter
			// is set, so the list stays empty.
			if (cityFaceInfo != null) {
				// 隐藏等待框
				progress.setVisibility(View.GONE);
				CityLianshuActivity.this.cityFaceInfo = cityFaceInfo;
				// 设置分享内容
				uMengShareUtil.setShareContent(CityLianshuActivity.this.cityFaceInfo.getAppInfo().getTitle(),
						CityLianshuActivity.this.cityFaceInfo.getAppInfo().getBrief(),
						CityLianshuActivity.this.cityFaceInfo.getDetail().getTitleImageUrl(),
						CityLianshuActivity.this.cityFaceInfo.getDetail().getDetailUrl());

				// Attaches the activity again as the share button's click listener, the same
				// listener findView set.
				findViewById(R.id.ib_fenxiang).setOnClickListener(CityLianshuActivity.this);
				initView();
			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
