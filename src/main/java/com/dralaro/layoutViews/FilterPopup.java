/*
 * Builds a drop-down list popup under an anchor view for one filter; subclasses only say which
 * text each item shows and whether it is the selected one. Every showPopuWindow call creates a
 * fresh ListView and PopupWindow. A row tap notifies both listeners and dismisses the popup, and
 * the dismiss notifies both listeners again. Either listener may be left null.
 */
package com.dralaro.layoutViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.smart_neimenggu.R;

import java.util.List;

/**
 * 筛选弹窗 (区域/分类/排序) 的共同部分: 锚点下方一列标题, 已选 (isTag) 的一行标橙色.
 * 选中一行先回调两个监听的 item(position) 再关闭; 关闭时回调两个监听的 onListener().
 */
abstract class FilterPopup<T> {
    private final Context mContext;
    private MyInterface.PopupIF popupListener;
    private MyInterface.PopupIF popup2Listener;
    /**
     * This field is replaced on each showPopuWindow call, and the click handler dismisses
     * whichever window was created last.
     */
    private PopupWindow popupWindow;

    FilterPopup(Context context) {
        mContext = context;
    }

    abstract String title(T item);

    abstract boolean isTag(T item);

    public void setPopupListener(MyInterface.PopupIF popupListener) {
        this.popupListener = popupListener;
    }

    public void setPopup2Listener(MyInterface.PopupIF popup2Listener) {
        this.popup2Listener = popup2Listener;
    }

    public void showPopuWindow(View anchor, final List<T> items) {
        ListView listView = new ListView(mContext);
        listView.setBackgroundColor(Color.WHITE);
        // Resource id 0 is passed because getView builds its own TextView rows instead of
        // inflating a layout.
        listView.setAdapter(new ArrayAdapter<T>(mContext, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(mContext);
                    // This is 12dp in pixels for the current screen, and the left padding is
                    // doubled: at density 1.5 that gives 36px on the left and 18px on the other
                    // sides.
                    int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            mContext.getResources().getDisplayMetrics());
                    row.setPadding(p + p, p, p, p);
                    row.setTextSize(15);
                }
                // Text and colour are set on every call, not only for new rows, because a recycled
                // row may still show another item's values.
                row.setText(title(items.get(position)));
                row.setTextColor(mContext.getResources().getColor(
                        isTag(items.get(position)) ? R.color.text_juhuang : R.color.text_hei));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupListener != null) {
                    popupListener.item(position);
                }
                if (popup2Listener != null) {
                    popup2Listener.item(position);
                }
                // Dismissing fires the dismiss listener, so each tap reaches every listener as
                // item(position) followed by onListener().
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With the background set and outside touches allowed, a tap outside the popup or the back
        // key can close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupListener != null) {
                    popupListener.onListener();
                }
                if (popup2Listener != null) {
                    popup2Listener.onListener();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
