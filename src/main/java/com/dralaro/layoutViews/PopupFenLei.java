/*
 * Supplies menu titles to the shared filter popup and marks the entry whose tag flag is set in
 * orange.
 */
package com.dralaro.layoutViews;

import android.content.Context;

import com.dralaro.values.MenuInfo;

/** 分类筛选弹窗: 每行 MenuInfo.getTitle(). */
public class PopupFenLei extends FilterPopup<MenuInfo> {

    public PopupFenLei(Context context) {
        super(context);
    }

    @Override
    String title(MenuInfo item) {
        return item.getTitle();
    }

    @Override
    boolean isTag(MenuInfo item) {
        return item.isTag();
    }
}
