/*
 * Hosts two swipeable picture pages, all pictures at position 0 and scenic pictures at position 1.
 * Two header tabs select the pages, and the selected tab is recolored. A camera button opens
 * SendPicActivity with the configured DS id and the scenic upload type. refreshData passes a
 * reload to both child pages. The page adapter keeps the two page fields pointed at the fragments
 * the ViewPager actually shows.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralaro.services.picUpload.PicUploadConfig;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SendPicActivity;
import com.dralaro.utils.Mlog;
import com.dralaro.values.ConfigFiles;

public class ShiJingFragment extends Fragment implements View.OnClickListener {

    /**
     * Both fields are set when the adapter is built and are set again in instantiateItem.
     */
    private ShijingPicFragment listFragment;
    private ShijingPicMeiFragment meiJingPicFragment;
    /**
     * 照相
     */
    private ImageButton ib_zhaoxiang;
    private TextView tv_quanbu;
    private TextView tv_meijing;
    private ViewPager vp_pic;
    private ImagePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mlog.d("------ShiJingFragment  onCreate ----- ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Mlog.d("------ShiJingFragment  onCreateView ----- ");
        View view = inflater.inflate(R.layout.fragment_shijing, container, false);
        findView(view);
        // init must come after findView, because it attaches the adapter to vp_pic.
        init();
        return view;
    }

    private void findView(View view) {
        ib_zhaoxiang = (ImageButton) view.findViewById(R.id.ib_zhaoxiang);
        tv_quanbu = (TextView) view.findViewById(R.id.tv_quanbu);
        tv_meijing = (TextView) view.findViewById(R.id.tv_meijing);
        vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
        ib_zhaoxiang.setOnClickListener(this);
        tv_quanbu.setOnClickListener(this);
        tv_meijing.setOnClickListener(this);
    }

    private void init() {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        adapter = new ImagePagerAdapter(getChildFragmentManager());
        vp_pic.setAdapter(adapter);
        // The listener recolors the tabs whenever the selected page changes, whether by swiping or
        // by a tab click.
        vp_pic.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quanbu:
                vp_pic.setCurrentItem(0);
                break;
            case R.id.ib_zhaoxiang:
                Intent intent = new Intent(getContext(), SendPicActivity.class);
                // SendPicActivity receives the current DS id and the scenic type constant so that
                // it knows where the upload belongs.
                intent.putExtra("id", ConfigFiles.getConfigFiles().getDS_ID());
                intent.putExtra("type", PicUploadConfig.TYPE_APP_SHIJING);
                startActivity(intent);
                break;
            case R.id.tv_meijing:
                vp_pic.setCurrentItem(1);
                break;
        }
    }

    private class ImagePagerAdapter extends FragmentPagerAdapter {
        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
            // Both pages are created here, before getItem is called, so refreshData can reach them
            // as soon as the adapter exists. Each onCreateView builds a new adapter, and
            // instantiateItem then points both fields at the pages that are shown.
            listFragment = new ShijingPicFragment();
            meiJingPicFragment = new ShijingPicMeiFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The child manager hands back the pages it still holds from an earlier view.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                listFragment = (ShijingPicFragment) fragment;
            } else {
                meiJingPicFragment = (ShijingPicMeiFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The two positions match the cases in getItem and viewPagerTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are given, because the tabs are separate TextViews.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the child manager holds no fragment for
            // the position, so it hands out the instances made in the constructor.
            Mlog.d("position  = " + position);
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = listFragment;
                    break;
                case 1:
                    fragment = meiJingPicFragment;
                    break;
            }
            return fragment;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // ViewPager calls onPageSelected for both swipes and setCurrentItem, so the tab colors
            // always follow the shown page.
            viewPagerTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void viewPagerTitle(int position) {
        switch (position) {
            case 0:
                // The selected tab takes titleBg, and the other tab takes huise_hint.
                tv_quanbu.setTextColor(getResources().getColor(R.color.titleBg));
                tv_meijing.setTextColor(getResources().getColor(R.color.huise_hint));
                break;
            case 1:
                tv_quanbu.setTextColor(getResources().getColor(R.color.huise_hint));
                tv_meijing.setTextColor(getResources().getColor(R.color.titleBg));
                break;
        }
    }

    /**
     * Safe to call from outside. The null checks cover calls made before onCreateView has built
     * the adapter and filled the fields.
     */
    public void refreshData() {
        if (listFragment != null) {
            listFragment.refreshData();
        }
        if (meiJingPicFragment != null) {
            meiJingPicFragment.refreshData();
        }
    }
}
