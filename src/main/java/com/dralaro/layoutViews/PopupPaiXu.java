/*
 * Supplies sort option titles to the shared filter popup and marks the entry whose tag flag is set
 * in orange.
 */
package com.dralaro.layoutViews;

import android.content.Context;

import com.dralaro.values.PaiXuInfo;

/** 排序筛选弹窗: 每行 PaiXuInfo.getTitle(). */
public class PopupPaiXu extends FilterPopup<PaiXuInfo> {

    public PopupPaiXu(Context context) {
        super(context);
    }

    @Override
    String title(PaiXuInfo item) {
        return item.getTitle();
    }

    @Override
    boolean isTag(PaiXuInfo item) {
        return item.isTag();
    }
}
