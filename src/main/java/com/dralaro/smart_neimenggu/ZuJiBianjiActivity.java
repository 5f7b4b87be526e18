/*
 * Loads an existing footprint entry passed in the intent extra "data", shows its images as rows of
 * three in a list, and lets the user edit its description and time in a footer below that list.
 * findView inflates the footer and looks up its fields, and init then fills those fields from the
 * entry, so init depends on findView having run first. Tapping the time row chains a date dialog
 * into a time dialog that rewrites the time label. Saving sends the edited text and time, with the
 * entry's other stored fields, through ZuJiUploadAPI, then closes the screen.
 */
package com.dralaro.smart_neimenggu;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.dralaro.apis.ZuJiUploadAPI;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.CCM_DateTime;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.Utils;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.values.ZuJiDataBean;

public class ZuJiBianjiActivity extends StyleSlidingBackAnimActivity{
	
	private ListView lv_content;
	
	private EditText ed_content;
	private TextView tv_addr,tv_time;
	
	/**
	 * Entry being edited, set in init from the intent; save reuses its id, images, area and
	 * coordinates unchanged.
	 */
	private ZuJiDataBean zuJiDataBean;
	
	private Context mContext;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_zuji_bianji;
	}

	@Override
	public void findView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.bn_ok).setOnClickListener(this);
		
		lv_content = (ListView) findViewById(R.id.lv_content);
		// The editable fields live in a footer view, so they scroll below the image rows inside
		// the same list.
		View footView = LayoutInflater.from(this).inflate(R.layout.view_zuji_bianji, null);
		lv_content.addFooterView(footView);
		
		ed_content = (EditText) footView.findViewById(R.id.ed_content);
		tv_addr = (TextView) footView.findViewById(R.id.tv_addr);
		tv_time = (TextView) footView.findViewById(R.id.tv_time);
		footView.findViewById(R.id.ll_time).setOnClickListener(this);
	}

	@Override
	public void init() {
		mContext =this;
		zuJiDataBean = (ZuJiDataBean) getIntent().getSerializableExtra("data");
		tv_addr.setText(zuJiDataBean.getArea());
		tv_time.setText(zuJiDataBean.getPublish_at());
		ed_content.setText(zuJiDataBean.getDescription());
		// The images string is comma-separated, and each part is later appended to the file host
		// to build a URL.
		String[] images = zuJiDataBean.getImages().split(",");
		lv_content.setAdapter(new MyAdapter(images));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bn_ok:
			save();
			break;
		case R.id.ll_time:
			DateXuanzhe(this);
			break;
		}
	}
	
	
	private class MyAdapter extends BaseAdapter{

		private String[] images;

		public MyAdapter(String[] images) {
			this.images = images;
		}
		
		@Override
		public int getCount() {
			int size = images.length;
			// Rows needed for three images per row, rounded up: 7 images give 7/3 = 2 plus 1 for
			// the remainder, so 3 rows.
			return size%3==0?size/3:size/3+1;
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
			View view = LayoutInflater.from(ZuJiBianjiActivity.this).inflate(R.layout.view_zuji_pic3b, null);
			ImageView iv1 = (ImageView) view.findViewById(R.id.iv_pic1);
			ImageView iv2 = (ImageView) view.findViewById(R.id.iv_pic2);
			ImageView iv3 = (ImageView) view.findViewById(R.id.iv_pic3);
			// each row shows three pictures
			int index = position*3;
			// Every row except the last is full, so all three indices exist there; only the last
			// row can hold one or two images.
			if(position != getCount()-1){
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.VISIBLE);
				Glide.with(ZuJiBianjiActivity.this).load(PicDictToll.getUrl(Values.FILE_HOST()+images[index],180)).centerCrop().into(iv1);
				Glide.with(ZuJiBianjiActivity.this).load(PicDictToll.getUrl(Values.FILE_HOST()+images[index+1],180)).centerCrop().into(iv2);
				Glide.with(ZuJiBianjiActivity.this).load(PicDictToll.getUrl(Values.FILE_HOST()+images[index+2],180)).centerCrop().into(iv3);
			}else{
				Glide.with(ZuJiBianjiActivity.this).load(PicDictToll.getUrl(Values.FILE_HOST()+images[index],180)).centerCrop().into(iv1);
				// On the last row, slots beyond the array end are set INVISIBLE rather than GONE
				// so the filled slots keep their column positions. With 7 images the last row
				// starts at index 6, index 7 fails this check, and slots two and three are hidden.
				if(index+1<images.length){
					iv2.setVisibility(View.VISIBLE);
					Glide.with(ZuJiBianjiActivity.this).load(PicDictToll.getUrl(Values.FILE_HOST()+images[index+1],180)).centerCrop().into(iv2);
					if(index+2<images.length){
						iv3.setVisibility(View.VISIBLE);
						Glide.with(ZuJiBianjiActivity.this).load(PicDictToll.getUrl(Values.FILE_HOST()+images[index+2],180)).centerCrop().into(iv3);
					}else{
						iv3.setVisibility(View.INVISIBLE);
					}
				}else{
					iv2.setVisibility(View.INVISIBLE);
					iv3.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
		
	}
	
	/**
	 * Shared by the two dialog callbacks: the date callback stores the date part and the time
	 * callback appends to it.
	 */
	private String dateTime;
	public void DateXuanzhe(Context mContext){
		CCM_DateTime ccm_dateTime = new CCM_DateTime();
		//1.日期选着
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// DatePicker reports a zero-based month, hence the +1; month index 2 and day 5
				// give the year followed by ".03.05".
				dateTime = year+"."+String.format("%02d.%02d", month+1, dayOfMonth);
				//2.时间选着
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
						// Hour is not zero-padded but minute is, after two spaces: hour 9 and
						// minute 7 append "  9:07".
						dateTime = dateTime+"  "+hourOfDay+":"+String.format("%02d", minute);
						tv_time.setText(dateTime);
					}
				}, ccm_dateTime.getHour(), ccm_dateTime.getMinute(), true).show();
			}
		}, ccm_dateTime.getYear(), ccm_dateTime.getMonth()-1, ccm_dateTime.getDay()).show();
	}
	
	private void save() {
		// The logged-in user is read from the "user" cache under key "userInfo" to get the token
		// for the request.
		UserInfo userInfo = (UserInfo) ACache.get(this.getApplicationContext(), "user").getAsObject("userInfo");
		String content = ed_content.getText().toString().trim();
		// The label text is sent as is, so an untouched time resends the value loaded from the
		// entry.
		String time = tv_time.getText().toString();
		new ZuJiUploadAPI(userInfo.getToken2(), zuJiDataBean.getId(), content, zuJiDataBean.getImages(), zuJiDataBean.getArea(), zuJiDataBean.getLatitude(), zuJiDataBean.getLongitude(), time, new ZuJiUploadAPI.OnZujiUploadListener() {
			@Override
			public void zujiUpload(int code) {
				// Only code 1 counts as success; the broadcast carries type 4 and zujiFlag so
				// listeners for that action can react to the saved entry.
				if(code == 1){
					Intent intent = new Intent("com.dralaro.guangbo.action.picUpload");
					intent.putExtra("type", 4);
					intent.putExtra("zujiFlag", true);
					sendBroadcast(intent);
					Utils.showToast(mContext, "足迹保存成功");
				}else{
					Utils.showToast(mContext, "足迹保存失败");
				}
				// The screen closes whether the save succeeded or failed.
				finish();
			}
		}).request();
	}
	
	
}
