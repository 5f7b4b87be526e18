/*
 * Builds a profile panel showing the user's name and round avatar, counts of favorites, comments
 * and downloaded items, a Baidu map for markers, and a two-tab switch. The constructor does all
 * setup at once. It inflates the layout, finds the views, then starts two network requests whose
 * answers arrive in shouCangList and onPostExecute to fill in the counts. Taps on the tabs and the
 * map button go to the host's OnMenuClickListener, and putOverlay lets the host draw location
 * markers on the map. userInfoChange and the two count methods can be called again later to
 * refresh the panel.
 */
package com.dralaro.layoutViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds.Builder;
import com.bumptech.glide.Glide;
import com.dralaro.apis.CommentMyListzuAPI;
import com.dralaro.apis.CommentMyListzuAPI.CommentMyListIF;
import com.dralaro.apis.ShouCangListAPI;
import com.dralaro.apis.ShouCangListAPI.ShouCangListIF;
import com.dralaro.smart_neimenggu.CommentMyActivity;
import com.dralaro.smart_neimenggu.LiXianActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SettingActivity;
import com.dralaro.smart_neimenggu.ShouCangListActivity;
import com.dralaro.utils.CCM_Delay;
import com.dralaro.utils.CCM_Delay.DelayIF;
import com.dralaro.utils.Utils;
import com.dralaro.values.CommentBean;
import com.dralaro.values.ShouCangBean;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.values.XiangCeBean;
import com.dralaro.values.ZuJiDataBean;
import com.dralaro.views.glide.GrildeCircleTransform;

import java.util.List;

@SuppressLint("InflateParams") public class WodeLayout implements OnClickListener,ShouCangListIF,CommentMyListIF {
	
	private Fragment fragment;
	private Context mContext;
	private UserInfo userInfo;
	
	private LayoutInflater inflater;
	
	private View view;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private TextView tv_shoucang_num,tv_dianping_num,tv_xiazai_num,tv_name;
	
	private ImageButton ib_map;
	private ImageView iv_touxiang;
	private TextView tv_left,line_left,tv_right,line_right;
	
	/**
	 * Host callbacks for the map button and the left and right tabs. It must be non-null, because
	 * onClick calls it without a check.
	 */
	private OnMenuClickListener onMenu;
	
	public interface OnMenuClickListener{
		public void onMap();
		public void onLeft();
		public void onRight();
	}
	
	/**
	 * userInfo must be non-null, since setView and init read its name, avatar and tokens straight
	 * away.
	 */
	public WodeLayout(Fragment fragment, Context mContext, UserInfo userInfo, LayoutInflater inflater,OnMenuClickListener onMenu) {
		this.fragment = fragment;
		this.mContext = mContext;
		this.userInfo = userInfo;
		this.inflater=inflater;
		this.onMenu=onMenu;
		
		setView();
	}

	/**
	 * All views are looked up before init runs, because init writes to the text views and the map.
	 */
	private void setView() {
		view=inflater.inflate(R.layout.layout_wode, null);
		
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_dianping_num=(TextView) view.findViewById(R.id.tv_dianping_num);
		tv_xiazai_num=(TextView) view.findViewById(R.id.tv_xiazai_num);
		tv_shoucang_num=(TextView) view.findViewById(R.id.tv_shoucang_num);
		
		ib_map=(ImageButton) view.findViewById(R.id.ib_map);
		ib_map.setOnClickListener(this);
		
		
		iv_touxiang=(ImageView) view.findViewById(R.id.iv_touxiang);
		 
		view.findViewById(R.id.ll_left).setOnClickListener(this);
		tv_left=(TextView) view.findViewById(R.id.tv_left);
		line_left=(TextView) view.findViewById(R.id.line_left);
		view.findViewById(R.id.ll_right).setOnClickListener(this);
		tv_right=(TextView) view.findViewById(R.id.tv_right);
		line_right=(TextView) view.findViewById(R.id.line_right);
		
		
		view.findViewById(R.id.ll_dianping).setOnClickListener(this);
		view.findViewById(R.id.ll_xiazai).setOnClickListener(this);
		view.findViewById(R.id.ll_soucang).setOnClickListener(this);
		
		
		init();
		
	}

	public View getView() {
		return view;
	}

	
	/**
	 * initMap has to run before putOverlay is used, since it is what sets mBaiduMap.
	 */
	private void init() {
		userInfoChange(userInfo);
		
		initMap();
		
		shouCangNum();
		
		commentNum();
		
		// The number is joined to an empty string so setText receives text. Passing the int alone
		// would be read as a string resource id.
		tv_xiazai_num.setText(""+Utils.readFileNum(Values.SDCARD_FILE(".JqData/menu")));
	}
	
	/**
	 * The favorites count comes from the size of the list handed to shouCangList. It uses
	 * getToken2, the same token the favorites screen is given in onClick.
	 */
	public void shouCangNum(){
		new ShouCangListAPI(1, 100, userInfo.getToken2(), this).request();
	}
	
	/**
	 * The comments count comes from the total passed to onPostExecute, not from the list size. It
	 * uses getToken rather than getToken2.
	 */
	public void commentNum(){
		new CommentMyListzuAPI(userInfo.getToken(), 1, 1, this).request();
	}
	

