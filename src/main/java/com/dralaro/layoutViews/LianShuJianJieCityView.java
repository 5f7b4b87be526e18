/*
 * Builds a city introduction screen: a web page in a WebView with a comment area below it, plus
 * four horizontal lists filled from network requests. setView must be called first. It inflates
 * the layout, wires the web view and the lists, and queues four requests in a TaskPool whose
 * answers come back through OnNext with tags 1 to 4. Each result and each failure calls execute
 * again, which is how the pool moves on to the next queued request. The header "more" rows and the
 * lists' own more-callbacks open the same full-list screens, using the same tag and type numbers
 * the requests used.
 */
package com.dralaro.layoutViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dralaro.adapters.PostAdapter;
import com.dralaro.adapters.TuijianAdapter;
import com.dralaro.adapters.UnitAdapter;
import com.dralaro.apis.PostListAPI;
import com.dralaro.apis.UnitTagAPI;
import com.dralaro.apis.UnitTypeAPI;
import com.dralaro.smart_neimenggu.PostListActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.UnitListActivity;
import com.dralaro.utils.Utils;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.utils.taskpool.TaskPool;
import com.dralaro.values.PostInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.views.Cai_RecyclerView;
import com.dralaro.views.Cai_RecyclerView.OnMoreLeftScroll;

import java.util.ArrayList;
import java.util.List;

public class LianShuJianJieCityView implements OnNetRequestListener, OnClickListener {
	/**
	 * Set the first time the page passes 90 percent loaded, so the comment area is made visible
	 * once and later progress events do nothing.
	 */
	private boolean isShow=false;
	
	private Activity activity;
	
	private View view;
	private WebView wv_city_jieshao;
	private Cai_RecyclerView rv_jingdian, rv_meishi, rv_techan;
	private RecyclerView rv_tuijian;
	
	private TaskPool taskPool;
	private String appKey;
	private String appId;
	
	private List<UnitDetailInfo> jingDianList;
	private UnitAdapter jingDianAdapter;
	private List<PostInfo> meiShiList;
	private PostAdapter meiShiAdapter;
	private List<PostInfo> teChanList;
	private PostAdapter teChanAdapter;
	private List<UnitDetailInfo> tuijianList;
	private TuijianAdapter tuijianAdapter;
	/**
	 * Container that callers fill through setComment; it stays hidden until the web page is nearly
	 * loaded.
	 */
	private LinearLayout ll_comment;
	
	
	public LianShuJianJieCityView(Activity activity, String appKey, String appId) {
		this.activity=activity;
		this.appKey=appKey;
		this.appId=appId;
	}
	
