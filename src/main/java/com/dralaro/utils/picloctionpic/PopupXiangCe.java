/*
 * Shows the albums as a list in a focusable popup below an anchor view. Clicking a row calls item
 * with the row's position, which is the album's index in the given list, and then dismisses the
 * popup. Every dismissal, whether by row click or by outside tap, then calls onListener, so a row
 * click reports item before onListener. The listener may be null, and each show builds a fresh
 * list and popup.
 */
package com.dralaro.utils.picloctionpic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;

import java.io.File;
import java.util.List;

/**
 * 相册列表弹窗: 封面, 相册名和图片数. 选中一行回调 item(position) 后关闭, 关闭时回调 onListener().
 */
public class PopupXiangCe {
    private final Activity activity;
    private MyInterface.PopupIF popupListener;
    /**
     * Replaced on each show, and read by the row-click handler to close the window.
     */
    private PopupWindow popupWindow;

    public PopupXiangCe(Activity activity) {
        this.activity = activity;
    }

    public void setPopupListener(MyInterface.PopupIF popupListener) {
        this.popupListener = popupListener;
    }

    public void showPopuWindow(View anchor, final List<AlbumBean> albums) {
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new AlbumAdapter(albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupListener != null) {
                    popupListener.item(position);
                }
                popupWindow.dismiss();
            }
        });
        // Rows are estimated at 72dp: a 60dp cover plus 6dp padding above and below. If all rows
        // would exceed three fifths of the screen height, the popup takes that fixed height and
        // scrolls; otherwise it wraps its content. For example, on a 1920px screen at density 3
        // the cap is 1152px and each row is 216px. Five albums (1080px) wrap, while six (1296px)
        // use 1152px.
        int height = activity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                albums.size() * dp(72) > height ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touch enabled, a tap outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupListener != null) {
                    popupListener.onListener();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    private int dp(int v) {
        // Converts dp to pixels for this screen, dropping the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                activity.getResources().getDisplayMetrics());
    }

    private class AlbumAdapter extends BaseAdapter {
        private final List<AlbumBean> albums;

        AlbumAdapter(List<AlbumBean> albums) {
            this.albums = albums;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built in code, with the cover as child 0 and the name as child 1. Recycled
            // rows are read back by those indexes, so the addView order below must stay the same.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(8), dp(6), dp(8), dp(6));
                ImageView cover = new ImageView(activity);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(dp(60), dp(60)));
                TextView name = new TextView(activity);
                name.setPadding(dp(12), 0, 0, 0);
                name.setTextColor(Color.parseColor("#333333"));
                row.addView(name);
            }
            AlbumBean album = albums.get(position);
            ImageView cover = (ImageView) row.getChildAt(0);
            TextView name = (TextView) row.getChildAt(1);
            // A null cover path shows the no-photo image without starting a load.
            if (album.topImagePath != null) {
                Glide.with(activity).load(new File(album.topImagePath)).centerCrop()
                        .placeholder(R.mipmap.morentu_pic).error(R.mipmap.no_photo).into(cover);
            } else {
                cover.setImageResource(R.mipmap.no_photo);
            }
            // Shows the name with the image count in parentheses, for example "Camera (12)".
            name.setText(album.folderName + " (" + album.imageCounts + ")");
            return row;
        }
    }
}
