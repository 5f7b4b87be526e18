/*
 * Hosts a three-page ViewPager with a row of tab buttons, a search entry and a map button. Tapping
 * a tab sets the pager's page, and the page-change listener then restyles the tabs, shows or hides
 * the map button and sets typeId. The map button passes typeId on to MapChuanYueActivity. A
 * "changeItem" broadcast switches the pager to its second page.
 */
package com.dralaro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dralaro.smart_neimenggu.MapChuanYueActivity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.SearchChuanYuActivity;

public class ChuanYueFragment extends Fragment implements View.OnClickListener {
    private Button bn_fujin;
    private Button bn_jingqu;
    private Button bn_chengshi;
    private ViewPager vp_chuangyue;
    private ImageButton ib_ditu;

    /**
     * Created in ChuanYueAdapter's constructor, so these stay null until initVP has run.
     */
    private ChuanYueLeftFragment leftFragment;
    private ChuanYueRigthFragment jingquFragment;
    private ChuanYueRigthFragment chengshiFragment;
    private ChuanYueAdapter chuanYueAdapter;
    private LinearLayout ll_sousuo;

    /**
     * Index of the page now highlighted. viewPagerTitle reads it to restyle the previous tab, then
     * updates it.
     */
    private int nowItem = 0;
    /**
     * Value sent as "type" to the map screen: 2 after page 1 is selected and 1 after page 2. It is
     * 0 before either has been selected, and page 0 leaves it unchanged.
     */
    private int typeId;
    private ChangeItemReceiver changeItemReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chuanyue, container, false);
        findView(view);
        // init needs the pager that findView looked up, so it runs second.
        init();
        return view;
    }

    private void findView(View view) {
        bn_fujin = (Button) view.findViewById(R.id.bn_fujin);
        bn_jingqu = (Button) view.findViewById(R.id.bn_jingqu);
        bn_chengshi = (Button) view.findViewById(R.id.bn_chengshi);
        ib_ditu = (ImageButton) view.findViewById(R.id.ib_ditu);
        ll_sousuo = (LinearLayout) view.findViewById(R.id.ll_sousuo);
        vp_chuangyue = (ViewPager) view.findViewById(R.id.vp_chuangyue);

        bn_fujin.setOnClickListener(this);
        bn_jingqu.setOnClickListener(this);
        bn_chengshi.setOnClickListener(this);
        ll_sousuo.setOnClickListener(this);
        ib_ditu.setOnClickListener(this);

    }

    private void init() {
        initVP();
        register();
    }

    private void initVP() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        chuanYueAdapter = new ChuanYueAdapter(getChildFragmentManager());
        vp_chuangyue.setAdapter(chuanYueAdapter);
        vp_chuangyue.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class ChuanYueAdapter extends FragmentPagerAdapter {

        /**
         * The page fragments are built once here and kept in the outer fields, and getItem hands
         * back these same instances. The two right-hand pages share a class and differ only by the
         * "type" argument: 2 for page 1, 1 for page 2.
         */
        public ChuanYueAdapter(FragmentManager fm) {
            super(fm);
            leftFragment = new ChuanYueLeftFragment();
            jingquFragment = new ChuanYueRigthFragment();
            chengshiFragment = new ChuanYueRigthFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            jingquFragment.setArguments(bundle);

            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", 1);
            chengshiFragment.setArguments(bundle2);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; a position outside 0..2 would return null.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = leftFragment;
                    break;
                case 1:
                    fragment = jingquFragment;
                    break;
                case 2:
                    fragment = chengshiFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // There are no titles; the tab buttons above the pager act as labels.
            return null;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // nowItem still holds the previous page here, so the old tab is reset before the new
            // one is highlighted.
            viewPagerTitle(position, nowItem);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Gives oldItem's button its *1 background and text_juhuang color, then gives currentItem's
     * button its *2 background and baise color. For example, moving from page 2 to page 1 resets
     * bn_chengshi, highlights bn_jingqu, shows ib_ditu and sets typeId to 2.
     */
    private void viewPagerTitle(int currentItem, int oldItem) {
        switch (oldItem) {
            case 0:
                bn_fujin.setBackgroundResource(R.mipmap.chuanyuefu_a1);
                bn_fujin.setTextColor(getResources().getColor(R.color.text_juhuang));
                break;
            case 1:
                bn_jingqu.setBackgroundResource(R.mipmap.chuanyuefu_c1);
                bn_jingqu.setTextColor(getResources().getColor(R.color.text_juhuang));
                break;
            case 2:
                bn_chengshi.setBackgroundResource(R.mipmap.chuanyuefu_b1);
                bn_chengshi.setTextColor(getResources().getColor(R.color.text_juhuang));
                break;
        }

        switch (currentItem) {
            case 0:
                bn_fujin.setBackgroundResource(R.mipmap.chuanyuefu_a2);
                bn_fujin.setTextColor(getResources().getColor(R.color.baise));
                // The map button is hidden on page 0, and typeId keeps its previous value.
                ib_ditu.setVisibility(View.GONE);

                break;
            case 1:
                bn_jingqu.setBackgroundResource(R.mipmap.chuanyuefu_c2);
                bn_jingqu.setTextColor(getResources().getColor(R.color.baise));
                ib_ditu.setVisibility(View.VISIBLE);
                typeId = 2;
                break;
            case 2:
                bn_chengshi.setBackgroundResource(R.mipmap.chuanyuefu_b2);
                bn_chengshi.setTextColor(getResources().getColor(R.color.baise));
                ib_ditu.setVisibility(View.VISIBLE);
                typeId = 1;
                break;
        }

        nowItem = currentItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sousuo:
                startActivity(new Intent(getContext(), SearchChuanYuActivity.class));
                break;
            case R.id.bn_fujin:
                // The tabs are restyled through onPageSelected, not here.
                vp_chuangyue.setCurrentItem(0);
                break;

            case R.id.bn_jingqu:
                vp_chuangyue.setCurrentItem(1);
                break;

            case R.id.bn_chengshi:
                vp_chuangyue.setCurrentItem(2);
                break;

            case R.id.ib_ditu:
                Intent intent = new Intent(getContext(), MapChuanYueActivity.class);
                intent.putExtra("type", typeId);
                startActivity(intent);
                break;
        }

    }

    //注册广播
    private void register() {
        // Unregisters any receiver left from an earlier onCreateView before creating a new one, so
        // building the view again does not leave two receivers registered.
        unRegister();
        changeItemReceiver = new ChangeItemReceiver();
        IntentFilter filter = new IntentFilter("changeItem");
        getContext().registerReceiver(changeItemReceiver, filter);
    }

    //注销广播接收者
    private void unRegister() {
        if (changeItemReceiver != null) {
            getContext().unregisterReceiver(changeItemReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered on the host context, so it stops switching the pager
        // after the fragment is gone.
        unRegister();
    }

    //收广播  切换viewpager的item
    private class ChangeItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "changeItem" broadcast jumps to page 1. onPageSelected then highlights that tab
            // and sets typeId to 2.
            vp_chuangyue.setCurrentItem(1);
        }
    }
    /**
     * Lets the host re-run the first page's init. It does nothing until the adapter has created
     * leftFragment.
     */
    public void ChuanYue(){
        if (leftFragment!=null) leftFragment.init();
    }

}