	/**
	 * Replaces the stored user, so later count requests and the favorites screen use the new
	 * tokens. Glide.with(fragment) ties the image load to that fragment's lifecycle, and the same
	 * default picture is shown while loading and on error.
	 */
	public void userInfoChange(UserInfo userInfo) {
		this.userInfo=userInfo;
		
		tv_name.setText(userInfo.getNickname());
		
		Glide.with(fragment).load(userInfo.getAvatar())
		.transform(new GrildeCircleTransform(mContext))
		.placeholder(R.mipmap.morentu_touxiang1)
		.error(R.mipmap.morentu_touxiang1)
		.into(iv_touxiang);
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_dianping:
			intent=new Intent(mContext, CommentMyActivity.class);
			intent.putExtra("animType", 4);
			mContext.startActivity(intent);
			break;
		case R.id.ll_xiazai:
			intent=new Intent(mContext, LiXianActivity.class);
			intent.putExtra("animType", 4);
			mContext.startActivity(intent);
			break;
		case R.id.ll_soucang:
			intent=new Intent(mContext, ShouCangListActivity.class);
			intent.putExtra("token", userInfo.getToken2());
			intent.putExtra("animType", 4);
			mContext.startActivity(intent);
			break;
		case R.id.ib_map:
			onMenu.onMap();
			break;
			
		// The host is told first, then changeBg recolors: 0 highlights the left tab and dims the
		// right one, and 1 does the reverse.
		case R.id.ll_left:
			onMenu.onLeft();
			changeBg(0);
			break;
		case R.id.ll_right:
			onMenu.onRight();
			changeBg(1);
			break;
		case R.id.iv_setting:
			intent=new Intent(mContext, SettingActivity.class);
			intent.putExtra("animType", 4);
			mContext.startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	private void initMap() {
		mMapView.showZoomControls(false);
		mBaiduMap=mMapView.getMap();
	}

	
	/**
	 * Values other than 0 or 1 leave both tabs unchanged.
	 */
	private void changeBg(int currentItem) {
		switch (currentItem) {
		case 0:
			tv_left.setTextColor(mContext.getResources().getColor(R.color.titleBg));
			line_left.setBackgroundColor(mContext.getResources().getColor(R.color.titleBg));
			
			tv_right.setTextColor(mContext.getResources().getColor(R.color.huise_hint));
			line_right.setBackgroundColor(mContext.getResources().getColor(R.color.touming));
			break;
		case 1:
			tv_left.setTextColor(mContext.getResources().getColor(R.color.huise_hint));
			line_left.setBackgroundColor(mContext.getResources().getColor(R.color.touming));
			
			tv_right.setTextColor(mContext.getResources().getColor(R.color.titleBg));
			line_right.setBackgroundColor(mContext.getResources().getColor(R.color.titleBg));
			break;

		default:
			break;
		}
	}
	
	/**
	 * isZuJi true means datas holds ZuJiDataBean items, false means XiangCeBean. The map is always
	 * cleared first, so null or empty datas leaves it blank with no camera move.
	 */
	public void putOverlay(final List<?> datas,boolean isZuJi) {
		mBaiduMap.clear();
		
		if (datas != null && datas.size() > 0) {
			Builder builder=new Builder();
			
			// Each item is handled inside its own try. An item that fails, for example one of the
			// other bean type that throws ClassCastException, is logged and skipped, and the rest
			// still get markers.
			for (int i = 0; i < datas.size(); i++) {
				try {
					
					LatLng latLngs=null;
					
					if(isZuJi){
						ZuJiDataBean zuJiDataBean=(ZuJiDataBean) datas.get(i);
						latLngs=new LatLng(zuJiDataBean.getLatitude(), zuJiDataBean.getLongitude());
					}else{
						XiangCeBean xiangCeBean=(XiangCeBean) datas.get(i);
						latLngs=new LatLng(xiangCeBean.getLatitude(), xiangCeBean.getLongitude());
					}
					
					// Every point added to the builder widens the bounds used for the camera move
					// below. Each marker is also made draggable.
					builder.include(latLngs);
					
					BitmapDescriptor mMarkerA = BitmapDescriptorFactory.fromResource(R.mipmap.gerzxditu);
					OverlayOptions ooA = new MarkerOptions().position(latLngs).icon(mMarkerA).draggable(true);
					mBaiduMap.addOverlay(ooA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			// The bounds of all included points become a single camera animation, scheduled
			// through CCM_Delay with the value 200 instead of run at once. The builder is held in
			// a final variable so the anonymous callback can use it.
			final Builder finalBuilder=builder;
			new CCM_Delay(200, new DelayIF() {
				@Override
				public void operate() {
					
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(finalBuilder.build());
					mBaiduMap.animateMapStatus(u);
				}
			});
		}

	}

	@Override
	public void shouCangList(List<ShouCangBean> result) {
		  // A null answer leaves the old count on screen. A size over 99 shows "99+", so 120 shows
		  // "99+" and 37 shows "37". The list is then cleared, because only its size is kept.
		  if (result != null) {
			  if (result.size() > 99) {
					tv_shoucang_num.setText("99+");
				} else {
					tv_shoucang_num.setText("" + result.size());
				}
				result.clear();
			}
	}

	@Override
	public void onPostExecute(List<CommentBean> result, int total) {
		// Uses total, so the count can be larger than the list returned: a total of 150 shows
		// "99+", and 12 shows "12".
		if (total > 99) {
			tv_dianping_num.setText("99+");
		} else {
			tv_dianping_num.setText("" + total);
		}
	}

}
