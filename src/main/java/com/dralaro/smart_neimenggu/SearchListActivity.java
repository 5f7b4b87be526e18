/*
 * Shows search results for a query passed in the intent under "sq", with a paged list of units and
 * a paged list of posts, plus a sliding drawer of filters. init builds two adapters over shared
 * lists and sends three requests tagged 1, 2 and 3. OnNext dispatches on that tag to append a page
 * or to build the filter tag chips. Paging is driven by page counters and "may load more" flags
 * that are set only once a page arrives without reaching the server total. Applying the filters
 * turns price, heat and the selected tags into a JSON string and reloads the unit list from page
 * 1.
 */
package com.dralaro.smart_neimenggu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralaro.apis.PostListAPI;
import com.dralaro.apis.SearchTagsAPI;
import com.dralaro.apis.UnitTypeAPI;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.utils.LatLngToM;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TagInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.views.linearlayoutforlistview.LinearLayoutBaseAdapter;
import com.dralaro.views.linearlayoutforlistview.MyLinearLayoutForListView;
import com.dralaro.views.tag.Tag;
import com.dralaro.views.tag.TagListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @类名：SearchListActivity
 * @描述：搜索列表界面
 *
 */
public class SearchListActivity extends StyleAnimActivity implements OnNetRequestListener {
	private Context mContext;
	private TextView tv_sq, tv_sq_news, tv_shaixuan;
	private MyLinearLayoutForListView ll_content, ll_content_news;
	private LinearLayout ll_more, ll_more_news, ll_unit, ll_news;
	private SlidingDrawer sd;
	private View view_bg;

	/**
	 * These lists back the two adapters and are changed in place before notifyDataSetChanged, so
	 * they must not be reassigned after init.
	 */
	private List<UnitDetailInfo> unitInfos;
	private List<PostInfo> postInfos;
	private MyAdapter unitAdapter, postAdapter;

	/**
	 * sq is the search text from the intent; qp stays null until the filters are first applied, so
	 * the first unit request goes out without it.
	 */
	private String sq, qp;
	/**
	 * The next page to request for each list, advanced only when a page arrives and the loaded
	 * count is still short of the total.
	 */
	private int unitPage = 1, postPage = 1;
	/**
	 * True only while another page may be requested; a tap clears it before sending, so repeated
	 * taps during a pending request send nothing.
	 */
	private boolean unitFAdd, postFAdd;

	// 筛选条件
	private EditText ed_price_min, ed_price_max;
	private SeekBar sb_hot, sb_juli;
	private TextView tv_hot, tv_juli;
	private TagListView tl_tag;
	private List<Tag> tags;

	// 热度，距离，最小价格，最大价格
	private int renqi, juli, minP, maxP;
	@Override
	public int layoutResID() {
		return R.layout.activity_search_list;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button bn_shaixuan = (Button) findViewById(R.id.bn_shaixuan);

		tv_shaixuan = (TextView) findViewById(R.id.tv_shaixuan);
		ll_unit = (LinearLayout) findViewById(R.id.ll_unit);
		tv_sq = (TextView) findViewById(R.id.tv_sq);
		ll_content = (MyLinearLayoutForListView) findViewById(R.id.ll_content);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_news = (LinearLayout) findViewById(R.id.ll_news);
		tv_sq_news = (TextView) findViewById(R.id.tv_sq_news);
		ll_content_news = (MyLinearLayoutForListView) findViewById(R.id.ll_content_news);
		ll_more_news = (LinearLayout) findViewById(R.id.ll_more_news);

		sd = (SlidingDrawer) findViewById(R.id.sd);
		view_bg = findViewById(R.id.view_bg);

		ib_back.setOnClickListener(this);
		bn_shaixuan.setOnClickListener(this);
		tv_shaixuan.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_more_news.setOnClickListener(this);

		// Units of type 1 open UnitJqActivity and all others open UnitDetailActivity, both keyed
		// by "unitId".
		ll_content.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {

			@Override
			public void onItemClicked(View view, Object item, int position) {
				UnitDetailInfo obj = (UnitDetailInfo) item;
				Intent intent = new Intent();
				if (obj.getUnit_type() == 1) {
					intent.setClass(mContext, UnitJqActivity.class);
					intent.putExtra("unitId", obj.getUnit_id());
					startActivity(intent);
				} else {
					intent.setClass(mContext, UnitDetailActivity.class);
					intent.putExtra("unitId", obj.getUnit_id());
					startActivity(intent);
				}
			}
		});