	/**
	 * Must run before getView, setComment or any request callback, since it creates every view
	 * those use.
	 */
	@SuppressLint("NewApi") public void setView(String url) {
		view=LayoutInflater.from(activity).inflate(R.layout.view_lianshu_city, null);
		
		wv_city_jieshao=(WebView) view.findViewById(R.id.wv_city_jieshao);
		WebSettings webSettings = wv_city_jieshao.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// 设置不用系统浏览器打开,直接显示在当前Webview
		wv_city_jieshao.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wv_city_jieshao.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The first event above 90 (for example 91 or 100) shows the container and every
				// later one is skipped. ll_comment is looked up a few lines below, and this
				// callback relies on that having happened first.
				if (!isShow && newProgress > 90) {
					isShow = true;
					ll_comment.setVisibility(View.VISIBLE);
				}
			}
		});
		wv_city_jieshao.loadUrl(url);
		
		ll_comment=(LinearLayout) view.findViewById(R.id.ll_comment);
		// Starts hidden; the progress callback above reveals it.
		ll_comment.setVisibility(View.GONE);
		
		view.findViewById(R.id.rl_jingdian_more).setOnClickListener(this);
		view.findViewById(R.id.rl_meishi_more).setOnClickListener(this);
		view.findViewById(R.id.rl_techan_more).setOnClickListener(this);
		
		rv_jingdian=(Cai_RecyclerView) view.findViewById(R.id.rv_jingdian);
		rv_meishi=(Cai_RecyclerView) view.findViewById(R.id.rv_meishi);
		rv_techan=(Cai_RecyclerView) view.findViewById(R.id.rv_techan);
		rv_tuijian=(RecyclerView) view.findViewById(R.id.rv_tuijian);
		
		// Each RecyclerView needs its own layout manager, because one manager cannot be attached
		// to two RecyclerViews. One span with HORIZONTAL orientation gives a single
		// sideways-scrolling row.
		StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		StaggeredGridLayoutManager layoutManager2=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		StaggeredGridLayoutManager layoutManager3=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		StaggeredGridLayoutManager layoutManager4=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		rv_jingdian.setLayoutManager(layoutManager);
		rv_meishi.setLayoutManager(layoutManager2);
		rv_techan.setLayoutManager(layoutManager3);
		rv_tuijian.setLayoutManager(layoutManager4);
		
		// Each list's more-callback opens the same screen as its header row in onClick: 63 for
		// rv_meishi and 62 for rv_techan, the same numbers their PostListAPI requests use.
		rv_jingdian.setOnMore(new OnMoreLeftScroll() {
			@Override
			public void onMore() {
				moreUnit();
			}
		});
		
		rv_meishi.setOnMore(new OnMoreLeftScroll() {
			@Override
			public void onMore() {
				morePost(63);
			}
		});
		
		rv_techan.setOnMore(new OnMoreLeftScroll() {
			@Override
			public void onMore() {
				morePost(62);
			}
		});
		
		initTask();
	}
	
	/**
	 * The tags 1 to 4 given to the APIs are the cases OnNext switches on, so a new request needs
	 * both a new tag and a matching case. The lists start empty here and are replaced by the data
	 * each request returns.
	 */
	private void initTask() {
		taskPool=new TaskPool();
		// 25 matches the tagId that moreUnit passes, so the full-list screen is opened for the
		// same tag this row was loaded with.
		taskPool.addTask(new UnitTagAPI(1, 25, appKey, this));
		taskPool.addTask(new PostListAPI(2, 63, appKey, appId, this));
		taskPool.addTask(new PostListAPI(3, 62, appKey, appId, this));
		taskPool.addTask(new UnitTypeAPI(4, 0, 1, 8, appKey, "distance", this));
		taskPool.execute(this);
		
		jingDianList=new ArrayList<>();
		meiShiList=new ArrayList<>();
		teChanList=new ArrayList<>();
		tuijianList=new ArrayList<>();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_jingdian_more:
			
			moreUnit();
			
			break;
		case R.id.rl_meishi_more:
			
			morePost(63);
			
			break;
		case R.id.rl_techan_more:
			
			morePost(62);
			
			break;

		default:
			break;
		}
	}
	
	private void moreUnit() {
		Intent intent=new Intent(activity, UnitListActivity.class);
		intent.putExtra("title", "必游景点");
		intent.putExtra("tagId", 25);
		activity.startActivity(intent);
	}
	
	/**
	 * type is the same number the matching PostListAPI request used, either 63 or 62.
	 */
	private void morePost(int type) {
		Intent intent=new Intent(activity, PostListActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
	
	
	
	public View getView() {
		return view;
	}
	
	
	
	/**
	 * Fails if called before setView, since ll_comment is only assigned there. Added views stay
	 * hidden until the page is nearly loaded.
	 */
	public void setComment(View view) {
		ll_comment.addView(view);
	}

	@Override
	public void onSuccess() {
		
	}

	@SuppressWarnings("unchecked") @Override
	public void OnNext(int taskTag, Object data, int total) {
		// Asks the pool for its next task before this result is handled, the same step onFailed
		// takes, so each answer leads on to the next request.
		taskPool.execute(this);
		switch (taskTag) {
		case 1:
			jingDianList=(List<UnitDetailInfo>) data;
			// The adapter is built on the first result only. At that point one blank
			// UnitDetailInfo is appended after the returned items, so 5 returned items show as 6
			// entries. Later results only notify the existing adapter.
			if(jingDianAdapter==null){
				jingDianList.add(new UnitDetailInfo());
				jingDianAdapter=new UnitAdapter(activity, jingDianList);
				rv_jingdian.setAdapter(jingDianAdapter);
			}else{
				jingDianAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			// Same pattern as case 1, with one blank PostInfo appended on the first load; case 3
			// does the same for rv_techan.
			meiShiList=(List<PostInfo>) data;
			if(meiShiAdapter==null){
				meiShiList.add(new PostInfo());
				meiShiAdapter=new PostAdapter(activity, meiShiList);
				rv_meishi.setAdapter(meiShiAdapter);
			}else{
				meiShiAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			teChanList=(List<PostInfo>) data;
			if(teChanAdapter==null){
				teChanList.add(new PostInfo());
				teChanAdapter=new PostAdapter(activity, teChanList);
				rv_techan.setAdapter(teChanAdapter);
			}else{
				teChanAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			// Unlike cases 1 to 3, no blank item is appended here, so the row shows exactly the
			// returned items.
			tuijianList=(List<UnitDetailInfo>) data;
			if(tuijianAdapter==null){
				tuijianAdapter=new TuijianAdapter(activity, tuijianList);
				rv_tuijian.setAdapter(tuijianAdapter);
			}else{
				tuijianAdapter.notifyDataSetChanged();
			}
			
			break;

		default:
			break;
		}
		

	}

	@Override
	public void onFailed(String msg) {
		// The next list is still asked for.
		taskPool.execute(this);
		// Each failed request shows its own message in a toast.
		Utils.showToast(activity, msg);
	}

}
