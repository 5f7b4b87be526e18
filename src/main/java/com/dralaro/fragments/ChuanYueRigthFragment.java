/*
 * Fetches a list of AppInfo entries for the "type" given in the fragment arguments and shows them
 * in a pinned-header list, with a letter bar for jumping to each letter's section. The view is
 * inflated and wired in onCreate, and onCreateView only returns it. When a batch arrives through
 * OnNext, it is sorted by sort key, appended to cityList, counted per letter, and saved through
 * AppInfoDao. The first batch builds the section indexer and the adapter, and later batches only
 * notify the adapter.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.adapters.JQListAdapter;
import com.dralaro.apis.OtherAppsAPI;
import com.dralaro.db.AppInfoDao;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MySectionIndexer;
import com.dralaro.views.BladeView;
import com.dralaro.views.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChuanYueRigthFragment extends Fragment implements
		View.OnClickListener, OnNetRequestListener {
	private Context mContext;
	private View mView;

	private JQListAdapter mAdapter;
	private int[] counts;
	private List<AppInfo> cityList;
	private PinnedHeaderListView mListView;
	private MySectionIndexer mIndexer;
	/**
	 * A letter's position in this array is its section number, used by counts and by the indexer;
	 * for example, "C" is section 2.
	 */
	private String[] sections = new String[] { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after the fragment is attached, so getActivity gives a context here and
		// findView can inflate the layout.
		mContext = getActivity();
		
		findView();

		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate, which was inflated without a parent.
		return mView;
	}

	private void findView() {
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_other_apps, null);
		mListView = (PinnedHeaderListView) mView.findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) mView
				.findViewById(R.id.mLetterListView);
		mLetterListView
				.setOnItemClickListener(new BladeView.OnItemClickListener() {
					@Override
					public void onItemClick(String s) {
						// mIndexer is built when the first list arrives.
						if (s != null && mIndexer != null) {
							// Maps the tapped letter to its section number, so "D" gives 3. A
							// string that is not in the alphabet gives -1.
							int section = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ")
									.indexOf(s);
							int position = mIndexer.getPositionForSection(section);
							if (position != -1) {
								mListView.setSelection(position);
							}
						}
					}
				});
	}

	private void init() {
		// The fragment must be created with arguments that hold "type", or this call fails.
		int type = getArguments().getInt("type");
		cityList = new ArrayList<AppInfo>();
		// Results come back through OnNext, OnSuccess and onFailed on this fragment.
		new OtherAppsAPI(1, type, this).request();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailed(String msg) {

	}

	@Override
	public void OnNext(int taskTag, Object data, int total) {
		switch (taskTag) {
		case 1:
			@SuppressWarnings("unchecked")
			List<AppInfo> appInfos = (List<AppInfo>) data;
			// Sorting by sort key keeps each letter's entries together, in the same order as the
			// per-letter counts the indexer uses.
			Collections.sort(appInfos, new MyComparator());
			cityList.addAll(appInfos);
			// The counts are rebuilt from this batch alone, one slot for each of the 26 letters.
			counts = new int[sections.length];
			for (AppInfo city : appInfos) {
				String firstCharacter = city.getSortKey();
				// The sort key is looked up as a single letter, so a key of "B" adds one to
				// counts[1].
				int index = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ")
						.indexOf(firstCharacter);
				counts[index]++;
			}
			new AppInfoDao(mContext.getApplicationContext()).upDate(appInfos);
			if (mAdapter == null) {
				mIndexer = new MySectionIndexer(sections, counts);
				mAdapter = new JQListAdapter(cityList, mIndexer, mContext,
						new JQListAdapter.JQListIF() {

					@Override
					public void hasData(boolean isHave) {
						if (isHave) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				mListView.setAdapter(mAdapter);
				mListView.setOnScrollListener(mAdapter);
			} else if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	public class MyComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo c1, AppInfo c2) {
			// String.compareTo orders by character code, so single uppercase keys sort A to Z.
			return c1.getSortKey().compareTo(c2.getSortKey());
		}
	}

}