		ll_content_news.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {

			@Override
			public void onItemClicked(View view, Object item, int position) {
				PostInfo obj = (PostInfo) item;
				Intent intent = new Intent(mContext, PostDetailActivity.class);
				intent.putExtra("type", 4);
				intent.putExtra("rid", obj.getId());
				intent.putExtra("titleStr", obj.getTitle());
				intent.putExtra("contentStr", obj.getBrief());
				TitleImageInfo titleImageInfo = obj.getTitleImageInfo();
				// picUrl is sent as null when the post has no title image.
				intent.putExtra("picUrl", titleImageInfo != null ? titleImageInfo.getUrl() : null);
				startActivity(intent);
			}
		});

		sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				view_bg.setVisibility(View.VISIBLE);
			}
		});

		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				view_bg.setVisibility(View.GONE);
			}
		});

		sd.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

			@Override
			public void onScrollStarted() {
				// This shows the dimmed background as soon as a drag starts on a closed drawer,
				// before onDrawerOpened fires.
				if (!sd.isOpened()) {
					view_bg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollEnded() {
			}
		});

		// The filter panel's views and listeners are wired up separately in mFindView.
		mFindView();
	}

	@Override
	public void init() {
		// This writes to tv_shaixuan and the other views found in findView, so findView must
		// already have run.
		mContext = this;
		sq = getIntent().getStringExtra("sq");
		tv_shaixuan.setText(sq);
		tv_sq.setText(sq);
		tv_sq_news.setText(sq);

		unitInfos = new ArrayList<UnitDetailInfo>();
		postInfos = new ArrayList<PostInfo>();

		unitAdapter = new MyAdapter(mContext, unitInfos, true);
		postAdapter = new MyAdapter(mContext, postInfos, false);

		ll_content.setAdapter(unitAdapter);
		ll_content_news.setAdapter(postAdapter);

		// The request tags 1, 2 and 3 come back as taskTag in OnNext. The first unit page is 5
		// items sorted by "distance", with juli still 0 and qp still null.
		new UnitTypeAPI(1, 0, unitPage, 5, "distance", sq, qp, juli, this).request();
		new PostListAPI(2, 0, postPage, 5, sq, this).request();
		
		new SearchTagsAPI(3, sq, this).request();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// tv_shaixuan shows the query, and tapping it leaves the screen just like the back button.
		if (i == R.id.ib_back || i == R.id.tv_shaixuan) {
			finish();
		} else if (i == R.id.bn_shaixuan) {
			sd.animateOpen();
		} else if (i == R.id.ll_more) {
			if (unitFAdd) {
				unitFAdd = false;
				new UnitTypeAPI(1, 0, unitPage, 5, "distance", sq, qp, juli, this).request();
			}
		} else if (i == R.id.ll_more_news) {
			if (postFAdd) {
				postFAdd = false;
				new PostListAPI(2, 0, postPage, 5, sq, this).request();
			}
		}
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void OnNext(int taskTag, Object data, int total) {
		// Each case must match the first constructor argument of the request that produced it.
		switch (taskTag) {
		case 1:
			List<UnitDetailInfo> unitDetailInfos = (List<UnitDetailInfo>) data;
			if (unitDetailInfos != null) {
				if (unitDetailInfos.size() != 0) {
					// The section header is shown only on the first non-empty page. A null or
					// empty page leaves the flag false, so its "more" row stops doing anything.
					if (unitInfos.size() == 0)
						ll_unit.setVisibility(View.VISIBLE);
					unitInfos.addAll(unitDetailInfos);
					unitAdapter.notifyDataSetChanged();

					// The accumulated count is compared with the server total. For example, with a
					// total of 12 and pages of 5, pages 1 and 2 advance the page counter, and page
					// 3 adds 2 items so that 12 == 12 and the "more" row is hidden.
					if (unitInfos.size() == total) {
						ll_more.setVisibility(View.GONE);
					} else {
						unitFAdd = true;
						unitPage++;
					}
				}
			}
			break;
		case 2:
			List<PostInfo> result = (List<PostInfo>) data;
			if (result != null) {
				if (result.size() != 0) {
					if (postInfos.size() == 0)
						ll_news.setVisibility(View.VISIBLE);
					postInfos.addAll(result);
					postAdapter.notifyDataSetChanged();

					if (postInfos.size() == total) {
						ll_more_news.setVisibility(View.GONE);
					} else {
						postFAdd = true;
						postPage++;
					}
				}
			}
			break;

		case 3:
			List<TagInfo> tagInfos = (List<TagInfo>) data;

			if (tagInfos != null && tagInfos.size() > 0) {
				// Each tag response replaces the chip list with unselected tags. The selection
				// lives in each Tag's isB flag, which mOk reads.
				tags = new ArrayList<Tag>();
				for (int i = 0; i < tagInfos.size(); i++) {
					Tag tag = new Tag();
					tag.setId(tagInfos.get(i).getId());
					tag.setTitle(tagInfos.get(i).getTitle());
					tag.setB(false);
					tags.add(tag);
				}

				tl_tag.setTags(tags);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailed(String msg) {

	}

	private class MyAdapter extends LinearLayoutBaseAdapter {

		private boolean isUnit; // true：单位 false：新闻

		public MyAdapter(Context context, List<? extends Object> infos, boolean isUnit) {
			super(context, infos);
			this.isUnit = isUnit;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position) {

			// A new row is inflated for every position without a parent.
			View view = getLayoutInflater().inflate(R.layout.item_search_list, null);

			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

			if (isUnit) {
				UnitDetailInfo obj = (UnitDetailInfo) getItem(position);
				tv_name.setText(obj.getUnit_name());
				tv_content.setText(obj.getBrief());
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				// The distance text is computed from the item's coordinates and the current
				// position held by the LocationInfo singleton.
				tv_juli.setText(new LatLngToM().gps2String(obj.getLatitude(), obj.getLongitude(), lat, lng));

				// The thumbnail is loaded only when a URL is present; otherwise the layout's
				// default image stays.
				if (obj.getThumb_url() != null)
					Glide.with(SearchListActivity.this).load(PicDictToll.getUrl(obj.getThumb_url(), 456)).into(iv_icon);
			} else {
				PostInfo obj = (PostInfo) getItem(position);
				tv_name.setText(obj.getTitle());
				tv_content.setText(obj.getBrief());
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				tv_juli.setText(new LatLngToM().gps2String(obj.getLatitude(), obj.getLongitude(), lat, lng));

				TitleImageInfo titleImageInfo = obj.getTitleImageInfo();
				if (titleImageInfo != null && titleImageInfo.getUrl() != null) {
					Glide.with(SearchListActivity.this).load(PicDictToll.getUrl(titleImageInfo.getUrl(), 456)).into(iv_icon);
				}
			}

			return view;
		}

	}

	private void mFindView() {
		Button tv_clear = (Button) findViewById(R.id.tv_clear);
		Button tv_ok = (Button) findViewById(R.id.tv_ok);
		ed_price_min = (EditText) findViewById(R.id.ed_price_min);
		ed_price_max = (EditText) findViewById(R.id.ed_price_max);
		sb_hot = (SeekBar) findViewById(R.id.sb_hot);
		sb_juli = (SeekBar) findViewById(R.id.sb_juli);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		tv_juli = (TextView) findViewById(R.id.tv_juli);
		tl_tag = (TagListView) findViewById(R.id.tl_tag);

		tl_tag.setTagViewBackgroundRes(R.mipmap.search_bg4);
		tl_tag.setTagViewTextColorRes(getResources().getColor(R.color.huise_line));
		tv_clear.setOnClickListener(onClickListener);
		tv_ok.setOnClickListener(onClickListener);
		sb_hot.setOnSeekBarChangeListener(seekBarChangeListener);
		sb_juli.setOnSeekBarChangeListener(seekBarChangeListener);
		tl_tag.setOnTagClickListener(new MyOnTagClickListener());
	}

	// 确定
	private void mOk() {

		String minS = ed_price_min.getText().toString();
		String maxS = ed_price_max.getText().toString();

		// An empty field counts as 0, and a maximum of 0 means no price bound is sent.
		if (minS.equals(""))
			minP = 0;
		else
			minP = Integer.parseInt(minS);
		if (maxS.equals(""))
			maxP = 0;
		else
			maxP = Integer.parseInt(maxS);

		// With a minimum of 50 and an empty maximum, maxP is 0 < 50, so the toast appears and
		// nothing is reloaded; a minimum on its own is rejected.
		if (maxP < minP) {
			Toast.makeText(mContext, "价格区间不正确", Toast.LENGTH_SHORT).show();
			return;
		} else {
			renqi = renqi();
			juli = juli();

			try {
				JSONObject qpjson = new JSONObject();

				JSONObject params = new JSONObject();
				// Both price keys are sent together, and only when a maximum was entered.
				if (maxP != 0) {
					params.put("minCost", minP);
					params.put("maxCost", maxP);
				}

				// minSG is always sent, and it is 0 while the heat slider is at zero.
				params.put("minSG", renqi);

				List<String> tagList = new ArrayList<String>();
				if (tags != null) {
					for (Tag tag : tags) {
						if (tag.isB()) {
							tagList.add(tag.getId() + "");
						}
					}
				}

				// The selected tag ids are joined with commas, so ids 3 and 7 give "3,7".
				if (tagList.size() > 0) {
					StringBuffer tagS = new StringBuffer();
					for (int i = 0; i < tagList.size(); i++) {
						if (i == 0) {
							tagS.append(tagList.get(0));
						} else {
							tagS.append(",").append(tagList.get(i));
						}
					}
					params.put("tags", tagS.toString());
				}

				qpjson.put("params", params);

				// qp becomes {"params":{...}}. If building the JSON throws, qp keeps its previous
				// value and the reload below still runs.
				qp = qpjson.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the unit list is reset and requested again; the news section is hidden because
			// the post request takes no filters.
			unitInfos.clear();
			unitAdapter.notifyDataSetChanged();
			unitPage = 1;
			unitFAdd = false;
			ll_more.setVisibility(View.VISIBLE);
			new UnitTypeAPI(1, 0, unitPage, 5, "distance", sq, qp, juli, this).request();

			ll_news.setVisibility(View.GONE);
			sd.animateClose();
		}
	}

	/**
	 * 作用：换算热度
	 */
	private int renqi() {

		// Piecewise scale: up to 25 each step is worth 4, up to 50 each is worth 36, up to 75 each
		// is worth 360, and beyond that each is worth 3600. For example, 30 gives 100 + 5*36 =
		// 280, and 80 gives 100 + 900 + 9000 + 5*3600 = 28000.
		int num = sb_hot.getProgress();

		if (num <= 25) {
			num = num * 4;
		} else if (num <= 50) {
			int a = num - 25;
			num = 25 * 4 + a * 36;
		} else if (num <= 75) {
			int a = num - 50;
			num = 25 * 4 + 25 * 36 + a * 360;
		} else {
			int a = num - 75;
			num = 25 * 4 + 25 * 36 + 25 * 360 + a * 3600;
		}

		return num;
	}

	/**
	 * 作用：换算距离
	 */
	private int juli() {

		// Up to 50 each step is 200 m, so 50 gives 10000. Beyond that each step is 800 m, so 60
		// gives 10000 + 10*800 = 18000.
		int m = sb_juli.getProgress();

		if (m <= 50) {
			m = m * 200;
		} else {
			int a = m - 50;
			m = 50 * 200 + a * 800;
		}

		return m;
	}

	// 清空
	private void mClear() {
		// Only the price fields and sliders are reset. Tag selections and qp stay as they are, and
		// nothing is reloaded until OK runs mOk.
		minP = 0;
		maxP = 0;
		ed_price_min.setText("");
		ed_price_max.setText("");
		renqi = 0;
		juli = 0;
		// When the progress actually changes, setProgress fires onProgressChanged, which blanks
		// the slider labels.
		sb_hot.setProgress(renqi);
		sb_juli.setProgress(juli);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.tv_clear) {
				mClear();
			} else if (i == R.id.tv_ok) {
				mOk();
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The labels preview the converted value from the slider's current position. For
			// example, distance progress 60 gives 18000, shown as "【0-18.0km】".
			if (seekBar.getId() == R.id.sb_hot) {
				if (progress > 0) {
					tv_hot.setText("【大于" + renqi() + "】");
				} else {
					tv_hot.setText("");
				}
			} else if (seekBar.getId() == R.id.sb_juli) {
				if (progress > 0) {
					DecimalFormat df = new DecimalFormat("#.0");
					tv_juli.setText("【0-" + df.format(juli() / 1000.0) + "km】");
				} else {
					tv_juli.setText("");
				}
			}
		}

	};

	private class MyOnTagClickListener implements TagListView.OnTagClickListener {

		@Override
		public void onTagClick(TextView tagView, Tag tag) {
			// This toggles the tag's isB flag and swaps its colour and background to match; mOk
			// later collects the ids of the tags with isB set.
			if (tag.isB()) {
				tagView.setTextColor(getResources().getColor(R.color.huise_line));
				tagView.setBackgroundResource(R.mipmap.search_bg4);
				tag.setB(false);
			} else {
				tagView.setTextColor(getResources().getColor(R.color.baise));
				tagView.setBackgroundResource(R.mipmap.search_bg5);
				tag.setB(true);
			}
		}

	}
}
